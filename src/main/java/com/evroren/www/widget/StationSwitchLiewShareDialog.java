/*
 * Shows a sized, centred dialog offering four share targets, with no text field or selection
 * state. After construction, the caller passes one listener to setDialogOnClickListener, which
 * must tell the four target rows apart by view id, and then calls showDialog.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evroren.www.R;

public class StationSwitchLiewShareDialog extends Dialog {
	protected Context mContext;
	
	protected RelativeLayout shareQzoneLayout;
	protected RelativeLayout shareQQLayout;
	protected RelativeLayout shareFriendsLayout;
	protected RelativeLayout shareWechatLayout;


	
	public StationSwitchLiewShareDialog(Context context, int width, int height) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		// Unlike the live share dialog, no FLAG_FULLSCREEN is set on the window; only the theme
		// applies.
		setContentView(R.layout.live_share_window);
		Window mWindow = getWindow();
		WindowManager.LayoutParams wl = mWindow.getAttributes();
		wl.width = width;
		wl.height = height;
		wl.x = 0;// 表示居中，小于0左移，大于0右移
		wl.y = 0;// 表示居中，小于0上移，大于0下移
		mWindow.setAttributes(wl);

		shareQzoneLayout = (RelativeLayout)findViewById(R.id.shareQzoneLayout);
		shareQQLayout = (RelativeLayout)findViewById(R.id.shareQQLayout);
		shareFriendsLayout = (RelativeLayout)findViewById(R.id.shareFriendsLayout);
		shareWechatLayout = (RelativeLayout)findViewById(R.id.shareWechatLayout);
	}
	
	public void cancelDialog(){
		if(this.isShowing()){ 
			this.cancel();
		}
	}
	public void showDialog() {
		this.show();
	}
	public void setDialogOnClickListener(View.OnClickListener clickListener){
		// Only the four target rows get the listener; no other view in the layout is wired here.
		shareQzoneLayout.setOnClickListener(clickListener);
		shareQQLayout.setOnClickListener(clickListener);
		shareFriendsLayout.setOnClickListener(clickListener);
		shareWechatLayout.setOnClickListener(clickListener);
	}
}
