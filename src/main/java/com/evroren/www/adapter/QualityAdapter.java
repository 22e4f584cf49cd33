/*
 * Feeds a ListView with QualityItem rows: qName as text, and a mark image visible only on the row
 * whose position equals cPos. Rows are recycled through a ViewHolder kept in the view's tag.
 * setcPos stores a new selection without redrawing, so the mark moves only when rows are bound
 * again.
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
import com.evroren.www.item.QualityItem;

import java.util.ArrayList;

public class QualityAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<QualityItem> listQualityItems;
	private int cPos; 
	
	public QualityAdapter(Context mContext,
			ArrayList<QualityItem> listQualityItems,
			int cPos) {
			this.mContext = mContext;
			this.listQualityItems = listQualityItems;
			this.cPos = cPos;
		}
	
	@Override
	public int getCount() {
		return listQualityItems.size();
	}

	@Override
	public QualityItem getItem(int position) {
		return listQualityItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// The first bind for a row inflates it and caches its views. Later binds reuse the cached
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_quality, null);
			holder = new ViewHolder();
			holder.iq_tv = (TextView) convertView.findViewById(R.id.iq_tv);
			holder.iq_igview = (ImageView) convertView.findViewById(R.id.iq_igview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		QualityItem qItem = getItem(position);
		holder.iq_tv.setText(qItem.qName);
		// Setting both visibilities clears a mark left on a recycled row. A cPos outside
		// 0..getCount()-1 marks nothing.
		if(cPos == position){
			holder.iq_igview.setVisibility(View.VISIBLE);
		}else {
			holder.iq_igview.setVisibility(View.INVISIBLE);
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
		ImageView iq_igview;
		TextView iq_tv;
	}

}
