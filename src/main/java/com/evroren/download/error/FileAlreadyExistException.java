/*
 * Signals that a task's target file is already on disk, carrying its path in the message.
 */
package com.evroren.download.error;

/**
 * The file a task would save already exists; callers count the task as finished.
 */
public class FileAlreadyExistException extends Exception {
	private static final long serialVersionUID = 1L;

	public FileAlreadyExistException(String path) {
		super("File already exists: " + path);
	}
}
