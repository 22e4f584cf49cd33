/*
 * About screen of the settings: it finds its views, sets the title, applies the thin font for
 * Chinese locales, and routes taps to the welcome, feature, help, website and agreement screens.
 * The back layout and the back key both finish it, and onDestroy pairs the addActivity
 * registration made in onCreate with finishActivity.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;

public class SettingAboutActivity extends Activity implements OnClickListener {

	private Context mContext;
	private LinearLayout backLayout = null;
	private TextView settingTitle = null;
	private RelativeLayout saa_welcomepage_rela = null;// "欢迎界面"按键
	private RelativeLayout saa_function_introduction_rela = null;// "功能介绍“按键
	private RelativeLayout saa_feedback_rela = null;// "问题反馈"按键
	private TextView saa_website_tv = null;// 官网
	private TextView saa_agreement_tv = null;// 服务协议
	private TextView saa_copyright_tv = null;// 版权信息

	private final String TAG = "SettingAboutActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about_activity);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		// The order matters: initValues and initListeners use fields that initViews fills, and
		// calling them first would throw NullPointerException.
		initViews();// 初始化控件
		initValues();// 初始化值
		initListeners();// 初始化监听器
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		settingTitle = (TextView) findViewById(R.id.settingTitle);
		saa_welcomepage_rela = (RelativeLayout) findViewById(R.id.saa_welcomepage_rela);
		saa_function_introduction_rela = (RelativeLayout) findViewById(R.id.saa_function_introduction_rela);
		saa_feedback_rela = (RelativeLayout) findViewById(R.id.saa_feedback_rela);
		saa_website_tv = (TextView) findViewById(R.id.saa_website_tv);
		saa_agreement_tv = (TextView) findViewById(R.id.saa_agreement_tv);
		saa_copyright_tv = (TextView) findViewById(R.id.saa_copyright_tv);
	}

	/**
	 * 初始化值
	 */
	private void initValues() {
		// 设置自定义字体
		String language = CommonUtil.getLanguageUtil(mContext);
		if (language.equals("CN") || language.equals("TW")) {// 中文
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			settingTitle.setTypeface(typeFace);
		}
		settingTitle.setText(R.string.settingAbout);
	}

	/**
	 * 初始化监听器
	 */
	private void initListeners() {
		// saa_copyright_tv gets no listener, so tapping it does nothing.
		backLayout.setOnClickListener(this);
		saa_welcomepage_rela.setOnClickListener(this);
		saa_function_introduction_rela.setOnClickListener(this);
		saa_feedback_rela.setOnClickListener(this);
		saa_website_tv.setOnClickListener(this);
		saa_agreement_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.saa_welcomepage_rela:
			intent = new Intent(mContext, SettingWelcomeActivity.class);// 进入欢迎界面页面
			// mContext is this activity, so this is the same as calling startActivity directly.
			mContext.startActivity(intent);
			break;
		case R.id.saa_function_introduction_rela:// 功能介绍
			intent = new Intent(mContext, SettingFunctionIntroductionActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.saa_feedback_rela:// 问题反馈
			intent = new Intent(mContext, SettingHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.saa_website_tv:
			intent = new Intent(mContext, SettingWebActivity.class);
			// SettingWebActivity receives type 1 through the "type" extra.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.saa_agreement_tv:
			intent = new Intent(mContext, SettingAboutClauseActivity.class);
			startActivity(intent);
			break;
		case R.id.backLayout:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// The back key always finishes the screen and consumes the event; every other key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with addActivity in onCreate, so the application's activity list drops this
		// screen when it is destroyed.
		CalligraphyApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
