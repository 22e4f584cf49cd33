/*
 * Orders thumbnail entities by fNameTime, largest first, so index 0 after a sort holds the newest
 * name.
 */
package com.evroren.www.util;

import com.evroren.www.entity.FileThumbEntity;

import java.util.Comparator;

public class FileTimeComparator implements Comparator<FileThumbEntity> {
	@Override
	public int compare(FileThumbEntity aFile, FileThumbEntity bFile) {
	      return (aFile.fNameTime > bFile.fNameTime) ? -1 : (aFile.fNameTime < bFile.fNameTime) ? 1 : 0;  
	}

}
