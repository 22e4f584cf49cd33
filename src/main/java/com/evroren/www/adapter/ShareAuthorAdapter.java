/*
 * Shows one row per ShareAuthorMsgEntity: platform icon, name, a toggle for its share switch, and
 * a divider. Tapping a toggle saves that platform's checked state through SharePreferencesUtil.
 * The divider is hidden on the last row, judged against count, which is taken once from the list
 * size in the constructor. getCount reads the live list size instead.
 */
package com.evroren.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evroren.www.R;
import com.evroren.www.entity.ShareAuthorMsgEntity;
import com.evroren.www.util.SharePreferencesUtil;

import java.util.ArrayList;

public class ShareAuthorAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ShareAuthorMsgEntity> listShareAutors = null;
	/**
	 * Fixed at construction. Only the last-row divider check uses it.
	 */
	private int count;	//分享平台总数
	
	public ShareAuthorAdapter(Context mContext,
			ArrayList<ShareAuthorMsgEntity> listShareAutors) {
			this.mContext = mContext;
			this.listShareAutors = listShareAutors;
			count = listShareAutors.size();
		}
	
	@Override
	public int getCount() {
		// Uses the list's current size, not the count cached in the constructor.
		return listShareAutors.size();
	}

	@Override
	public ShareAuthorMsgEntity getItem(int position) {
		return listShareAutors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share_author, null);
			holder = new ViewHolder();
			holder.isa_icon_igview = (ImageView) convertView.findViewById(R.id.isa_icon_igview);
			holder.isa_platform_tv = (TextView) convertView.findViewById(R.id.isa_platform_tv);
			holder.isa_togglebtn = (ToggleButton) convertView.findViewById(R.id.isa_togglebtn);
			holder.isa_line_view = convertView.findViewById(R.id.isa_line_view);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final ShareAuthorMsgEntity saMsgEntity = getItem(position);
		// The platform is copied into a final so the click listener captures this row's platform at
		// bind time. Each bind sets a new listener, so a recycled toggle never writes for the
		// platform it showed before.
		final int platform = saMsgEntity.sPlatformId;
		holder.isa_icon_igview.setImageResource(saMsgEntity.sPlatformIcon);
		holder.isa_platform_tv.setText(saMsgEntity.sPlatformName);
		// setChecked runs while binding and does not fire an OnClickListener, so restoring a row's
		// state never writes preferences. Only a user tap does.
		holder.isa_togglebtn.setChecked(saMsgEntity.isShare);
		// The stored value is the toggle's checked state. The entity itself is not updated here.
		holder.isa_togglebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//写入分享开关状态
				SharePreferencesUtil.appShareAuthorSwitchOperate(mContext, SharePreferencesUtil.SP_SAVE_OPERATE, platform, ((ToggleButton) v).isChecked());
			}
		});
		
		// With 4 platforms, count - 1 is 3, so row 3 hides its divider and rows 0–2 show it.
		if(count - 1 == position){
			holder.isa_line_view.setVisibility(View.INVISIBLE);
		}else {
			holder.isa_line_view.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView isa_icon_igview;
		TextView isa_platform_tv;
		ToggleButton isa_togglebtn;
		View isa_line_view;
	}

}
