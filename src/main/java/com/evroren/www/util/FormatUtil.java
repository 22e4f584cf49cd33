package com.evroren.www.util;

public class FormatUtil {
	/**
	 * 固件版本更新匹配： -1值代表返回数据失败或新版本参数设置问题；0代表没有新版本；1代表有新版本。
	 */
	public static int isNewFirmwareVersion(String cVersion,String nVersion) {
		int cahu = -1;
		if(cVersion == null || nVersion == null) {
			return cahu;
		}
		try {
			int currentVersion = Integer.valueOf(cVersion.subSequence(cVersion.lastIndexOf(".")+1, cVersion.length()).toString());
			int newVersion = Integer.valueOf(nVersion.subSequence(nVersion.lastIndexOf(".")+1, nVersion.length()).toString());
			if(currentVersion < newVersion) {
				cahu = 1;
				return cahu;
			}else if(currentVersion >= newVersion){
				cahu = 0;
				return cahu;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cahu;
	}
}
