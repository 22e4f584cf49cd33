/*
 * Opens each row of SettingAboutActivity through openRow, which taps the row, checks which screen
 * the tap started and builds that screen from the same intent. Each test then checks the opened
 * screen's title and content. The welcome video must start once its surface exists, and the
 * function introduction must hold four pictures. The website view must load HttpUtil.pointed of
 * SHARE_TITLE_CLICK_URL_DF and hide its loading view when the page finishes.
 */
package com.evroren.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.share.ShareConstant;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

	/**
	 * Filled by the create listener registered in welcomeRowPlaysTheWelcomeVideo; the other tests
	 * leave it null.
	 */
	private MediaPlayer player;

	/** Taps the About row and opens the screen it starts. */
	private <T extends Activity> T openRow(int rowId, Class<T> screen) {
		SettingAboutActivity about = Robolectric.setupActivity(SettingAboutActivity.class);
		about.findViewById(rowId).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.settingTitle)).getText().toString();
	}

	@Test
	public void welcomeRowPlaysTheWelcomeVideo() {
		// The raw resource is addressed through an android.resource URI, and the 3000 ms media
		// info is registered under that same URI so the shadow player can prepare it.
		Uri video = Uri.parse("android.resource://com.evroren.www/" + R.raw.settingwelcome);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), video),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The listener must be set before openRow builds the screen; otherwise the player created
		// there would not be captured.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = mp;
			}
		});
		SettingWelcomeActivity welcome = openRow(R.id.saa_welcomepage_rela, SettingWelcomeActivity.class);

		SurfaceView surface = (SurfaceView) welcome.findViewById(R.id.swca_surfaceview);
		// The fake surface holder does not report a surface by itself, so every callback the
		// screen registered is called with surfaceCreated before the player state is checked.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}

		assertEquals(welcome.getString(R.string.settingWelcomePage), title(welcome));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void functionIntroductionRowShowsItsFourPictures() {
		SettingFunctionIntroductionActivity intro = openRow(R.id.saa_function_introduction_rela,
				SettingFunctionIntroductionActivity.class);

		assertEquals(intro.getString(R.string.settingFunctionIntroduction), title(intro));
		for (int id : new int[] { R.id.sfia_igview, R.id.sfia_igview2, R.id.sfia_igview3, R.id.sfia_igview4 }) {
			assertNotNull(((ImageView) intro.findViewById(id)).getDrawable());
		}
	}

	@Test
	public void websiteRowLoadsTheVendorsSite() throws Exception {
		StandIns.start();
		SettingWebActivity web = openRow(R.id.saa_website_tv, SettingWebActivity.class);
		WebView webView = (WebView) web.findViewById(R.id.swa_webview);

		assertEquals(web.getString(R.string.settingWebsite), title(web));
		assertEquals(HttpUtil.pointed(ShareConstant.SHARE_TITLE_CLICK_URL_DF), shadowOf(webView).getLastLoadedUrl());
		// The loading view stays visible until the WebViewClient reports onPageFinished, which the
		// test calls by hand with the last loaded URL.
		assertEquals(View.VISIBLE, web.findViewById(R.id.swa_gifview).getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, web.findViewById(R.id.swa_gifview).getVisibility());
	}
}
