/*
 * LinearLayout that, after each layout pass, reads the current screen height from ScreenUtils and
 * compares it with the stored one. A drop is reported through openVirtualKey and a rise through
 * closeVirtualKey. The new height is then stored, so each change is reported once.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evroren.www.util.ScreenUtils;

public class SmartLinearLayout extends LinearLayout{

	private ScreenUtils mScreenUtils;
	private ScreenHeightListener onScreenHeightListener;

	public SmartLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mScreenUtils = new ScreenUtils(context);
	}

	public SmartLinearLayout(Context context) {
		this(context,null);
	}


	public interface ScreenHeightListener{
		public void openVirtualKey();
		public void closeVirtualKey();
	}

	public  void setOnScreenHeightChangeListener(ScreenHeightListener onScreenHeightListener){
		this.onScreenHeightListener = onScreenHeightListener;
	}

	@Override
	protected void onAttachedToWindow() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int tempWindowHeight = mScreenUtils.getScreenWidthAndSizeInPx()[1];
		System.out.println("初始化高度:__"+mScreenUtils.windowHeight);
		if (tempWindowHeight != mScreenUtils.windowHeight) {
			// For example, a stored 1920 and a current 1794 give a positive 126, so openVirtualKey
			// is called.
			if(mScreenUtils.windowHeight - tempWindowHeight >0){
				// The listener is called without a null check, so it must be set before the screen
				// height first changes.
				onScreenHeightListener.openVirtualKey();
				mScreenUtils.windowHeight = tempWindowHeight;
				System.out.println("打开dsdsdsdsdds:___"+tempWindowHeight);
			}else {
				onScreenHeightListener.closeVirtualKey();
				mScreenUtils.windowHeight = tempWindowHeight;
				System.out.println("关闭dsdsdsdsdds:___"+tempWindowHeight);
			}
		}
	}
}
