/*
 * Compares a current and a new firmware version string field by field and returns 1 for an update,
 * 0 for none, or -1 on bad input.
 */
package com.evroren.www.util;

public class FormatUtil {
	/**
	 * 固件版本更新匹配： -1值代表返回数据失败或新版本参数设置问题；0代表没有新版本；1代表有新版本。
	 */
	public static int isNewFirmwareVersion(String cVersion,String nVersion) {
		int result = -1;
		if(cVersion == null || nVersion == null) {
			return result;
		}
		try {
			// Field by field from the left: the first field that differs decides, e.g. 1.9 < 2.0.
			String[] cFields = cVersion.split("\\.");
			String[] nFields = nVersion.split("\\.");
			int currentVersion = 0;
			int newVersion = 0;
			// Stops at the first differing field or when either string runs out; for 1.2.3 against
			// 1.2, equal fields give 0.
			for (int i = 0; i < cFields.length && i < nFields.length && currentVersion == newVersion; i++) {
				// A non-numeric field makes valueOf throw, which leaves the result at -1.
				currentVersion = Integer.valueOf(cFields[i]);
				newVersion = Integer.valueOf(nFields[i]);
			}
			if(currentVersion < newVersion) {
				result = 1;
				return result;
			}else if(currentVersion >= newVersion){
				result = 0;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
