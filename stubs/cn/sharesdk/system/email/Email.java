package cn.sharesdk.system.email;

// Stand-in for ShareSDK's Email platform: only its name is used.
public class Email {
	public static final String NAME = "Email";
}
