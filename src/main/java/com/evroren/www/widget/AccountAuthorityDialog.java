/*
 * Shows the current account's avatar, nickname and an authority description chosen from the
 * account type in a dialog with a full-screen theme. All setup happens in the constructor, which
 * reads the static AccountEntity.CURRENT_ACCOUNT, so that account must be set before the dialog is
 * created. The confirm button only closes the dialog.
 */
package com.evroren.www.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.entity.AccountEntity;
import com.evroren.www.util.CommonUtil;

/**
 * AccountAuthorityDialog
 */

public class AccountAuthorityDialog extends Dialog {

    protected Context mContext = null;

    protected CircularImage daa_uhead_igview = null;

    protected TextView daa_uname_tv = null;
    protected TextView daa_uauthority_tv = null;
    protected TextView daa_uauthority_hint_tv = null;

    protected Button daa_sure_btn;

    public AccountAuthorityDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        setContentView(R.layout.dialog_account_authority);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 90% of the screen width in integer arithmetic, for example 1080 * 9 / 10 = 972
        // px. Multiplying before dividing keeps precision when the width is not a multiple of 10.
        lp.width = CommonUtil.getScreenWidth(mContext) * 9 / 10;
        window.setAttributes(lp);

        daa_sure_btn = (Button) findViewById(R.id.daa_sure_btn);
        daa_uhead_igview = (CircularImage) findViewById(R.id.daa_uhead_igview);
        daa_uname_tv = (TextView) findViewById(R.id.daa_uname_tv);
        daa_uauthority_tv = (TextView) findViewById(R.id.daa_uauthority_tv);
        daa_uauthority_hint_tv = (TextView) findViewById(R.id.daa_uauthority_hint_tv);

        daa_sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog();
            }
        });

        // The avatar is always the same bundled drawable, not an image taken from the account.
        daa_uhead_igview.setImageResource(R.drawable.guide_splash_1);
        daa_uname_tv.setText(AccountEntity.CURRENT_ACCOUNT.aNickname);
        setHint(AccountEntity.CURRENT_ACCOUNT.aType);
    }

    /**
     * Cancels only while the dialog is showing, so calling this again after it has closed does
     * nothing.
     */
    public void cancelDialog() {
        if (this.isShowing()) {
            this.cancel();
        }
    }

    /**
     * Maps account type 100, 200 or 300 to a pair of strings, and 200 and 300 share the second
     * hint. Any other value leaves both text views with whatever the layout defines.
     */
    private void setHint(int aAuthority) {
        switch (aAuthority) {
            case 100:
                daa_uauthority_tv.setText(R.string.accountAuthorityHint_1);
                daa_uauthority_hint_tv.setText(R.string.accountAuthorityHint);
                break;
            case 200:
                daa_uauthority_tv.setText(R.string.accountAuthorityHint_2);
                daa_uauthority_hint_tv.setText(R.string.accountAuthorityHint_0);
                break;
            case 300:
                daa_uauthority_tv.setText(R.string.accountAuthorityHint_3);
                daa_uauthority_hint_tv.setText(R.string.accountAuthorityHint_0);
                break;

        }
    }
}
