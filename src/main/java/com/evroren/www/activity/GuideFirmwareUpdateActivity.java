/*
 * Firmware update prompt: it takes an AppFirmwareEntity from the intent and looks up that version
 * in JSON stored through SharePreferencesUtil. It shows the new and current versions, the size and
 * date, and a numbered change list in the device language. Any JSON or null failure replaces the
 * content with an error dialog that closes the screen. An auto-update checkbox is saved under
 * "pref_fireware_update_status", and the download button hands the same entity on to
 * GuideFirmwareDownloadingActivity.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.entity.AppFirmwareEntity;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.widget.DialogUtil;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GuideFirmwareUpdateActivity extends Activity implements OnClickListener, GlobalVariableUtil {
	private Context mContext;
	private AppFirmwareEntity appFirmwareEntity;// 固件实体类
	private CheckBox updateAuto;//是否自动更新

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_fireware_update);
		mContext = this;
		CalligraphyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		appFirmwareEntity = (AppFirmwareEntity) intent.getSerializableExtra("fireware_entity");
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.backLayout);// 返回布局
		TextView settingTitle = (TextView) findViewById(R.id.settingTitle);// 返回标题
		TextView updateWait = (TextView) findViewById(R.id.updateWait);// 稍后更新
		TextView updateDownload = (TextView) findViewById(R.id.updateDownload);// 立即下载
		TextView sfa_nv_tv = (TextView) findViewById(R.id.sfa_nversion_tv);// 新版本
		TextView sfa_vhint_tv = (TextView) findViewById(R.id.sfa_vhint_tv);// 版本提示
		TextView sfa_cv_tv = (TextView) findViewById(R.id.sfa_cversion_tv);// 当前固件版本
		TextView sfa_content_tv = (TextView) findViewById(R.id.update_content);// 固件更新内容
		updateAuto = (CheckBox) findViewById(R.id.updateAuto);// 自动更新
		// Back is hidden, so the wait and download buttons are the ways to act on this screen.
		backLayout.setVisibility(View.INVISIBLE);// 不可见状态，即禁用状态
		settingTitle.setText(getString(R.string.updateFindNewFMTitle));
		String nv = getResources().getString(R.string.updateFindNewVersion);
		String cv = getResources().getString(R.string.updateFindCurrentVersion);
		try {
			// The stored JSON must map each version to an object with "size", "datetime" and an
			// "update" object keyed by language code. A missing key throws JSONException, and a
			// missing entity throws NullPointerException; both end in showErrUpdate.
			JSONObject json = new JSONObject(SharePreferencesUtil.appFirmwareContentOperate(mContext, null));
			JSONObject verObject = json.getJSONObject(appFirmwareEntity.version);
			sfa_nv_tv.setText(String.format(nv, appFirmwareEntity.version));// 新版本
			// Only the first ten characters of the datetime value are shown after the size.
			sfa_vhint_tv.setText(verObject.getString("size") + ", " + verObject.getString("datetime").substring(0, 10)); // 大小和日期
			sfa_cv_tv.setText(String.format(cv, appFirmwareEntity.cVersion));// 当前版本
			JSONObject updateContent = verObject.getJSONObject("update");
			String langugeKey = "en";
			Locale locale = getResources().getConfiguration().locale;
			// Locale.equals needs an exact match: zh_CN maps to "zh-CN", zh_TW to "zh-HK", and
			// every other locale, zh_HK included, falls back to "en".
			if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				langugeKey = "zh-CN";
			} else if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
				langugeKey = "zh-HK";
			}
			JSONArray content = updateContent.getJSONArray(langugeKey);
			StringBuilder sb = new StringBuilder();
			// Each entry is numbered from 1 and ends with a period, so ["A","B"] becomes
			// "1.A.\n2.B.\n".
			for (int i = 0; i < content.length(); i++) {
				sb.append((i + 1) + "." + content.getString(i) + ".\n");
			}
			sfa_content_tv.setText(sb.toString());// 更新的内容
		} catch (JSONException e) {
			e.printStackTrace();
			showErrUpdate();
		}catch(NullPointerException e){
			showErrUpdate();
		}
		String language = CommonUtil.getLanguageUtil(mContext);
		if (language.equals("CN") || language.equals("TW")) {// 中文
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			settingTitle.setTypeface(typeFace);
			updateWait.setTypeface(typeFace);
			updateDownload.setTypeface(typeFace);
			sfa_vhint_tv.setTypeface(typeFace);
			sfa_nv_tv.setTypeface(typeFace);
			sfa_cv_tv.setTypeface(typeFace);
			updateAuto.setTypeface(typeFace);
			
		}
		updateDownload.setOnClickListener(this);
		updateWait.setOnClickListener(this);
		// The saved state is restored before the listener is attached, so this initial setChecked
		// does not write the preference again.
		boolean updateAutoTag = SharePreferencesUtil.getBoolean(mContext, "pref_fireware_update_status", false);
		if (updateAutoTag) {
			updateAuto.setChecked(true);
		} else {
			updateAuto.setChecked(false);
		}
		updateAuto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is rewritten on every user toggle. Calling setChecked with the
				// state the box already has does not fire the listener again.
				if (isChecked) {
					updateAuto.setChecked(true);
					SharePreferencesUtil.putBoolean(mContext, "pref_fireware_update_status", true);
				} else {
					updateAuto.setChecked(false);
					SharePreferencesUtil.putBoolean(mContext, "pref_fireware_update_status", false);
				}
			}
		});

	}
	
	/**
	 * Both dialog buttons finish the screen, because nothing useful can be shown without the
	 * parsed content.
	 */
	private void showErrUpdate(){
		DialogUtil.showFMUpdateErrDialog(GuideFirmwareUpdateActivity.this, new DialogCallback() {
			
			@Override
			public void onSureClick() {
				finish();
			}
			
			@Override
			public void onCancelClick() {
				finish();
			}
		},getString(R.string.update_ShowNewContentFail), getString(R.string.update_CheckInternetTip), null, getString(R.string.sure));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.updateWait:// 稍后更新
			finish();
			break;
		// This screen is not finished here, so going back from the download screen returns to this
		// prompt.
		case R.id.updateDownload:// 立即下载
			Intent intent = new Intent();
			intent.setClass(this, GuideFirmwareDownloadingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("fireware_entity", appFirmwareEntity);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

}
