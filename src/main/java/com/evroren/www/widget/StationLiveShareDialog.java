/*
 * Shows a sized, centred, full-screen-themed dialog where the user types a share message and picks
 * one of four share targets. The class only tracks which target is selected.
 * setDialogOnClickListener routes every button and target tap to one caller listener, which is
 * expected to call changeSharePlatform and, on send, read getShareContent and getSharePlatform.
 * showDialog resets the selection to QZONE_SHARE on each opening, optionally clearing the text
 * first.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evroren.share.ShareConstant;
import com.evroren.www.R;

public class StationLiveShareDialog extends Dialog {
	protected LinearLayout stationShareCanel;
	protected EditText stationShareInput;
	protected Button stationShareSend;
	protected Context mContext;
	/**
	 * Selected target, starting at QZONE_SHARE; changeSharePlatform reads it to restore the
	 * previously highlighted icon before storing the new value.
	 */
	protected int sPlatform = ShareConstant.QZONE_SHARE;
	
	protected RelativeLayout shareQzoneLayout;
	protected RelativeLayout shareQQLayout;
	protected RelativeLayout shareFriendsLayout;
	protected RelativeLayout shareWechatLayout;
	protected ImageView qqZoneIcon;
	protected ImageView qqIcon;
	protected ImageView friendZoneIcon;
	protected ImageView wechatIcon;

	
	public StationLiveShareDialog(Context context,	int width, int height) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.station_share_layout);
		Window mWindow = getWindow();
		WindowManager.LayoutParams wl = mWindow.getAttributes();
		// Size comes straight from the caller; x and y of 0 keep the window centred.
		wl.width = width;
		wl.height = height;
		wl.x = 0;// 表示居中，小于0左移，大于0右移
		wl.y = 0;// 表示居中，小于0上移，大于0下移
		mWindow.setAttributes(wl);

		stationShareCanel = (LinearLayout)findViewById(R.id.stationShareCanel);
		stationShareInput = (EditText)findViewById(R.id.stationShareInput);
		stationShareSend = (Button)findViewById(R.id.stationShareSend);
		
		shareQzoneLayout = (RelativeLayout)findViewById(R.id.shareQzoneLayout);
		shareQQLayout = (RelativeLayout)findViewById(R.id.shareQQLayout);
		shareFriendsLayout = (RelativeLayout)findViewById(R.id.shareFriendsLayout);
		shareWechatLayout = (RelativeLayout)findViewById(R.id.shareWechatLayout);
		
		qqZoneIcon = (ImageView)findViewById(R.id.qqZoneIcon);
		qqIcon = (ImageView)findViewById(R.id.qqIcon);
		friendZoneIcon = (ImageView)findViewById(R.id.friendZoneIcon);
		wechatIcon = (ImageView)findViewById(R.id.wechatIcon);

	}
	
	public void cancelDialog(){
		if(this.isShowing()){ 
			this.cancel();
		}
	}
	public void showDialog(boolean isClear) {
		if(isClear)
			stationShareInput.setText("");
		// Resetting here means every opening starts on QZONE_SHARE, whatever target was chosen
		// last time.
		changeSharePlatform(ShareConstant.QZONE_SHARE);
		this.show();
	}
	public void setDialogOnClickListener(View.OnClickListener clickListener){
		// The cancel area, the send button and all four target rows share one listener, which must
		// dispatch on the view id.
		stationShareCanel.setOnClickListener(clickListener);
		stationShareSend.setOnClickListener(clickListener);
		shareQzoneLayout.setOnClickListener(clickListener);
		shareQQLayout.setOnClickListener(clickListener);
		shareFriendsLayout.setOnClickListener(clickListener);
		shareWechatLayout.setOnClickListener(clickListener);
	}
	/**
	 * Two-step swap: the old target's icon gets its normal drawable, then the new one gets its
	 * pressed drawable. Selecting QQ_SHARE while QZONE_SHARE is active turns the Qzone icon back
	 * to station_qq_zone and the QQ icon to station_qq_press. A value matching no case changes no
	 * icon but is still stored.
	 */
	public void changeSharePlatform(int sharePLatform){
		// reset the icon of the previously selected platform
		switch(sPlatform){
		case ShareConstant.QZONE_SHARE:
			qqZoneIcon.setBackgroundResource(R.drawable.station_qq_zone);
			break;
		case ShareConstant.QQ_SHARE:
			qqIcon.setBackgroundResource(R.drawable.station_qq);
			break;
		case ShareConstant.WEIXIN_FRIENDS_SHARE:
			friendZoneIcon.setBackgroundResource(R.drawable.station_friend_zone);
			break;
		case ShareConstant.WEIXIN_SHARE:
			wechatIcon.setBackgroundResource(R.drawable.station_friend);
			break;
		}
		sPlatform = sharePLatform;
		// highlight the icon of the newly selected platform
		switch(sPlatform){
		case ShareConstant.QZONE_SHARE:
			qqZoneIcon.setBackgroundResource(R.drawable.station_qq_zone_press);
			break;
		case ShareConstant.QQ_SHARE:
			qqIcon.setBackgroundResource(R.drawable.station_qq_press);
			break;
		case ShareConstant.WEIXIN_FRIENDS_SHARE:
			friendZoneIcon.setBackgroundResource(R.drawable.station_friend_zone_press);
			break;
		case ShareConstant.WEIXIN_SHARE:
			wechatIcon.setBackgroundResource(R.drawable.station_friend_press);
			break;
		}
	}
	
	public String getShareContent(){
		String shareContent = null;
		try{
			shareContent = stationShareInput.getText().toString();
			// An empty or whitespace-only message falls back to the stationShareHite string
			// resource.
			if(shareContent == null || shareContent.trim().length() == 0){
				shareContent = mContext.getString(R.string.stationShareHite);
			}
		} catch (Exception e) {
			// Any exception while reading the field yields null, so callers must handle a null
			// result.
			shareContent =null;
		}
		
		return shareContent;
	}
	/**
	 * Returns the last value passed to changeSharePlatform, or QZONE_SHARE if it was never
	 * changed.
	 */
	public int getSharePlatform(){
		return sPlatform;
	}
}
