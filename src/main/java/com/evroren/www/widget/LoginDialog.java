/*
 * Builds a full-screen-themed login dialog from a layout and narrows it to 90% of the screen
 * width. One click listener from the caller serves its cancel area and both sign-in buttons, and
 * cancelDialog closes it.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;

public class LoginDialog extends Dialog {
    protected Context mContext;
    protected RelativeLayout dl_cancel_rela; //取消
    protected Button dl_qq_btn; 
    protected Button dl_wechat_btn; 

    public LoginDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.mContext = context;
        setContentView(R.layout.dialog_login);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Multiplying before dividing keeps integer precision: a 1080-pixel screen gives 1080 * 9
        // / 10 = 972.
        p.width = CommonUtil.getScreenWidth(mContext) * 9 / 10;  //宽度设置为屏幕比例  
        window.setAttributes(p); 
        dl_cancel_rela = (RelativeLayout)findViewById(R.id.dl_cancel_rela); 
        dl_qq_btn = (Button)findViewById(R.id.dl_qq_btn); 
        dl_wechat_btn = (Button)findViewById(R.id.dl_wechat_btn); 
    }
    /**
     * All three views share this listener, so it has to tell them apart by view id.
     */
    public void setDialogOnClickListener(View.OnClickListener clickListener){
        dl_cancel_rela.setOnClickListener(clickListener);
        dl_qq_btn.setOnClickListener(clickListener);
        dl_wechat_btn.setOnClickListener(clickListener);
    }
    public void cancelDialog(){
        if(isShowing()) {
            this.cancel();
        }
    }
}
