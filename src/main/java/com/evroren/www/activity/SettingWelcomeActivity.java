/*
 * Plays a raw video resource on a SurfaceView and finishes the activity when playback completes.
 * The MediaPlayer lives only as long as the surface: surfaceCreated builds and starts a new
 * player, and surfaceDestroyed releases it and clears the field. Leaving the screen and coming
 * back therefore starts the video from the beginning.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.util.CalligraphyApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The About screen's welcome page: plays the welcome video once and goes back.
 */
public class SettingWelcomeActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	private MediaPlayer player;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_welcome_activity);
		CalligraphyApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.settingTitle)).setText(R.string.settingWelcomePage);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.swca_surfaceview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			// The android.resource URI names the clip by package and raw id. setDisplay must come
			// before prepare and start for the picture to show. Any failure is only printed, which
			// leaves an unstarted player that surfaceDestroyed still releases.
			player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.settingwelcome));
			player.setDisplay(holder);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The null check makes a second destroy, or a destroy after a failed creation, harmless.
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalligraphyApplication.getInstance().finishActivity(this);
	}
}
