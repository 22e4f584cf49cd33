package com.umeng.socialize;

// Stand-in for the Umeng share SDK's Config: the one setting the app makes.
public class Config {
	public static boolean isIntentShareFB;
}
