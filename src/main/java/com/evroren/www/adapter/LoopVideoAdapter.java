/*
 * Feeds a ListView with LoopVideoItem rows: lvName as text, plus a mark image shown only on the
 * row whose index equals cPos. getCount, getItem and getView all read the list that is current at
 * call time. setListLoopVideoItems and setcPos only swap the stored values. Rows already shown
 * keep their old content until the list view asks for them again, for example after
 * notifyDataSetChanged.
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
import com.evroren.www.item.LoopVideoItem;

import java.util.ArrayList;

public class LoopVideoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<LoopVideoItem> listLoopVideoItems;
	private int cPos; 
	
	public LoopVideoAdapter(Context mContext,
			ArrayList<LoopVideoItem> listLoopVideoItems,
			int cPos) {
			this.mContext = mContext;
			this.listLoopVideoItems = listLoopVideoItems;
			this.cPos = cPos;
		}
	
	/**
	 * Replaces the backing list reference. The next getCount or getView reads the new list, but
	 * nothing is redrawn by this call.
	 */
	public void setListLoopVideoItems(
			ArrayList<LoopVideoItem> listLoopVideoItems) {
		this.listLoopVideoItems = listLoopVideoItems;
	}
	
	@Override
	public int getCount() {
		return listLoopVideoItems.size();
	}

	@Override
	public LoopVideoItem getItem(int position) {
		return listLoopVideoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated and its two views are looked up once. The holder stored in the tag
		// lets recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_loopvideo, null);
			holder = new ViewHolder();
			holder.ilv_tv = (TextView) convertView.findViewById(R.id.ilv_tv);
			holder.ilv_igview = (ImageView) convertView.findViewById(R.id.ilv_igview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		LoopVideoItem lvItem = getItem(position);
		holder.ilv_tv.setText(lvItem.lvName);
		// With cPos 2, row 2 shows the mark and every other row hides it. Both branches run so
		// that recycled rows are reset.
		if(cPos == position){
			holder.ilv_igview.setVisibility(View.VISIBLE);
		}else {
			holder.ilv_igview.setVisibility(View.INVISIBLE);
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
		ImageView ilv_igview;
		TextView ilv_tv;
	}

}
