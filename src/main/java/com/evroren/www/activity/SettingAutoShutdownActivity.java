/*
 * Lets the user pick an auto-disconnect delay from four fixed choices: never, 2, 5 and 10 minutes.
 * getData builds the rows in that order, getCPos maps a minute value to its row index, and the
 * adapter receives both the list and that index so it can mark the chosen row. Tapping a different
 * row updates cPos and the adapter's copy of the index together, then redraws the list. The title
 * switches to a thin asset font for the "CN" and "TW" language codes.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.adapter.AutoShutdownAdapter;
import com.evroren.www.item.AutoShutdownItem;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.log.LogUtils;
import com.evroren.www.widget.AdjustHeightListView;

import java.util.ArrayList;

public class SettingAutoShutdownActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	
	private	final	String	TAG	=	"SettingAutoShutdownActivity";
	
	private	Context									mContext;
	
	private LinearLayout		backLayout			=	null;//	返回按钮
	private	TextView			settingTitle		=	null;//	这是title
	
	private	AdjustHeightListView					sasd_listview				=	null;//	listview
	private	ArrayList<AutoShutdownItem>				listAutoShutdownItems		=	new ArrayList<AutoShutdownItem>();//	自动断开连接时间选项
	private	AutoShutdownAdapter						asdAdapter					=	null;// 自动断开连接时间
	/**
	 * Index into listAutoShutdownItems of the selected row, or -1 when the minute value matches no
	 * row.
	 */
	private	int										cPos						=	-1;//	当前选中位置
	private int                                     clickPos                    =   0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//	set content
		setContentView(R.layout.setting_auto_shutdown_activity);
		
		mContext	=	this;
		
		initViews();
		
		initValues();
		
		initListeners();
		
	}
	
	private void initViews()
	{
		backLayout 			=	(LinearLayout)		findViewById(R.id.backLayout);
		settingTitle 		=	(TextView)			findViewById(R.id.settingTitle);
		sasd_listview		=	(AdjustHeightListView)		findViewById(R.id.sasd_listview);
	}
	
	private void initValues()
	{
		String language = CommonUtil.getLanguageUtil(mContext);
		if (language.equals("CN") || language.equals("TW")) 
		{
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/thin.ttf");
			settingTitle.setTypeface(typeFace);
		}
		settingTitle.setText(R.string.settingAutoShutdown);
		
		// The list must be filled before the adapter is built, because the adapter is handed this
		// same list object.
		getData();
		
		// With "0", getCPos sets cPos to 0, so the never row starts out selected.
		getCPos("0");
		
		// The adapter gets its starting index here; later changes reach it through setcPos.
		asdAdapter		=	new	AutoShutdownAdapter(mContext, listAutoShutdownItems, cPos);
		
		sasd_listview.setAdapter(asdAdapter);
		
	}
	
	private void initListeners()
	{
		backLayout.setOnClickListener(this);
		sasd_listview.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case	R.id.backLayout:
				finish();
				break;
			
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(android.widget.AdapterView<?> adView,
	        View view, final	int pos, long id)
	{
		try {
			// Tapping the row that is already selected changes nothing. Otherwise cPos and the
			// adapter's index are set to the same position, and notifyDataSetChanged redraws the
			// rows so the mark moves.
			if (cPos	!=	pos) {
				clickPos = pos;
				cPos = clickPos;
				asdAdapter.setcPos(clickPos);
				asdAdapter.notifyDataSetChanged();
				
			}
			
		} catch (Exception e) {
			// Only the exception message is logged.
			LogUtils.INSTANCE.e(TAG,	e.getMessage(),	new Object[0]);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	private void getData(){
		listAutoShutdownItems.clear();
		// Row order here fixes the indexes getCPos returns: 0, 2, 5 and 10 minutes map to rows 0,
		// 1, 2 and 3.
		listAutoShutdownItems.add(new AutoShutdownItem(getLVName(0), "0"));
		listAutoShutdownItems.add(new AutoShutdownItem(getLVName(2), "2"));
		listAutoShutdownItems.add(new AutoShutdownItem(getLVName(5), "5"));
		listAutoShutdownItems.add(new AutoShutdownItem(getLVName(10), "10"));
	}
	/**
	 * Value 0 gives the never string, and 2, 5 and 10 give the number, a space and the minute
	 * string; for example, 5 becomes "5 " followed by the minute text. Any other value returns
	 * null.
	 */
	private String getLVName(int i){
		String name = null;
		switch (i) {
		case 0:name = mContext.getString(R.string.never);break;
		case 2:name = new	StringBuilder().append(i).append(" ").append(mContext.getString(R.string.minute)).toString();break;
		case 5:name = new	StringBuilder().append(i).append(" ").append(mContext.getString(R.string.minute)).toString();break;
		case 10:name = new	StringBuilder().append(i).append(" ").append(mContext.getString(R.string.minute)).toString();break;
		}
		return name;
	}
	private	void	getCPos(String	autoShutdown) {
		try {
			// parseInt throws on text that is not a whole number, and the catch turns that into
			// -1. A number other than 0, 2, 5 or 10 also gives -1, while "10", for example, gives
			// 3.
			switch (Integer.parseInt(autoShutdown)) {
			case 0:
				cPos	=	0;
				break;
			case 2:
				cPos	=	1;
				break;
			case 5:
				cPos	=	2;
				break;
			case 10:
				cPos	=	3;
				break;
			default:
				cPos	=	-1;
				break;
			}
			
		} catch (Exception e) {
			cPos	=	-1;
		}
	}
}
