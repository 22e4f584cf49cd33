/*
 * Feeds a ListView with AutoShutdownItem rows, each showing the item's asdName and a mark image.
 * The field cPos holds the one marked position. getView shows the mark only on the row whose index
 * equals cPos, so a value that matches no index marks no row. setcPos only stores the new index,
 * and rows already on screen change only when the list binds them again.
 */
package com.evroren.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.item.AutoShutdownItem;

import java.util.ArrayList;

public class AutoShutdownAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AutoShutdownItem> listAutoShutdownItems;
	/**
	 * Index of the marked row. getView compares it with each position it draws.
	 */
	private int cPos; 
	
	public AutoShutdownAdapter(Context mContext,
			ArrayList<AutoShutdownItem> listAutoShutdownItems,
			int cPos) {
			this.mContext = mContext;
			this.listAutoShutdownItems = listAutoShutdownItems;
			this.cPos = cPos;
		}
	
	@Override
	public int getCount() {
		return listAutoShutdownItems.size();
	}

	@Override
	public AutoShutdownItem getItem(int position) {
		return listAutoShutdownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			// Inflating with a null parent drops the layout_* attributes of the row's root
			// element.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_autoshutdown, null);
			holder = new ViewHolder();
			holder.iasd_tv = (TextView) convertView.findViewById(R.id.iasd_tv);
			holder.iasd_igview = (ImageView) convertView.findViewById(R.id.iasd_igview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		AutoShutdownItem asdItem = getItem(position);
		holder.iasd_tv.setText(asdItem.asdName);
		// Both branches set the visibility because a recycled row may still show the mark from an
		// earlier position. INVISIBLE keeps the image's space in the layout.
		if(cPos == position){
			holder.iasd_igview.setVisibility(View.VISIBLE);
		}else {
			holder.iasd_igview.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public int getcPos() {
		return cPos;
	}

	public void setcPos(int cPos) {
		this.cPos = cPos;
	}

	private class ViewHolder {
		ImageView iasd_igview;
		TextView iasd_tv;
	}

}
