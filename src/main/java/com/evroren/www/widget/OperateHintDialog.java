/*
 * Reusable hint dialog whose image, title, message and single button are set again on each use.
 * Each show method picks a drawable, strings and an optional listener and passes them to
 * setTypeView. setTypeView hides whatever part is absent, fills in the rest and shows the dialog.
 * Width is fixed once at construction as tenths of the screen width.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;

/**
 * 操作提示框
 */
public class OperateHintDialog extends Dialog {
    protected Context mContext;
    protected ImageView doh_igview;
    protected TextView doh_title_tv;
    protected TextView doh_tv;
    protected LinearLayout doh_btn_linear;
    protected Button doh_btn;
    /**
     * Default width in tenths for the one-argument constructor, giving 90% of the screen.
     */
    protected static int widthScale = 9;

    public OperateHintDialog(Context context) {
        this(context,widthScale);
    }
    /**
     * 
     * @param context
     * @param widthScale 宽度占屏幕的十分比，小于1时不设置宽度
     */
    public OperateHintDialog(Context context,int widthScale) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.mContext = context;
        setContentView(R.layout.dialog_operate_hint);
        // With a scale below 1 the window attributes are left alone, so the theme and layout
        // decide the width.
        if(widthScale >= 1){
            Window window = getWindow();
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // Integer math multiplies first: a 1080-pixel screen with scale 8 gives 1080 * 8 / 10
            // = 864.
            p.width = CommonUtil.getScreenWidth(mContext) * widthScale / 10;  //宽度设置为屏幕比例  
            window.setAttributes(p); 
        }
        doh_igview = (ImageView)findViewById(R.id.doh_igview); 
        doh_title_tv = (TextView)findViewById(R.id.doh_title_tv); 
        doh_tv = (TextView)findViewById(R.id.doh_tv); 
        doh_btn_linear = (LinearLayout)findViewById(R.id.doh_btn_linear);
        doh_btn = (Button)findViewById(R.id.doh_btn);  
    }
    /**
     * 取消对话框
     */
    public void cancelDialog(){
        // Guarded by isShowing, so calling this on a hidden dialog does nothing.
        if(isShowing()) {
            this.cancel();
        }
    }
    /**
     * 显示云同步对话框
     */
    public void showSaveSuccessDialog(){
    	int draw = R.drawable.share_cloudlet;
    	String title = null;
    	String text = mContext.getString(R.string.accountAuthorityHint);
    	String btnText = null;
    	
    	// Null title and button text make setTypeView hide both, leaving image and message.
    	setTypeView( draw, title, text, btnText, null);
        
    }
    /**
     * 显示不能联网对话框
     */
    public void showNotNetWorkDialog(final View.OnClickListener clickListener){
    	int draw = R.drawable.phone_network_state_hint;
    	String title = null;
    	String text = mContext.getString(R.string.networkHint);
    	// The button, labelled with the settings title, runs the caller's listener; the dialog
    	// does not dismiss itself on that click.
    	String btnText = mContext.getString(R.string.homeTitleSetting);
    	
    	setTypeView( draw, title, text, btnText, clickListener);
    }
    /**
     * 显示不同局域网
     */
    public void showNotSameConnDialog(final View.OnClickListener clickListener){
    	int draw = R.drawable.wifi_environment_hint;
    	String title = null;
    	String text = mContext.getString(R.string.stationConnHint);
    	String btnText = mContext.getString(R.string.homeTitleSetting);
    	
    	setTypeView( draw, title, text, btnText, clickListener);
    }
    /**
     * 显示 Usb 连接优化
     */
    public void showUsbConnDialog(){
    	int draw = R.drawable.evroren_usb_hint;
    	String title = mContext.getString(R.string.usbConnTitleHint);
    	String text = mContext.getString(R.string.usbConnHint);
    	String btnText = null;
    	
    	setTypeView( draw, title, text, btnText, null);
    }
    /**
     * 显示连接失败框
     * @param clickListener 
     */
    public void showStationConnFailureDialog(View.OnClickListener clickListener){
    	// -1 hides the image, so this variant shows only title, message and button.
    	int draw = -1;
    	String title = mContext.getString(R.string.stationConnFailureTileHint);
    	// The message resource is a format string; its placeholder is filled with a line break so
    	// the text wraps at a fixed point.
    	String text = String.format(mContext.getString(R.string.stationConnFailureHint), "\n");
    	String btnText = mContext.getString(R.string.loginConnectEvroren);
    	
    	setTypeView( draw, title, text, btnText, clickListener);
    }
    /**
     * 显示未找到热点
     * @param clickListener
     */
    public void showStationSearchFailureDialog(View.OnClickListener clickListener){
    	int draw = -1;
    	String title = mContext.getString(R.string.stationConnFailureTileHint);
    	// Same line-break formatting as the connection-failure message, but the button carries the
    	// settings label.
    	String text = String.format(mContext.getString(R.string.stationSearchFailureHint), "\n");
    	String btnText = mContext.getString(R.string.homeTitleSetting);
    	
    	setTypeView( draw, title, text, btnText, clickListener);
    	
    }
    /**
     * 显示内容
     * @param draw_int 图片资源，-1时隐藏图片
     * @param title_txt 标题，null时隐藏标题
     * @param message 
     * @param btnText 按钮文字，null时隐藏按钮
     * @param clickListener 
     */
    private void setTypeView(int draw_int, String title_txt, String message, String btnText, View.OnClickListener clickListener){
    	// Sentinels: null button text hides the whole button row, -1 hides the image, and a null
    	// title hides the title; the message is always set. show() comes last, so every show
    	// method both updates and displays the dialog, even one already visible.
    	if(btnText != null){
        	doh_btn_linear.setVisibility(View.VISIBLE);
        	doh_btn.setText( btnText );
        	// Replaces any listener an earlier call set on this same button.
        	doh_btn.setOnClickListener(clickListener);
        }else{
        	doh_btn_linear.setVisibility(View.GONE);
        }
        if(draw_int != -1){
        	doh_igview.setImageResource(draw_int);
        	doh_igview.setVisibility( View.VISIBLE );
        }else{
        	doh_igview.setVisibility( View.GONE );
        }
        if(title_txt != null){
        	doh_title_tv.setText(title_txt);
        	doh_title_tv.setVisibility( View.VISIBLE );
        }else{
        	doh_title_tv.setVisibility( View.GONE );
        }
        doh_tv.setText(message);
        show();
    }
}
