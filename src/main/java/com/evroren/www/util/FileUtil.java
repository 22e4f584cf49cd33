/*
 * Manages thumbnail files in ConstantUtil.THUMB_PATH and splits file names around their last dot.
 * getLiveShareThumbnail parses each file's name, without its suffix, as a number. It sorts with
 * FileTimeComparator so the largest comes first, keeps that file and deletes the rest. When
 * nothing qualifies or anything throws, it falls back to ConstantUtil.LIVE_SHARE_THUMBNAIL.
 */
package com.evroren.www.util;

import com.evroren.www.entity.FileThumbEntity;
import com.evroren.www.util.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtil {
	
	private static final String TAG = "FileUtil";
	
	/**
	 * 返回Unix时间戳最大值的缩略图文件地址，并删除其余缩略图
	 */
	public static String getLiveShareThumbnail() {
		String rName = "";
		ArrayList<FileThumbEntity> listFTEntity = null;
		try {
			File tFile = new File(ConstantUtil.THUMB_PATH);						
			if(tFile != null) {										
				// list() returns null if the path is not a readable directory; the exception from
				// reading its length is caught below and leads to the fallback path.
				String[] filelist = tFile.list();						
				int count = filelist.length;							
				if(count != 0) {										
					listFTEntity = new ArrayList<FileThumbEntity>();
					for(int i = 0; i < count; i++) {
						// The path is built by concatenation, so THUMB_PATH must end with a
						// separator.
						File sTFile = new File(ConstantUtil.THUMB_PATH + filelist[i]);
						if(sTFile.isDirectory()) continue;
						try {
							// Names with no dot give null, and stems that are not a long throw;
							// both are skipped silently. For example, "123.jpg" parses to 123.
							long fNameTime = Long.parseLong(getFileNotSuffix(filelist[i]));
							String fName = filelist[i];
							String fPath = sTFile.getAbsolutePath();
							long fLasttime = sTFile.lastModified();
							FileThumbEntity fTEntity = new FileThumbEntity(fName,fPath,fNameTime,fLasttime);
							listFTEntity.add(fTEntity);
						} catch (Exception e) {
							
						}
					}
					int lCount = listFTEntity.size();
					if(lCount != 0) {
						// Collections.sort is stable, so entries with equal values keep their
						// listing order.
						Collections.sort(listFTEntity,new FileTimeComparator());
						rName = listFTEntity.get(0).fPath;
						// Removing the kept entry first means the loop below deletes only the
						// others.
						listFTEntity.remove(0);
						lCount--;
						for(int k = 0; k < lCount; k++) {
							try {
								File rFile = new File(listFTEntity.get(k).fPath);
								// delete reports failure by returning false rather than throwing,
								// so files that cannot be deleted are left in place.
								rFile.delete();
								rFile = null;
							} catch (Exception e) {
								
							}
						}
					} else {
						rName = ConstantUtil.LIVE_SHARE_THUMBNAIL;
					}
				} else {
					rName = ConstantUtil.LIVE_SHARE_THUMBNAIL;
				}
			}else {										
				rName = ConstantUtil.LIVE_SHARE_THUMBNAIL;
			}	
		} catch (Exception e) {
			LogUtils.INSTANCE.d(TAG,e.getMessage());
			rName = ConstantUtil.LIVE_SHARE_THUMBNAIL;
		} finally {
			if(listFTEntity != null) {
				listFTEntity.clear();
			}
		}
		return rName;
	}

	/**
	 * 获取文件后缀名 (没有.)
	 */
	public static String getFileSuffix(String fileName) {
		String nameSuffix = null;
		if (fileName != null && fileName.lastIndexOf('.')!=-1) {
			// Returns the text after the last dot: "a.tar.gz" gives "gz", and "name." gives an
			// empty string.
			nameSuffix = fileName.substring(fileName.lastIndexOf('.'));
			if(nameSuffix.startsWith(".")){
				nameSuffix=nameSuffix.substring(1);
			}
		}
		return nameSuffix;
	}

	/**
	 * 获取文件没有后缀名的部分
	 */
	public static String getFileNotSuffix(String fileName) {
		String nameWithoutSuffix = null;
		if (fileName != null && fileName.lastIndexOf('.')!=-1) {
			// Returns everything before the last dot, so "a.tar.gz" gives "a.tar"; a null name or
			// a name with no dot gives null.
			nameWithoutSuffix = fileName.substring(0, fileName.lastIndexOf('.'));
		}
		return nameWithoutSuffix;
	}
	
}
