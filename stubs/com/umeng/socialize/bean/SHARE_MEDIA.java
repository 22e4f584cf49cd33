package com.umeng.socialize.bean;

// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platform the app shares to.
public enum SHARE_MEDIA { FACEBOOK }
