/*
 * Lists WifiEntity networks with a black or white theme chosen by isBlack. That theme sets the row
 * background, text colours, lock icon and signal icon. getView fills each row's SSID and lock
 * state. It then asks getWifiLevelIgView for a signal icon from the absolute level. hideView
 * removes the encryption text. The two theme colours are resolved once in the constructor and
 * reused on every bind.
 */
package com.evroren.www.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import java.util.List;

public class WifiDeviceAdapter extends BaseAdapter {
	private List<WifiEntity> wifiList;
	private Context context;
	private boolean hideView;
	private boolean isBlack;
	/**
	 * White and black colour values read from resources once, so getView does not look them up per
	 * row.
	 */
	private int wColor;
	private int bColor;
	

	public WifiDeviceAdapter(Context context , List<WifiEntity> list ,boolean hideView,boolean isBlack) {
		this.wifiList = list;
		this.context = context;
		this.hideView = hideView;
		this.isBlack = isBlack;
		
		wColor = context.getResources().getColor(R.color.white);
		bColor = context.getResources().getColor(R.color.black);
		
	}

	public int getCount() {
		return wifiList.size();
	}

	public Object getItem(int position) {
		return wifiList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.wifiName);
			holder.wifiItemLayout = (RelativeLayout) convertView.findViewById(R.id.wifiItemLayout);
			holder.wifiEncrypt = (TextView) convertView.findViewById(R.id.wifiEncrypt);
			holder.imageView = (ImageView) convertView.findViewById(R.id.wifiStrengthImg);
			holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifiLock);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		WifiEntity wifiEntity = wifiList.get(position) ;

		String pwdType = wifiEntity.getPwdType();

		holder.textView.setText(wifiEntity.getSSID());

		// The black theme paints the row white and uses dark text and icons. The white theme
		// leaves the background as inflated and uses light text.
		if(isBlack){
			holder.wifiItemLayout.setBackgroundColor(wColor);
			holder.textView.setTextColor(context.getResources().getColorStateList(R.drawable.list_item_textview_black_selector));
			holder.wifiEncrypt.setTextColor(bColor);
		}
		else{
			holder.textView.setTextColor(context.getResources().getColorStateList(R.drawable.list_item_textview_white_selector));
			holder.wifiEncrypt.setTextColor(wColor);
		}

		String language = CommonUtil.getLanguageUtil(context);
		// The thin font is loaded from assets on each bind when the language code is CN or TW.
		// Other languages keep the layout's typeface.
		if(language.equals("CN") || language.equals("TW")){
			Typeface typeFace =Typeface.createFromAsset(context.getAssets(),"fonts/thin.ttf");
			holder.textView.setTypeface(typeFace);
		}


		//加密类型为"0"时不显示锁图标
		if(!"0".equals(pwdType)){
			// A null pwdType is treated as secured, since "0".equals(null) is false. The lock
			// image is chosen to match the theme.
			holder.wifiLock.setVisibility(View.VISIBLE);
			if(isBlack){
				holder.wifiLock.setImageResource(R.drawable.encryption_black_icon);
			}else{
				holder.wifiLock.setImageResource(R.drawable.encryption_white_icon);
			}
		}
		else {
			holder.wifiLock.setVisibility(View.GONE);

		}
		// Only ever hides the encryption text. hideView is fixed per adapter, so every row is
		// treated alike.
		if(hideView){
			holder.wifiEncrypt.setVisibility(View.GONE);
		}

		//设置wifi信号强度图标
		holder.imageView.setImageDrawable(getWifiLevelIgView(isBlack,Math.abs(wifiEntity.getLevel())));
		// The level passed is already made non-negative with Math.abs.
		return convertView;
	}

	private class ViewHolder {
		TextView textView;
		RelativeLayout wifiItemLayout;
		TextView wifiEncrypt;
		ImageView imageView;
		ImageView wifiLock;
	}

	/**
	 * Maps a signal value to one of five icons in the chosen theme. The value is checked against
	 * bands of 20, and 100 or more falls through to the top icon.
	 */
	public Drawable getWifiLevelIgView(boolean isBlack,int wifiLevel){
		Drawable drawable;
		// Bands are 0–19 for _0, 20–59 for _1, 60–79 for _2 and 80–99 for _3. For example, level
		// -72 becomes 72 and picks _2.
		if(wifiLevel>=0&&wifiLevel<20){
			if(isBlack){
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_black_0);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_0);
			}
		}
		else if(wifiLevel>=20&&wifiLevel<40){
			if(isBlack){
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_black_1);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_1);
			}
		}
		else if(wifiLevel>=40&&wifiLevel<60){
			if(isBlack){
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_black_1);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_1);
			}
		}
		else if(wifiLevel>=60&&wifiLevel<80){
			if(isBlack){
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_black_2);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_2);
			}
		}
		else if(wifiLevel>=80&&wifiLevel<100){
			if(isBlack){
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_black_3);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_3);
			}
		}
		else{
			// Reached for values of 100 or more. A negative argument also lands here, since no
			// band accepts it.
			if(isBlack){
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_black_4);
			}else{
				drawable = context.getResources().getDrawable(R.drawable.stat_sys_wifi_signal_white_4);
			}
		}
		return drawable;

	}
}
