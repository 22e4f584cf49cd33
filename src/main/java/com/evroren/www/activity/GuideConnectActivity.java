/*
 * Tap-to-continue connect screen: tapping the layout opens ViewPagerUserActivity with "outtag" set
 * to true and closes this screen. On creation it applies the thin font for Chinese locales and
 * deletes any update package left for the current app version.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GuideConnectActivity extends Activity implements OnClickListener{
	private Context context;
	private LinearLayout splashConnectLayout;
	private TextView app_evroren;
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_connect_actitivty);
		context = this;
		splashConnectLayout = (LinearLayout) findViewById(R.id.splashConnectLayout);
		app_evroren = (TextView) findViewById(R.id.app_evroren);
		TextView splashConnect = (TextView) findViewById(R.id.splashConnect);
		TextView splashConnectTips1 = (TextView) findViewById(R.id.splashConnectTips1);
		TextView splashConnectTips2 = (TextView) findViewById(R.id.splashConnectTips2);
		String language = CommonUtil.getLanguageUtil(context);
		if (language.equals("CN") || language.equals("TW")) {// 中文
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");
			app_evroren.setTypeface(typeFace);
			splashConnect.setTypeface(typeFace);
			splashConnectTips1.setTypeface(typeFace);
		}
		splashConnectLayout.setOnClickListener(this);
		int cVersion = CommonUtil.getAppVersion(context);
		// 如果存在以往的安装包，清除之
		File file = new File(ConstantUtil.UpdateUrl + String.valueOf(cVersion) + "_" + "evroren.apk");
		if (file.exists()) {
			file.delete();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.splashConnectLayout:
			Intent intent = new Intent();
			intent.setClass(context, ViewPagerUserActivity.class);
			intent.putExtra("outtag", true);
			startActivity(intent);
			// Finishing here keeps back navigation from returning to this screen.
			finish();
			break;
		}
	}

}
