/*
 * Shows the entries of two parallel string arrays as a list and marks the selected row; tapping a
 * row moves the mark, and the save button stores the index, applies it through LanguageUtil and
 * restarts the app from its launch intent. cPos is the state shared by list clicks, row rendering
 * and save.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.LanguageUtil;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.util.log.LogUtils;

/**
 * @Description 设置语言界面
 */
public class SettingLanguageActivity extends Activity implements View.OnClickListener{
	private LinearLayout backLayout=null;
	private TextView settingTitle=null;
	private LinearLayout moreHelpSend=null;
	private TextView stl_hint_tv=null;
	private ListView sla_listview=null;
	private Context mContext;
	private final String TAG="SettingLanguageActivity";
	private String[] languages=null;
	private String[] languagesTips=null;
	/**
	 * Index into both languages and languagesTips; it starts as the saved index and is persisted
	 * only when save is tapped.
	 */
	private int cPos=0;
	private LanguageAdapter lAdapter=null;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.setting_language_activity);
    	mContext=this;
    	CalligraphyApplication.getInstance().addActivity(this);// 管理activity
    	languages=getResources().getStringArray(R.array.language_ary);
    	// Must have at least as many entries as languages, because getView reads both arrays at
    	// the same position.
    	languagesTips=getResources().getStringArray(R.array.language_ary_tips);
    	// Called with SP_SELECT_OPERATE here to get the saved index; saving calls it with
    	// SP_SAVE_OPERATE and the chosen index. That index selects the checked row.
    	cPos= SharePreferencesUtil.appLanguageOperate(mContext, SharePreferencesUtil.SP_SELECT_OPERATE, -1);
    	initViews();
    	initValues();
    	initListeners();
	}
private void initViews(){
	backLayout=(LinearLayout)findViewById(R.id.backLayout);
	settingTitle=(TextView)findViewById(R.id.settingTitle);
	moreHelpSend=(LinearLayout)findViewById(R.id.moreHelpSend);
	stl_hint_tv=(TextView)findViewById(R.id.stl_hint_tv);
	sla_listview=(ListView)findViewById(R.id.sla_listview);
	
	
}

private void initValues(){
	String language=CommonUtil.getLanguageUtil(mContext);
	// Only the CN and TW language codes get the thin asset font; other languages keep the default
	// typeface.
	if (language.equals("CN") || language.equals("TW")) { //简体中文或繁体中文
		Typeface typeFace =Typeface.createFromAsset(mContext.getAssets(),"fonts/thin.ttf"); 
		settingTitle.setTypeface(typeFace);
	}
	 settingTitle.setText(R.string.settingLanguage);
	stl_hint_tv.setText(R.string.save);
	lAdapter=new LanguageAdapter();
	sla_listview.setAdapter(lAdapter);
	moreHelpSend.setVisibility(View.VISIBLE);
}
private void initListeners(){
	backLayout.setOnClickListener(this);
	moreHelpSend.setOnClickListener(this);
	sla_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adView, View view, int pos,	long id) {
			// Only the in-memory choice changes and rows are redrawn; leaving via back or the back
			// key discards it.
			cPos=pos;
			lAdapter.notifyDataSetChanged();
			LogUtils.INSTANCE.e(TAG, languages[cPos]);
		}
	});
	
	
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.backLayout:
		finish();
		break;
	case R.id.moreHelpSend:
		//保存
		SharePreferencesUtil.appLanguageOperate(mContext, SharePreferencesUtil.SP_SAVE_OPERATE,cPos);
		LanguageUtil.setLanguage(mContext,cPos);
		restartApplication();
		
		break;

	default:
		break;
	}
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Consumes the back key and finishes directly, discarding any unsaved selection just like the
	// back layout.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
  
private void restartApplication() {
	// Every tracked activity is closed before the launch intent starts, so the stack is rebuilt
	// under the new language setting.
	CalligraphyApplication.getInstance().finishAllActivity();
       Intent intent=getPackageManager().getLaunchIntentForPackage(getPackageName());
       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    

       mContext.startActivity(intent);
	
}

@Override
protected void onStart() {
	super.onStart();
}
@Override
protected void onDestroy() {
	super.onDestroy();
	CalligraphyApplication.getInstance().finishActivity(this);// 管理activity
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

class LanguageAdapter extends BaseAdapter{
	public LanguageAdapter() {
		
	}
	@Override
	public int getCount() {
		// The row count comes from languages alone; languagesTips is read with the same positions.
		return languages.length;
	}

	@Override
	public String getItem(int position) {
		return languages[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row reuses its tagged holder; a new row inflates the layout and stores the
		// holder as its tag.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_language, null);
			holder=new ViewHolder();
			convertView.setTag(holder);
			holder.il_tv=(TextView)convertView.findViewById(R.id.il_tv);
			holder.il_tips_tv=(TextView)convertView.findViewById(R.id.il_tips_tv);
			holder.il_igview=(ImageView)convertView.findViewById(R.id.il_igview);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.il_tv.setText(languages[position]);
		holder.il_tips_tv.setText(languagesTips[position]);
		// INVISIBLE rather than GONE keeps the mark's space, so row text does not shift when the
		// selection moves.
		if (cPos==position) {
			holder.il_igview.setVisibility(View.VISIBLE);
		}else{
			holder.il_igview.setVisibility(View.INVISIBLE);
		}
		
		
		return convertView;
	}
	class ViewHolder{
		private TextView il_tv;
		private TextView il_tips_tv;
		private ImageView il_igview;
	}
}



}
