/*
 * Wraps a full-screen themed dialog that collects a station password in one text field and sits a
 * little above the screen centre. The constructor inflates the layout and caches the views.
 * showDialog then wires a caller's click listener, pre-fills the field, forces the soft keyboard
 * up and shows the dialog. getEditPwd reads back whatever is typed.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;

public class StationConnInputDialog extends Dialog {

	private EditText stationPwdInputEdt;
	private LinearLayout stationPwdSure;
	private LinearLayout stationPwdCancel;
	private TextView stationPwdInput;
	private Context mContext;
	public StationConnInputDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		mContext = context;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.station_input_pwd);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;// 表示居中，小于0左移，大于0右移
		// Moves the window up by an eighth of the screen height; on a 1920-pixel-high screen, y
		// becomes -240.
		wl.y = -CommonUtil.getScreenHeight(context)/8;// 表示居中，小于0上移，大于0下移

		window.setAttributes(wl);

		stationPwdSure = (LinearLayout) findViewById(R.id.stationPwdSure);
		stationPwdCancel = (LinearLayout) findViewById(R.id.stationPwdCancel);
		stationPwdInputEdt = (EditText) findViewById(R.id.stationPwdInputEdt);
		stationPwdInput = (TextView)findViewById(R.id.stationPwdInput);
		
		String language = CommonUtil.getLanguageUtil(context);
		// For the CN and TW languages, the prompt text uses the bundled thin font from assets.
		if (language.equals("CN")|| language.equals("TW")) {
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");
			stationPwdInput.setTypeface(typeFace);
		}
	}
	/** 
	 * 隐藏虚拟键盘
	 * 
	 * @param context
	 */
	public void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context
		    .getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from the password field, so the keyboard is hidden for the dialog's own
		// window.
		imm.hideSoftInputFromWindow(stationPwdInputEdt.getWindowToken(), 0);
	}
	public void cancelDialog() {
		if (this.isShowing()) {
			this.cancel();
		}
	}

	public String getEditPwd(){
		return stationPwdInputEdt.getText().toString();
	}
	
	public void showDialog(View.OnClickListener onClickListener,String pwd) {
		// Confirm and cancel share one listener, so it must tell them apart by the clicked view.
		stationPwdSure.setOnClickListener(onClickListener);
		stationPwdCancel.setOnClickListener(onClickListener);
		stationPwdInputEdt.setText(pwd);
		Editable ea = stationPwdInputEdt.getText();  
		// Places the cursor after the pre-filled text, so typing appends to it.
		Selection.setSelection(ea, ea.length());
		// Errors while forcing the keyboard are caught and ignored, so show() below still runs.
		try{
			InputMethodManager imm = ((InputMethodManager)mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE));
			// 强制显示键盘
			imm.showSoftInput(stationPwdInputEdt , InputMethodManager.SHOW_FORCED); 
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
			}catch(Exception e){}
		
		this.show();
	}
}
