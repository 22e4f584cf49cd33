/*
 * Click listener that runs the callback's onSureClick and then dismisses the given dialog, so the
 * callback runs while the dialog is still showing.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.view.View;

import com.evroren.www.dao.DialogCallback;

class SureOnclickListener implements android.view.View.OnClickListener {
	DialogCallback dialogCallback;
	Dialog dialog;
	SureOnclickListener(DialogCallback dialogCallback, Dialog dialog){
		this.dialogCallback = dialogCallback;
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialogCallback.onSureClick();
		dialog.dismiss();
	}
	
}
