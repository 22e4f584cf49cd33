/*
 * Top-anchored tip popup showing an icon and a message, and any touch on its content dismisses it.
 * setShowHint fills in the icon, the text and a caller-supplied time but does not show the window,
 * so callers show it themselves.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evroren.www.R;

public class StartDowningPopupWindow extends PopupWindow {


	protected ImageView downloadIcon; // 提示图标
	protected TextView downloadDisplay; // 提示内容
	/**
	 * Public, written by setShowHint and read directly by callers.
	 */
	public long cTime = 0;

	public StartDowningPopupWindow(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mMenuView = inflater.inflate(R.layout.top_tips, null);

		downloadIcon = (ImageView) mMenuView.findViewById(R.id.downloadIcon);
		downloadDisplay = (TextView) mMenuView.findViewById(R.id.downloadDisplay);

		// 设置弹出窗体的View
		this.setContentView(mMenuView);

		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);

		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimTop);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any exception from dismiss is swallowed, and the touch is consumed either way.
				try{
					if (isShowing()) {
						dismiss();
					}
				}catch(Exception e){}
				return true;
			}
		});
	}

	/**
	 * 显示提示
	 * 
	 * @param tipRes
	 * @param tipStr
	 * @param cTime
	 */
	public void setShowHint(int tipRes, int tipStr, long cTime) {
		downloadIcon.setBackgroundResource(tipRes);
		// tipStr is a string resource id, so setText looks up the text rather than showing the
		// number.
		downloadDisplay.setText(tipStr);
		this.cTime  = cTime;
	}

}
