/*
 * Settings screen that lists the share platforms together with each platform's saved on/off state.
 * onCreate registers with CalligraphyApplication, then runs initViews, initValues and
 * initListeners in that order. initValues fills listShareAutors for the mainland area before
 * handing that same list to ShareAuthorAdapter. Each entry comes from getShareAuthorMsgEntity,
 * which pairs a localized name and icon with the switch read from SharePreferencesUtil. The back
 * row and the back key both close the screen, and onDestroy removes it from the application's
 * activity registry.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.share.ShareConstant;
import com.evroren.www.R;
import com.evroren.www.adapter.ShareAuthorAdapter;
import com.evroren.www.entity.ShareAuthorMsgEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.widget.AdjustHeightListView;

import java.util.ArrayList;

public class SettingShareActivity extends Activity implements View.OnClickListener {

	private Context mContext = null;

	private LinearLayout backLayout = null;
	private TextView settingTitle = null;
	private AdjustHeightListView ssa_listview = null;

	/**
	 * Filled before the adapter is built; the adapter receives this same list object.
	 */
	private ArrayList<ShareAuthorMsgEntity> listShareAutors = new ArrayList<ShareAuthorMsgEntity>();
	private ShareAuthorAdapter saAdapter = null;

	/**
	 * Distinct area keys for initSharePlatformData; this screen passes only CHINA_MAINLAND.
	 */
	private final int CHINA_MAINLAND = 100;
	private final int ABROAD = 200;
	private final int CHINA_HONGKONG = 300;
	private final String TAG = "SettingShareActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_share_activity);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		initViews();
		initValues();
		initListeners();
	}

	/**
	 * 页面控件初始化
	 */
	private void initViews() {
		backLayout = (LinearLayout) this.findViewById(R.id.backLayout);
		settingTitle = (TextView) this.findViewById(R.id.settingTitle);
		ssa_listview = (AdjustHeightListView) this.findViewById(R.id.ssa_listview);
	}

	private void initValues() {
		// Runs before the adapter exists, so the adapter's first draw already has the full list.
		initSharePlatformData(CHINA_MAINLAND);

		// 判断是否启用自定义字体
		String language = CommonUtil.getLanguageUtil(mContext);
		if (language.equals("CN") || language.equals("TW")) {
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			settingTitle.setTypeface(typeFace);
		}

		settingTitle.setText(R.string.settingShare);
		saAdapter = new ShareAuthorAdapter(mContext, listShareAutors);
		ssa_listview.setAdapter(saAdapter);
	}

	private void initListeners() {
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				finish();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen the same way the back row does, and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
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

	/**
	 * 分享
	 * */
	private void initSharePlatformData(int area) {
		try {
			// Clearing first makes a repeat call replace the list rather than append to it. An
			// area other than the three constants leaves the list empty, and an exception while
			// building entries keeps only what was added before it.
			listShareAutors.clear();
			switch (area) {
				// Mainland and Hong Kong share one order with the QQ and WeChat entries first;
				// ABROAD lists the same nine platforms with Facebook, Twitter and Instagram first.
				case CHINA_MAINLAND:
				case CHINA_HONGKONG:
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.QQ_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.QZONE_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.WEIXIN_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.WEIXIN_FRIENDS_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.SINA_WEIBO_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.FACEBOOK_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.TWITTER_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.INSTAGRAM_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.EMAIL_SHARE));
					break;

				case ABROAD:
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.FACEBOOK_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.TWITTER_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.INSTAGRAM_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.WEIXIN_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.WEIXIN_FRIENDS_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.QQ_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.QZONE_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.SINA_WEIBO_SHARE));
					listShareAutors.add(getShareAuthorMsgEntity(ShareConstant.EMAIL_SHARE));
					break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 获取各个分享平台对应实体
	 * 
	 * */
	protected ShareAuthorMsgEntity getShareAuthorMsgEntity(int sPlatformId) {

		String sPlatformName = null;
		int sPlatformIcon = -1;

		// The stored switch for this platform id is looked up once and passed into the entity
		// unchanged, whatever case matches below.
		boolean isShare = SharePreferencesUtil.appShareAuthorSwitchOperate(mContext, SharePreferencesUtil.SP_SELECT_OPERATE,
				sPlatformId, false);

		// An id outside these nine cases leaves the name null and the icon -1.
		switch (sPlatformId) {
			case ShareConstant.WEIXIN_SHARE:// 微信好友
				sPlatformName = getString(R.string.shareWeixin);
				sPlatformIcon = R.drawable.share_wechat1;
				break;

			case ShareConstant.WEIXIN_FRIENDS_SHARE:// 朋友圈
				sPlatformName = getString(R.string.shareFriend);
				sPlatformIcon = R.drawable.share_circle_of_friends1;
				break;

			case ShareConstant.SINA_WEIBO_SHARE:// 新浪微博
				sPlatformName = getString(R.string.shareSina);
				sPlatformIcon = R.drawable.share_sina_micro_blog1;
				break;

			case ShareConstant.QQ_SHARE:// QQ
				sPlatformName = getString(R.string.shareQQ);
				sPlatformIcon = R.drawable.share_qq1;
				break;

			case ShareConstant.QZONE_SHARE:// QQ空间
				sPlatformName = getString(R.string.shareQQzone);
				sPlatformIcon = R.drawable.share_qzone1;
				break;

			case ShareConstant.FACEBOOK_SHARE:// facebook
				sPlatformName = getString(R.string.shareFacebook);
				sPlatformIcon = R.drawable.share_facebook1;
				break;

			case ShareConstant.TWITTER_SHARE:// twitter
				sPlatformName = getString(R.string.shareTwitter);
				sPlatformIcon = R.drawable.share_twitter1;
				break;

			case ShareConstant.INSTAGRAM_SHARE:// Instagram
				sPlatformName = getString(R.string.shareInstagram);
				sPlatformIcon = R.drawable.share_instagram1;
				break;

			case ShareConstant.EMAIL_SHARE: // 邮件
				sPlatformName = getString(R.string.shareEmail);
				sPlatformIcon = R.drawable.share_email1;
				break;
		}

		return new ShareAuthorMsgEntity(sPlatformIcon, sPlatformId, sPlatformName, isShare);
	}

}
