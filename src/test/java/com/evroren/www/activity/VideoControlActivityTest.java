/*
 * Exercises the live camera screen end to end. Each test starts with the camera online and
 * connected, opens VideoControlActivity, and waits until the first battery report has filled the
 * battery text. Tests drive the screen by clicking views and idling the main looper, and feed
 * camera pushes in through BridgeService's callbacks. Results are checked in views, toasts,
 * started intents and the camera's album. The album is counted by asking the camera for its file
 * list and downloading the list it points at, so photo and recording tests compare counts taken
 * before and after.
 */
package com.evroren.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.evroren.www.Phone.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.dao.ResulutionActivityDao;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.FileUtil;
import com.evroren.www.widget.LiveTipsDialog;
import com.evroren.www.widget.ShortVideoView;
import com.evroren.www.widget.SpeedScrollView;
import com.evroren.www.widget.StationLiveShareDialog;
import com.jalnotro.ah264decode.util.ImageBuffer;
import com.jalnotro.ah264decode.varender.RenderSurfaceView;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import object.nvs.client.BridgeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class VideoControlActivityTest {
	private Application app;
	private BridgeService service;
	private String did;
	/**
	 * Reassigned when a test rebuilds the screen, so close() always destroys the current
	 * controller.
	 */
	private ActivityController<VideoControlActivity> controller;
	private VideoControlActivity activity;

	// The camera is found and connected as the guide screens do, then the screen opens
	@Before
	public void connectAndOpen() throws Exception {
		app = RuntimeEnvironment.getApplication();
		service = StandIns.start();
		StandIns.cameraOnline();
		did = NativeCaller.DID;

		controller = Robolectric.buildActivity(VideoControlActivity.class).setup();
		activity = controller.get();
		// A battery text ending in % shows the camera's status has arrived, so every test starts
		// from a connected screen.
		waitFor(() -> text(R.id.batteryDisplay).endsWith("%"));
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void livePictureReachesTheView() {
		ImageBuffer shown = shownPicture();
		assertTrue(shown.width > 0 && shown.height > 0);
	}

	@Test
	public void photoIsTakenIntoTheCameraAlbum() throws Exception {
		int before = albumSize();
		click(R.id.videoPicModeLayout);
		click(R.id.videoLocalSnappit);
		// Picture mode is chosen first so the snap button takes a photo, and one photo must add
		// exactly one album entry.
		assertEquals(before + 1, albumSize());
	}

	@Test
	public void recordingStartsAndStops() throws Exception {
		int before = albumSize();
		click(R.id.videoRecordModeLayout);
		click(R.id.videoLocalRecord);
		// Starting takes effect asynchronously, and the record button's icon turns into the stop
		// drawable once recording runs.
		waitFor(() -> icon(R.id.videoLocalRecord) == R.drawable.video_local_stop);
		click(R.id.videoLocalRecord);
		waitFor(() -> icon(R.id.videoLocalRecord) == R.drawable.video_local_record);
		assertEquals(before + 1, albumSize());
	}

	@Test
	public void albumAndSettingsEntriesOpenTheirScreens() {
		click(R.id.videoLocalAlbum);
		Intent album = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContentListImgsActivity.class.getName(), album.getComponent().getClassName());
		// The album opened from the live screen must not carry enter_tag 3; a missing extra reads
		// as 0 and passes.
		assertNotEquals(3, album.getIntExtra("enter_tag", 0));
		click(R.id.setting);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------- rules and error paths ----------------

	@Test
	public void batteryAndStorageFollowTheCameraPush() {
		// A total of 4096 minus 1024 used leaves 3072, which the screen shows as 3.0MB (3072 /
		// 1024). An electricity value of 20 must give the battery_0 icon.
		service.CallBackTransCMDString("cmd=1200;var electricity=20;var sd_total=4096;var sd_usage=1024;");
		waitFor(() -> text(R.id.batteryDisplay).equals("20%"));
		assertEquals(R.drawable.battery_0, icon(R.id.batteryDisplayIcon));
		assertEquals("3.0MB", text(R.id.memoryDisplay));
	}

	@Test
	public void refusedCommandIsToldAndChangesNothing() {
		// Both refusals carry response -1. The first must show videoControlFail and leave the snap
		// icon unchanged; the second must show liveStartFail.
		service.CallBackTransCMDString("cmd=1108;var response=-1;var recording_status=0;");
		waitFor(() -> activity.getString(R.string.videoControlFail).equals(lastToast()));
		assertEquals(R.drawable.video_local_snappit, icon(R.id.videoLocalSnappit));
		service.CallBackTransCMDString("cmd=1115;var response=-1;");
		waitFor(() -> activity.getString(R.string.liveStartFail).equals(lastToast()));
	}

	@Test
	public void lostCameraOpensTheReconnectScreen() {
		service.PPPPMsgNotify(did, 0, 8);
		// getNextStartedActivity removes the intent it returns, so each poll looks at the next
		// started screen until the reconnect screen with LAUCHERMODE set turns up.
		waitFor(() -> {
			Intent i = shadowOf(activity).getNextStartedActivity();
			return i != null && GuideNextConnectActivity.class.getName().equals(i.getComponent().getClassName())
					&& i.getBooleanExtra(CommonUtil.LAUCHERMODE, false);
		});
	}

	@Test
	public void tapOnTheTimeAxisBookmarksTheRecording() throws Exception {
		// Listening starts before recording so the bookmark reply cannot be missed, and next()
		// skips any other replies in the queue.
		BlockingQueue<String> replies = listen();
		click(R.id.videoRecordModeLayout);
		click(R.id.videoLocalRecord);
		waitFor(() -> icon(R.id.videoLocalRecord) == R.drawable.video_local_stop);
		View axis = activity.findViewById(R.id.videoRecordAxis);
		// A touch-down on the axis while recording is what sends the bookmark command.
		axis.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertNotNull("bookmark answered", next(replies, ConstantUtil.CMD_DEVIDE_BOOKMARK));
		click(R.id.videoLocalRecord);
		waitFor(() -> icon(R.id.videoLocalRecord) == R.drawable.video_local_record);
	}

	@Test
	public void slowVideoCancelledIsNotSaved() throws Exception {
		int before = albumSize();
		click(R.id.videoSlowModeLayout);
		click(R.id.videoLocalRecord);
		waitFor(() -> activity.findViewById(R.id.shortVideoCancel).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shortVideoView).getVisibility());
		click(R.id.shortVideoCancel);
		waitFor(() -> icon(R.id.videoLocalRecord) == R.drawable.video_local_record);
		// A cancelled slow video must show the unsaved toast and leave the album at its earlier
		// size.
		assertEquals(activity.getString(R.string.slowVideoUnSave), lastToast());
		assertEquals(before, albumSize());
	}

	@Test
	public void slowVideoStopsItselfAfterTenSecondsThoughTheScreenIsBusy() throws Exception {
		int before = albumSize();
		click(R.id.videoSlowModeLayout);
		click(R.id.videoLocalRecord);
		waitFor(() -> activity.findViewById(R.id.shortVideoCancel).getVisibility() == View.VISIBLE);
		ShortVideoView bar = (ShortVideoView) activity.findViewById(R.id.shortVideoView);
		// The bar ticks on its own. Once it reaches 95 the test blocks the main thread, so the
		// remaining ticks fall due while it is busy, and the recording must still stop and be
		// saved.
		assertTrue(new Phone().runUntil(12000, () -> bar.getCount() >= 95));
		Thread.sleep(700); // the main thread is busy over the 100th tick of the bar
		waitFor(() -> icon(R.id.videoLocalRecord) == R.drawable.video_local_record);
		assertEquals(before + 1, albumSize());
	}

	@Test
	public void intervalPhotosComeAnIntervalApartAndStopAfterTheirCount() throws Exception {
		int before = albumSize();
		activity.findViewById(R.id.videoLocalSnappit).performLongClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.popopTimeSix).performClick();
		popup.findViewById(R.id.popupSure).performClick(); // 6 s, 3 photos
		// The first photo is taken at confirm, so the count reads 1 at once. Each 6 s interval is
		// five one-second steps counting 5 down to 1, then a sixth step that takes the next photo.
		// After shots 1 and 2 the loop has run 12 s, the third photo is taken, and the count view
		// is hidden because all three are done.
		for (int shot = 1; shot <= 2; shot++) {
			assertEquals(String.valueOf(shot), text(R.id.videoPicCount));
			// The countdown drops by one each second
			for (int left = 5; left >= 1; left--) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				assertEquals(String.valueOf(left), text(R.id.videoTimeCounter));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.videoPicCount).getVisibility());
		assertEquals(before + 3, albumSize());
	}

	@Test
	public void delaySpeedIsKeptByTheCamera() {
		click(R.id.videoDelayModeLayout);
		SpeedScrollView speed = (SpeedScrollView) activity.findViewById(R.id.speedScroll);
		// The last of the five stops; the view places them by the screen width
		float x = 5 * (CommonUtil.getScreenWidth(activity) / 6 / 2 * 2);
		speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		speed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		assertEquals(600, speed.getCurrentSelect());
		// The screen is rebuilt from scratch, so getting 600 again shows that the speed came back
		// from the camera rather than from the old view.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(VideoControlActivity.class).setup();
		activity = controller.get();
		SpeedScrollView again = (SpeedScrollView) activity.findViewById(R.id.speedScroll);
		waitFor(() -> again.getCurrentSelect() == 600);
		// The knob's label is the speed's too
		final String[] label = new String[1];
		// A Canvas that records only drawText keeps whatever text the view draws last, and the
		// test expects that to be 20s.
		again.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				label[0] = text;
			}
		});
		assertEquals("20s", label[0]);
	}

	@Test
	public void liveStartsAndStops() {
		click(R.id.videoLiveModeLayout);
		click(R.id.videoLocalRecord);
		waitFor(() -> activity.findViewById(R.id.stationLiveShare).getVisibility() == View.VISIBLE);
		// The live timer reads 00:00 once the share button shows that the live has started.
		assertEquals("00:00", text(R.id.videoLiveTime));
		click(R.id.videoLocalRecord);
		waitFor(() -> activity.findViewById(R.id.stationLiveShare).getVisibility() != View.VISIBLE);
	}

	@Test
	public void liveIsSharedWithAPictureOfTheView() {
		// Mounted external storage and the created paths let the share write its thumbnail file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonUtil.createFilePath();
		click(R.id.videoLiveModeLayout);
		click(R.id.videoLocalRecord);
		waitFor(() -> activity.findViewById(R.id.stationLiveShare).getVisibility() == View.VISIBLE);
		shownPicture(); // the camera's first frame comes up to 200 ms after the screen opens
		click(R.id.stationLiveShare);
		StationLiveShareDialog share = (StationLiveShareDialog) ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.findViewById(R.id.stationShareSend).performClick();
		// The thumbnail must already be on disk when the send is clicked, before the platform
		// answers.
		assertTrue(new File(FileUtil.getLiveShareThumbnail()).isFile());
		// The default platform is QZone, which answers through the QQ SDK: the user finishes the share in QQ
		waitFor(() -> activity.getString(R.string.shareSuccess).equals(lastToast()));
		assertFalse(share.isShowing());
		click(R.id.videoLocalRecord);
		waitFor(() -> activity.findViewById(R.id.stationLiveShare).getVisibility() != View.VISIBLE);
	}

	@Test
	public void liveOnTheCameraHotspotOffersToConnectTheCamera() {
		Phone.join(Phone.HOTSPOT);
		click(R.id.videoLiveModeLayout);
		click(R.id.videoLocalRecord);
		// On the camera's hotspot, starting a live shows LiveTipsDialog. Its connect button opens
		// SettingConnectActivity, and the share button stays hidden because no live began.
		LiveTipsDialog tips = (LiveTipsDialog) ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		tips.findViewById(R.id.doh_conn_btn).performClick();
		assertEquals(SettingConnectActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.stationLiveShare).getVisibility());
	}

	// ---------------- helpers ----------------

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted to the main looper, so callers can check results
		// at once. Work done off the main thread still needs waitFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// Returns the resource id the image's drawable was created from, so icons can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// The picture the view shows, once the camera's frames reach it
	private ImageBuffer shownPicture() {
		RenderSurfaceView view = (RenderSurfaceView) activity.findViewById(R.id.vedioview_standard);
		final AtomicReference<ImageBuffer> shown = new AtomicReference<ImageBuffer>();
		waitFor(() -> {
			// Polls the view's decoded-frame queue until it hands over a buffer, and that buffer
			// is the one returned.
			view.pollDecodedFrame((buffer, config) -> shown.set(buffer));
			return shown.get() != null;
		});
		return shown.get();
	}

	private String lastToast() {
		// Returns null until a toast has been shown; otherwise returns the text of the latest
		// toast's message view.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	// The camera's replies, as BridgeService hands them to a registered screen
	private BlockingQueue<String> listen() {
		final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		// Only callBackFileLists replies are queued; status notifications are ignored.
		service.setResulution(new ResulutionActivityDao() {
			@Override
			public void callBackFileLists(String ret) {
				replies.add(ret);
			}

			@Override
			public void setPPPPMsgNotifyData(String did, int msgType, int param) {
			}
		});
		return replies;
	}

	private static String next(BlockingQueue<String> replies, String cmd) throws InterruptedException {
		// Waits up to 5 s for each reply and drops those for other commands, so it returns null
		// only after 5 s pass with no reply at all.
		for (String r; (r = replies.poll(5, TimeUnit.SECONDS)) != null;) {
			if (r.startsWith("cmd=" + cmd + ";")) {
				return r;
			}
		}
		return null;
	}

	// The camera's album: the file list its 1001 reply points at
	private int albumSize() throws Exception {
		BlockingQueue<String> replies = listen();
		CommonUtil.sendCommand(did, ConstantUtil.CMD_FILE_LISTS);
		String ret = next(replies, ConstantUtil.CMD_FILE_LISTS);
		// The listener is removed once the reply is in, so the discarded queue stops collecting
		// replies.
		service.setResulution(null);
		// The reply's json field is itself a JSON string whose url names the file list, and the
		// length of the downloaded list's file_list array is the album size.
		String url = new JSONObject(new JSONObject(CommonUtil.StringToJsonData(ret)).getString("json")).getString("url");
		byte[] body = new URL(CommonUtil.composeUriWithValidate(url)).openStream().readAllBytes();
		return new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("file_list").length();
	}

	@Test
	public void anH264FrameIsTakenByTheLiveView() {
		byte[] nal = { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1e };
		// The test passes as long as setVideoData takes the frame without throwing; nothing else
		// is checked.
		activity.setVideoData(did, nal, 1, nal.length, 640, 360, 0, (short) 0, 1, 1);
	}

}
