/*
 * Shows a static text page titled with the settingAbout string, over the aboutCompanyContent view
 * of its layout. For the "CN" and "TW" language codes, the title and body switch to a thin font
 * from the app assets. The activity registers with the CalligraphyApplication activity list on
 * create and removes itself on destroy. Tapping the back layout first runs
 * CommonUtil.checkOnlineMethord and then finishes the screen.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingAboutEvrorenActivity extends Activity
{
	
	private Context context;
	
	@Override
    protected void attachBaseContext(Context newBase) {
		// Wrapping happens before onCreate inflates the layout, so the Calligraphy library sees
		// every view inflated from it.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches addActivity in onCreate, so the shared list drops this screen once it is
		// destroyed.
		CalligraphyApplication.getInstance().finishActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_about_evroren_activity);
		
		context	=	this;
		
		CalligraphyApplication.getInstance().addActivity(this);
		/**
		 * **************************register all view(start)***********************************
		 */
		final	TextView		settingTitle			=(TextView)				findViewById(R.id.settingTitle);
		final	TextView		aboutCompanyContent		=(TextView)				findViewById(R.id.aboutCompanyContent);
		final	LinearLayout	backLayout				=(LinearLayout)			findViewById(R.id.backLayout);
		/**
		 * **************************register all view(end)*************************************
		 */
		/**
		 * **************************initView(start)*************************************
		 */
		settingTitle.setText(R.string.settingAbout);
		String language = CommonUtil.getLanguageUtil(context);
		// Only these two exact codes get the thin font; any other code keeps the layout's own
		// fonts.
		if (language.equals("CN") || language.equals("TW")) 
		{
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");
			settingTitle.setTypeface(typeFace);
			aboutCompanyContent.setTypeface(typeFace);
		}
		/**
		 * **************************initView(end)***************************************
		 */
		/**
		 * **************************set listener(start)*************************************
		 */
		backLayout.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The check runs before finish, while this activity's context is still live;
				// finish then leads to onDestroy and removal from the shared list.
				CommonUtil.checkOnlineMethord(context, true);
				finish();
			}
		});
		/**
		 * **************************set listener(end)*************************************
		 */
		
	}

	
}
