/*
 * Shows the current account's profile: a fixed avatar image, the nickname, and two texts that
 * AccountEntity derives from the account type code, all read from the static
 * AccountEntity.CURRENT_ACCOUNT. onCreate runs initViews, initValues and initListeners in that
 * order, since the later two use the view fields the first one fills. Clicks go to a single
 * onClick handler, and both the back layout and the hardware back key finish the screen. The
 * activity registers with the CalligraphyApplication activity list on create and removes itself on
 * destroy.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.entity.AccountEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.widget.CircularImage;

public class SettingAccountActivity extends Activity implements View.OnClickListener{
	protected Context mContext;//	上下文
	protected final String TAG = "SettingAccountActivity";//	log标识
	//*********************		用户信息
		protected LinearLayout		asa_back_linear				=	null;//	返回LinearLayout
		protected LinearLayout		asa_userinfo_linear			=	null;//	用户资料LinearLayout
		protected	LinearLayout	asa_uhead_linear			=	null;//	用户头像LinearLayout
		protected	CircularImage	asa_uhead_igview			=	null;//	用户头像	
		protected	TextView		asa_uname_tv				=	null;//	用户昵称
		protected	TextView		asa_utype_tv				=	null;//	用户类型（帐号类型，表明该用户的具体背景）
		protected	TextView		asa_utype_hint_tv			=	null;//	用户类型（针对是否支持即时咨询服务的描述）
	/*********************		设置界面相关按钮		*****/
		protected	RelativeLayout	isa_pnumber100_rela			=	null;
		protected	RelativeLayout	isa_pnumber400_rela			=	null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_activity);
		
		//	set mContext
		mContext = SettingAccountActivity.this;
		// Pairs with finishActivity in onDestroy, which takes this screen back out of the shared
		// list.
		CalligraphyApplication.getInstance().addActivity(this);
		
		//	init views
		initViews();
		// initValues dereferences the view fields, so moving it above initViews would throw a
		// NullPointerException.
		initValues();
		initListeners();
	}
	private void initViews() {
		asa_back_linear			=	(LinearLayout)findViewById(R.id.asa_back_linear);
		
		asa_userinfo_linear		=	(LinearLayout)findViewById(R.id.asa_userinfo_linear);//	用户信息View
		asa_uhead_linear		=	(LinearLayout)findViewById(R.id.asa_uhead_linear);//	用户头像View
		asa_uhead_igview		=	(CircularImage)findViewById(R.id.asa_uhead_igview);//	用户头像
		asa_uname_tv			=	(TextView)findViewById(R.id.asa_uname_tv);//	用户昵称
		asa_utype_tv			=	(TextView)findViewById(R.id.asa_utype_tv);//	用户类型
		asa_utype_hint_tv		=	(TextView)findViewById(R.id.asa_utype_hint_tv);//	用户类型提示
		
		//	设置相关View
		isa_pnumber100_rela		=	(RelativeLayout)findViewById(R.id.isa_pnumber100_rela);
		isa_pnumber400_rela		=	(RelativeLayout)findViewById(R.id.isa_pnumber400_rela);
	}
	
	private void initValues() {
		asa_uhead_igview.setImageResource(R.drawable.guide_splash_1);
		
		// AccountEntity.CURRENT_ACCOUNT must already be set when this screen opens, since this
		// line and the next two each read a field from it.
		asa_uname_tv.setText(AccountEntity.CURRENT_ACCOUNT.aNickname);
		// The same aType code feeds both lookups, so the type label and its hint text describe the
		// same account type.
		asa_utype_tv.setText(AccountEntity.getAccountType(mContext, AccountEntity.CURRENT_ACCOUNT.aType));//	根据用户类型显示帐号类型
		asa_utype_hint_tv.setText(AccountEntity.getAccountTypeSupportLivePeople(mContext, AccountEntity.CURRENT_ACCOUNT.aType));
	}
	
	private void initListeners() {
		// This activity is the one listener for all four views, and onClick tells them apart by
		// view id.
		asa_back_linear.setOnClickListener(this);
		asa_uhead_igview.setOnClickListener(this);
		
		isa_pnumber100_rela.setOnClickListener(this);
		isa_pnumber400_rela.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.asa_back_linear:
			finish();
			break;
		
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true marks the key as consumed, so the default back handling does not also
			// run.
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
