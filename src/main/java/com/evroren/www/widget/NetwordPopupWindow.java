/*
 * Bottom-sheet popup offering two network choices and a cancel button over a dimmed backdrop. The
 * constructor inflates the layout and hides the Wifi choice unless CommonUtil.getWifiDeviceList
 * returns true. Both choices go to the caller's listener, and the popup dismisses itself on cancel
 * or on a tap above the sheet.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;

public class NetwordPopupWindow extends PopupWindow {

	private View mMenuView; // 菜单视图
	private Button share3G; // 3G
	private Button shareWifi; // Wifi
	private Button shareCancel; // 取消
	/**
	 * 构造
	 * 
	 * @param mContext
	 * @param itemsOnClick
	 */
	public NetwordPopupWindow(Context mContext, View.OnClickListener itemsOnClick) {
	    super(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_network_option, null);
		share3G = (Button) mMenuView.findViewById(R.id.share3G);
		shareWifi = (Button) mMenuView.findViewById(R.id.shareWifi);
		shareCancel = (Button) mMenuView.findViewById(R.id.shareCancel);
		// Only cancel dismisses here; the two choices just call the caller's listener, so the
		// popup stays open after a choice unless that listener dismisses it.
		shareCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		//判断是否连接Qlippie硬件设备
        boolean isConnEvroren = CommonUtil.getWifiDeviceList(mContext);
        if(!isConnEvroren)    shareWifi.setVisibility(View.GONE);
		share3G.setOnClickListener(itemsOnClick);
		shareWifi.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout inside the root view marks the sheet's upper edge. A
				// finger lifted above it, say at y 200 when the sheet starts at 600, dismisses the
				// popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including those
				// that do not dismiss.
				return true;
			}
		});
	}
}
