/*
 * A dialog with the full-screen light theme that holds three buttons sharing one click listener.
 * Its width is set in tenths of the screen width, and the listener is attached each time it is
 * shown.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;

public class LiveTipsDialog extends Dialog {
	/**
	 * Default width in tenths; 9 gives 90% of the screen width.
	 */
	protected static int widthScale = 9;

	protected Context mContext;
	
	private Button doh_conn_btn;
	private Button doh_live_btn;
	private Button doh_cancel_btn;

	public LiveTipsDialog(Context context) {
		this(context, widthScale);
	}

	/**
	 * The widthScale parameter hides the static field of the same name. Values below 1 keep the
	 * width that the style and layout give.
	 */
	public LiveTipsDialog(Context context, int widthScale) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;

		setContentView(R.layout.dialog_live_tips);

		if (widthScale >= 1) {
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The multiplication happens before the division, so a 1080 px screen with scale 9
			// gives 1080 * 9 / 10 = 972 px.
			lp.width = CommonUtil.getScreenWidth(mContext) * widthScale / 10;
			window.setAttributes(lp);
		}

		doh_conn_btn = (Button) findViewById(R.id.doh_conn_btn);
		doh_live_btn = (Button) findViewById(R.id.doh_live_btn);
		doh_cancel_btn = (Button) findViewById(R.id.doh_cancel_btn);
	}

	/**
	 * 隐藏对话框
	 */
	public void cancelDialog() {
		// Calls cancel only while the dialog is visible.
		if (isShowing()) {
			cancel();
		}
	}

	/**
	 * 显示对话框
	 */
	public void showDialog(View.OnClickListener clickListener) {
		
		// All three buttons share one listener, which must tell them apart by view. Repeated
		// showDialog calls replace the listener that was set before.
		doh_conn_btn.setOnClickListener(clickListener);
		doh_live_btn.setOnClickListener(clickListener);
		doh_cancel_btn.setOnClickListener(clickListener);
		
		show();
	}
}
