/*
 * Click listener that tells a DialogCallback about the cancel and then dismisses the given dialog;
 * both must be non-null when the click arrives.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.view.View;

import com.evroren.www.dao.DialogCallback;

/**
 * CancelOnclickListener
 */

class CancelOnclickListener implements View.OnClickListener {

    DialogCallback dialogCallback;
    Dialog dialog;

    CancelOnclickListener(DialogCallback dialogCallback, Dialog dialog) {
        this.dialogCallback = dialogCallback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The callback runs first, while the dialog is still showing.
        dialogCallback.onCancelClick();
        dialog.dismiss();
    }
}
