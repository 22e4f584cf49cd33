package cn.sharesdk.instagram;

// Stand-in for ShareSDK's Instagram platform: only its name is used.
public class Instagram {
	public static final String NAME = "Instagram";
}
