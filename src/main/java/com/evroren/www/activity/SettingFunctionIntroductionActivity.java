/*
 * Shows a static introduction page whose title is set in code, with a back control that finishes
 * the activity. The activity is wrapped for Calligraphy fonts, registered with
 * CalligraphyApplication in onCreate and removed from it in onDestroy.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CalligraphyApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The About screen's function introduction: four pictures of what the camera does.
 */
public class SettingFunctionIntroductionActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped before anything is inflated, so Calligraphy can apply its
		// fonts to the views that setContentView builds.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_function_introduction_activity);
		CalligraphyApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.settingTitle)).setText(R.string.settingFunctionIntroduction);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalligraphyApplication.getInstance().finishActivity(this);
	}
}
