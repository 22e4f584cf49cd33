/*
 * Checks sign-in and sign-out on SettingActivity. Refused QQ and WeChat sign-ins must close the
 * login dialog and leave no current account, no saved QQ token and no valid account for either id.
 * An account placed in AccountEntity.CURRENT_ACCOUNT with a saved QQ token must appear on
 * SettingAccountActivity and be removed by logout.
 */
package com.evroren.www.activity;

import static com.evroren.www.activity.SettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.AccountEntity;
import com.evroren.www.util.AccountValidateUtil;
import com.evroren.www.util.SharePreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest {

	@Test
	public void refusedSignInLeavesTheLoginAndStoresNothing() throws Exception {
		StandIns.start();
		// CURRENT_ACCOUNT is static, so it is cleared first; a value left by another test would
		// make the screen show the user info instead of the login row.
		AccountEntity.CURRENT_ACCOUNT = null;
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();

		for (int button : new int[] { R.id.dl_qq_btn, R.id.dl_wechat_btn }) {
			// The login dialog is reopened for each button, because the refused attempt closes it.
			s.findViewById(R.id.as_login_linear).performClick();
			Dialog login = ShadowDialog.getLatestDialog();
			login.findViewById(button).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(login.isShowing());
			assertEquals(View.VISIBLE, s.findViewById(R.id.as_login_linear).getVisibility());
			assertEquals(View.GONE, s.findViewById(R.id.as_userinfo_rela).getVisibility());
		}
		assertNull(AccountEntity.CURRENT_ACCOUNT);
		assertNull(SharePreferencesUtil.appQQAccountAuthorOperate(s, SharePreferencesUtil.SP_SELECT_OPERATE));
		assertFalse(AccountValidateUtil.INSTANCE.isValid(s, 1002));
		assertFalse(AccountValidateUtil.INSTANCE.isValid(s, 1003));
		c.pause().stop().destroy();
	}

	@Test
	public void accountScreenShowsTheAccountAndLogoutForgetsIt() throws Exception {
		StandIns.start();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity s = c.get();
		// an account as a sign-in would leave it (sign-in itself is refused here)
		AccountEntity account = new AccountEntity();
		account.aNickname = "Lin";
		account.aType = AccountEntity.ACCOUNT_VIP_100;
		AccountEntity.CURRENT_ACCOUNT = account;
		// The last value is the current time plus 3600000 ms, which puts it one hour ahead.
		SharePreferencesUtil.appQQAccountAuthorOperate(s, SharePreferencesUtil.SP_SAVE_OPERATE, "openid", "token",
				String.valueOf(System.currentTimeMillis() + 3600000));

		s.findViewById(R.id.as_userinfo_rela).performClick();
		ActivityController<SettingAccountActivity> screen = Robolectric
				.buildActivity(SettingAccountActivity.class, shadowOf(s).getNextStartedActivity()).setup();
		assertEquals("Lin", text(screen.get(), R.id.asa_uname_tv));
		// The expected type text comes from AccountEntity.getAccountType for ACCOUNT_VIP_100, so
		// the check holds in any language.
		assertEquals(AccountEntity.getAccountType(s, AccountEntity.ACCOUNT_VIP_100),
				text(screen.get(), R.id.asa_utype_tv));
		screen.pause().stop().destroy();

		// Logout asks for confirmation first. Only after doc_sure_linear is tapped must the
		// account and the saved token be gone and the login row be back.
		s.findViewById(R.id.as_logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		assertNull(AccountEntity.CURRENT_ACCOUNT);
		assertNull(SharePreferencesUtil.appQQAccountAuthorOperate(s, SharePreferencesUtil.SP_SELECT_OPERATE));
		assertEquals(View.VISIBLE, s.findViewById(R.id.as_login_linear).getVisibility());
		c.pause().stop().destroy();
	}
}
