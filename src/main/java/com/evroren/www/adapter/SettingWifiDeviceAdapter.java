/*
 * Lists WifiEntity networks for a settings screen. getView writes each row's SSID, a lock icon for
 * secured entries, a selected mark for the row whose SSID equals cSSID, and a white signal icon
 * picked from the level. hideView swaps the row background to the settings colour. setcSSID and
 * setListWifiEntitys only replace stored references, so rows already on screen update only when
 * the list view binds them again.
 */
package com.evroren.www.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.entity.WifiEntity;
import com.evroren.www.util.CommonUtil;

import java.util.ArrayList;

public class SettingWifiDeviceAdapter extends BaseAdapter {
	protected ArrayList<WifiEntity> listWifiEntitys;
	protected boolean hideView;
	/**
	 * SSID of the network to mark. When it is null, no row is marked.
	 */
	protected String cSSID;
	protected Context context;

	public SettingWifiDeviceAdapter(Context context, ArrayList<WifiEntity> listWifiEntitys,
								   boolean hideView, String cSSID) {
		this.context = context;
		this.listWifiEntitys = listWifiEntitys;
		this.hideView = hideView;
		this.cSSID = cSSID;
	}

	public int getCount() {
		return listWifiEntitys.size();
	}

	public Object getItem(int position) {
		return listWifiEntitys.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_wifi_list_item, null);
			holder = new ViewHolder();
			holder.wifiSelected = (ImageView) convertView.findViewById(R.id.wifiSelected);
			holder.textView = (TextView) convertView.findViewById(R.id.wifiName);
			holder.wifiItemLayout = (RelativeLayout) convertView.findViewById(R.id.wifiItemLayout);
			holder.imageView = (ImageView) convertView.findViewById(R.id.wifiStrengthImg);
			holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifiLock);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		WifiEntity wifiEntity = listWifiEntitys.get(position) ;

		String ssid = wifiEntity.getSSID();

		holder.textView.setText(ssid);


		// A null pwdType also shows the lock, since "0".equals(null) is false.
		if(!"0".equals(wifiEntity.getPwdType())){
			holder.wifiLock.setVisibility(View.VISIBLE);
		}
		else {
			holder.wifiLock.setVisibility(View.GONE);
		}
		
		// The SSID match is exact and case-sensitive, and more than one row is marked if several
		// entries share that SSID.
		if(cSSID!=null&&cSSID.equals(ssid)){
			holder.wifiSelected.setVisibility(View.VISIBLE);
		}else{
			holder.wifiSelected.setVisibility(View.GONE);
		}
		
		String language = CommonUtil.getLanguageUtil(context);
		// The typeface is loaded from assets on every bind, only when the language code is CN or
		// TW.
		if(language.equals("CN") || language.equals("TW")){
			Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/thin.ttf");
			holder.textView.setTypeface(typeFace);
		}

		if(hideView){
			// The background is only ever set when hideView is true. hideView is fixed per
			// adapter, so every row gets the same background.
			holder.wifiItemLayout.setBackgroundColor(context.getResources().getColor(R.color.setting_bg));
		}

		//设置wifi信号强度图标
		if(Math.abs(wifiEntity.getLevel())>=0&&Math.abs(wifiEntity.getLevel())<20){
			// Icons follow Math.abs(level): 0–19 gives _0, 20–59 gives _1, 60–79 gives _2, 80–99
			// gives _3, and 100 or more gives _4. For example, a level of -65 gives 65 and icon
			// _2.
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_0));
		}
		else if(Math.abs(wifiEntity.getLevel())>=20&&Math.abs(wifiEntity.getLevel())<40){
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_1));
		}
		else if(Math.abs(wifiEntity.getLevel())>=40&&Math.abs(wifiEntity.getLevel())<60){
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_1));
		}
		else if(Math.abs(wifiEntity.getLevel())>=60&&Math.abs(wifiEntity.getLevel())<80){
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_2));
		}
		else if(Math.abs(wifiEntity.getLevel())>=80&&Math.abs(wifiEntity.getLevel())<100){
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_3));
		}
		else{
			// Reached when the absolute level is 100 or more.
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_4));
		}
		
		return convertView;
	}

	private class ViewHolder {
		//单选加载项
		ImageView wifiSelected;
		TextView textView;
		RelativeLayout wifiItemLayout;
		ImageView imageView;
		ImageView wifiLock;
	}
	
	/**
	 * Only stores the SSID. Marked rows change when the list view rebinds them.
	 */
	public void setcSSID(String cSSID) {
		this.cSSID = cSSID;
	}

	/**
	 * Replaces the list reference that getCount and getView read. Nothing is redrawn here.
	 */
	public void setListWifiEntitys(ArrayList<WifiEntity> listWifiEntitys) {
		this.listWifiEntitys = listWifiEntitys;
	}
}
