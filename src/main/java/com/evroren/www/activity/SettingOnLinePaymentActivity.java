/*
 * Activity that only runs the base onCreate, with no layout, views or listeners set.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 设置界面在线支付
 * */
public class SettingOnLinePaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
