package com.tencent.upload;

// Stand-in for the cloud upload SDK's Const: the file types and server environments named.
public class Const {
	public enum FileType { Other, File }

	public enum ServerEnv { NORMAL }
}
