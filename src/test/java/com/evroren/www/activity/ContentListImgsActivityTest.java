/*
 * Drives ContentListImgsActivity under Robolectric against the camera reached through
 * NativeCaller's HTTP base URL and through the BridgeService returned by StandIns.start(),
 * checking the camera album, the phone album, deletes, saves to the phone, shares and the task
 * rows. Each test opens the activity with open(), which stores the controller that tearDown()
 * later destroys, and then works the screen through small helpers that tap grid cells, click views
 * and pick popup targets. Because the camera work runs off the main thread, tests poll with
 * waitFor() and idle() the main looper between steps. Task rows live in the database and in
 * GlobalVariableUtil's static lists, so both are emptied before and after every test.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evroren.upload.UploadConfig;
import com.evroren.www.Phone;
import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.entity.TaskInfo;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.GlobalVariableUtil;
import com.evroren.www.widget.CircleProgressBarView;
import com.evroren.www.widget.NetwordPopupWindow;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import object.nvs.client.BridgeService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class ContentListImgsActivityTest {
	/**
	 * Device id passed with every command this test sends, the same one the activity talks to.
	 */
	private static final String DID = NativeCaller.DID;

	/**
	 * Holds the phone-side files and snapshots that phoneFile() writes; JUnit removes it after
	 * each test.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private Application app;
	private BridgeService service;
	private DatabaseUtil db;
	/**
	 * Null until a test calls open(); tearDown() only runs the lifecycle down when it is set.
	 */
	private ActivityController<ContentListImgsActivity> controller;
	private ContentListImgsActivity a;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Marks external storage as mounted for the activity's file work during the test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = StandIns.start();
		db = DatabaseUtil.getInstance(app);
		// Runs before the camera is brought online, so leftovers from an earlier test never reach
		// the new screen.
		clearTasksAndPhoneFiles();
		// As at the app's start: the camera's Wi-Fi mode (1002) not read yet
		GlobalVariableUtil.wifiInfoEntity.setWifi_mode(null);
		// Called last, after storage, service and database are ready.
		StandIns.cameraOnline();
	}

	@After
	public void tearDown() {
		// Tests such as the slot-number check never open the activity, so there is nothing to
		// destroy.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		clearTasksAndPhoneFiles();
	}

	/** The database outlives a test in this JVM: tasks and the phone album start empty. */
	private void clearTasksAndPhoneFiles() {
		db.open();
		// Task numbers only run from 1 to 3 (see caculateTaskNum), so these three deletes clear
		// every task row and its file rows.
		for (int n = 1; n <= 3; n++) {
			db.deleteTaskWithNum(n);
			db.deleteDownFileWithNum(n);
		}
		// Phone-album rows are keyed by their downUrl column, so each one is read first and then
		// deleted by that value.
		Cursor c = db.queryLocalFile();
		while (c.moveToNext()) {
			db.deleteLocalFileWithUrl(c.getString(c.getColumnIndex("downUrl")));
		}
		c.close();
		db.close();
		// These lists are static and outlive the activity, so they are cleared along with the
		// database.
		GlobalVariableUtil.taskList.clear();
		GlobalVariableUtil.downList.clear();
	}

	private static void idle() {
		// Runs main-looper work due within the next 10 ms, letting posted UI updates land before
		// the next assertion.
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
	}

	/** The camera's file list as its HTTP server gives it. */
	private static JSONArray cameraFiles() {
		// Same list request the app makes, with the admin login in the query; the file_list array
		// is returned as is.
		try (InputStream in = new URL(NativeCaller.baseUrl() + "/file_list?loginuse=admin&loginpas=").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("file_list");
		} catch (Exception e) {
			// A camera that can't be reached fails the test here rather than giving an empty list.
			throw new AssertionError(e);
		}
	}

	private static List<String> cameraNames() {
		JSONArray files = cameraFiles();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < files.length(); i++) {
			names.add(files.optJSONObject(i).optString("file_name"));
		}
		return names;
	}

	/** Takes photos with the camera, as the live screen does, until it holds at least n. */
	private static void ensurePhotos(int n) {
		// Each pass reads the list again, since videos also count toward its size but only .jpg
		// names count toward n.
		while (true) {
			List<String> names = cameraNames();
			if (names.stream().filter(s -> s.endsWith(".jpg")).count() >= n) {
				return;
			}
			CommonUtil.sendCommand(DID, "1108", "mode", "0", "action", "4");
			// Waits for the list to grow by any entry, then loops to count photos again.
			waitFor(() -> cameraNames().size() > names.size());
		}
	}

	/** A phone file with its snapshot and its locallist row, as a finished download leaves them. */
	private File phoneFile(String name) throws Exception {
		File file = new File(dir.getRoot(), name);
		// The snapshot is always a real JPEG so the grid can decode it; the file itself is an
		// image only for .jpg and an empty file otherwise.
		File snap = new File(dir.getRoot(), CommonUtil.convertSnapName(name));
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", snap);
		if (name.endsWith(".jpg")) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} else {
			new FileOutputStream(file).close();
		}
		db.open();
		// The row holds the file and snapshot paths; without it the phone album would not list the
		// file.
		db.createLocal(name, "00:05", name, file.getPath(), snap.getPath());
		db.close();
		return file;
	}

	/** As the app starts it: with no entry tag from the live screen, with 3 from the connect guide. */
	private void open(Integer enterTag) {
		Intent intent = new Intent(app, ContentListImgsActivity.class);
		if (enterTag != null) {
			intent.putExtra(GuideNextConnectActivity.ENTER, enterTag);
		}
		// setup() takes the activity through create, start and resume, and idle() then lets its
		// first posted work run.
		controller = Robolectric.buildActivity(ContentListImgsActivity.class, intent).setup();
		a = controller.get();
		idle();
	}

	/** The camera album as VideoControlActivity opens it, once the list has come. */
	private void openCameraAlbum() {
		// The count is read before opening, so the wait ends once the grid shows exactly what the
		// camera lists.
		int count = cameraFiles().length();
		open(null);
		waitFor(() -> grid().getAdapter().getCount() == count);
	}

	private GridView grid() {
		return (GridView) a.findViewById(R.id.id_gridview);
	}

	private PicEntity item(int position) {
		return (PicEntity) grid().getAdapter().getItem(position);
	}

	private View cell(int position) {
		// Grid children exist only for visible cells, so the position is made relative to the
		// first visible one; an off-screen position gives null.
		return grid().getChildAt(position - grid().getFirstVisiblePosition());
	}

	/** Position of the nth file of the type ("jpg", "mp4") in the grid. */
	private int positionOf(String type, int nth) {
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			// nth is only decremented when the type matches, since && stops first; for nth 1 the
			// first match leaves it at 0 and the second match returns.
			if (item(i).getFileType().equals(type) && nth-- == 0) {
				return i;
			}
		}
		throw new AssertionError("no " + type);
	}

	private void tap(int position) {
		// Goes through the grid's item-click path with the position used as the id as well.
		grid().performItemClick(cell(position), position, position);
		idle();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private View popup(int id) {
		// Reads the view from the most recent popup window the application has shown.
		return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void confirm() {
		// Presses the confirm button of the most recent dialog, such as the delete question.
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		idle();
	}

	/** Select mode, the files tapped, then the share button and a target of its popup. */
	private void share(int target, int... positions) {
		click(R.id.contentSelect);
		for (int p : positions) {
			tap(p);
		}
		click(R.id.contentBottonShare);
		// The popup is the one the share button just opened, so the share button must be clicked
		// first.
		popup(target).performClick();
		idle();
	}

	private ListView tasks() {
		return (ListView) a.findViewById(R.id.contentDownloadLayout);
	}

	private String rowStatus(int row) {
		View v = tasks().getChildAt(row);
		// Gives null when the list has no child at that row yet, so waitFor() can poll before the
		// row is drawn.
		return v == null ? null : ((TextView) v.findViewById(R.id.taskItemStatus)).getText().toString();
	}

	private void tapRowButton(int row) {
		tasks().getChildAt(row).findViewById(R.id.taskItemDel).performClick();
		idle();
	}

	/** A finger dragged across the row to the right. */
	private void swipe(int row) {
		ListView list = tasks();
		View v = list.getChildAt(row);
		// Starts 5 px from the left and ends at 80% of the list's width; at 480 px wide that is x1
		// = 384, moved in five steps of 75.8 px.
		float y = v.getTop() + v.getHeight() / 2f, x0 = 5, x1 = list.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Each move is 10 ms apart, and the up event follows at 60 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
		// A longer idle than idle() gives the row's removal time to run.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** Where a save to the phone puts a file, cleared of earlier runs. */
	private static File savePath(String name) {
		File f = new File(ConstantUtil.downloadUrl + name);
		// Removes a saved copy and its .tmp part file, so saved.exists() can only turn true
		// through the save under test.
		f.delete();
		new File(f.getPath() + ".tmp").delete();
		return f;
	}

	/** Two camera photos shared to email: their small copies are saved and the task waits to upload. */
	private String[] waitingShareTask() {
		ensurePhotos(2);
		openCameraAlbum();
		// Takes the first two photos in grid order, skipping any videos before them.
		int p1 = positionOf("jpg", 0), p2 = positionOf("jpg", 1);
		String[] names = { item(p1).getFileName(), item(p2).getFileName() };
		savePath(names[0]);
		savePath(names[1]);
		share(R.id.iv_share_email, p1, p2);
		// The row reaches shareWaiting (status 2) only after both small copies are saved.
		waitFor(() -> a.getString(R.string.shareWaiting).equals(rowStatus(0)));
		return names;
	}

	/** The tasklist row's status and share URL, or null without a row. */
	private String[] taskRow(int taskNum) {
		db.open();
		Cursor c = db.queryTaskNum(taskNum);
		// Gives null when no row has that number, which is how tests check that a task went away.
		String[] row = c.moveToNext() ? new String[] { c.getString(c.getColumnIndex("taskStatus")),
				c.getString(c.getColumnIndex("taskShareUrl")) } : null;
		c.close();
		db.close();
		return row;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean toasted(int string) {
		// Matches a custom toast whose R.id.message view holds the given string's text.
		return ShadowToast.showedCustomToast(a.getString(string), R.id.message);
	}

	/** The success tip: a tick with no words. */
	private boolean successTip() {
		// Same toast layout, but with empty text.
		return ShadowToast.showedCustomToast("", R.id.message);
	}

	@Test
	public void cameraAlbumShowsTheCamerasFilesAndReloadsWhenOneIsAdded() throws Exception {
		openCameraAlbum();

		// Waits until the first cell's image is a decoded bitmap, so its thumbnail has loaded.
		waitFor(() -> ((ImageView) cell(0).findViewById(R.id.itemVideoPic)).getDrawable() instanceof BitmapDrawable);
		int video = positionOf("mp4", 0);
		// The first video may lie off-screen, in which case its time label is not checked.
		if (cell(video) != null) {
			TextView time = (TextView) cell(video).findViewById(R.id.itemVideoTime);
			// The grid keeps the camera's order, so the same index finds the video in the JSON
			// list; 75 seconds gives 01:15.
			int seconds = cameraFiles().getJSONObject(video).getInt("duration");
			assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), time.getText().toString());
			assertEquals(View.VISIBLE, time.getVisibility());
		}

		// A photo taken from the live screen: the camera pushes 1203 and the album reloads
		int count = grid().getAdapter().getCount();
		// Sends the photo command that ensurePhotos() uses, without reopening the album.
		CommonUtil.sendCommand(DID, "1108", "mode", "0", "action", "4");
		waitFor(() -> grid().getAdapter().getCount() == count + 1);
		// The new photo heads both the camera's list and the grid.
		assertEquals(cameraNames().get(0), item(0).getFileName());
	}

	@Test
	public void popupSwitchesBetweenTheCameraAndThePhoneAlbum() throws Exception {
		// A photo and a video, so the phone album has two rows to show.
		phoneFile("p1.jpg");
		phoneFile("p2.mp4");
		openCameraAlbum();
		int cameraCount = grid().getAdapter().getCount();

		click(R.id.contentPopupWindowLayout);
		popup(R.id.contentDownPhoneLayout).performClick();
		idle();
		assertEquals(a.getString(R.string.contentPhoneAlbum), text(R.id.contentPopupWindow));
		// Only the two locallist rows show, not the camera's files.
		assertEquals(2, grid().getAdapter().getCount());
		waitFor(() -> ((ImageView) cell(0).findViewById(R.id.itemVideoPic)).getDrawable() instanceof BitmapDrawable);

		click(R.id.contentPopupWindowLayout);
		popup(R.id.contentDownEvrorenLayout).performClick();
		// Switching back reloads from the camera, so this waits for the original count.
		waitFor(() -> grid().getAdapter().getCount() == cameraCount);
		assertEquals(a.getString(R.string.contentEvrorenAlbum), text(R.id.contentPopupWindow));
	}

	@Test
	public void phoneAlbumEntryShowsOnlyThePhonesFiles() throws Exception {
		// Written before the move, so its row points at a path that no longer exists when the
		// album opens.
		phoneFile("p1.jpg");
		// Moved away since it was saved: its row goes
		new File(dir.getRoot(), "p1.jpg").renameTo(new File(dir.getRoot(), "moved.jpg"));
		phoneFile("p2.jpg");
		// Entry tag from the connect guide opens straight on the phone album.
		open(GuideNextConnectActivity.FILTERDOWNLOAD);

		assertEquals(a.getString(R.string.contentPhoneAlbum), text(R.id.contentPopupWindow));
		assertEquals(1, grid().getAdapter().getCount());
		assertEquals("p2.jpg", item(0).getFileName());
		// From this entry there is no album choice: the arrow is hidden and tapping the title
		// opens no popup.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.rollArrow).getVisibility());
		click(R.id.contentPopupWindowLayout);
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void deletesSelectedFilesFromTheCamera() {
		ensurePhotos(2);
		openCameraAlbum();
		// Two photos are deleted so that a multi-file delete is covered.
		int p1 = positionOf("jpg", 0), p2 = positionOf("jpg", 1);
		String n1 = item(p1).getFileName(), n2 = item(p2).getFileName();
		int count = grid().getAdapter().getCount();

		click(R.id.contentSelect);
		tap(p1);
		tap(p2);
		// The bottom bar with delete and share shows once files are selected.
		assertEquals(View.VISIBLE, a.findViewById(R.id.contentBottom).getVisibility());
		click(R.id.contentBottonDel);
		confirm();

		waitFor(() -> grid().getAdapter().getCount() == count - 2);
		assertFalse(cameraNames().contains(n1));
		assertFalse(cameraNames().contains(n2));
		// The bottom bar hides again once the delete has finished.
		waitFor(() -> a.findViewById(R.id.contentBottom).getVisibility() == View.GONE);
	}

	@Test
	public void deletesSelectedPhoneFilesFromDiskAndTheirRows() throws Exception {
		File f1 = phoneFile("p1.jpg");
		phoneFile("p2.jpg");
		open(GuideNextConnectActivity.FILTERDOWNLOAD);
		// The order of the two phone files is not fixed, so the row holding p1.jpg is found first.
		int p = item(0).getFileName().equals("p1.jpg") ? 0 : 1;

		click(R.id.contentSelect);
		tap(p);
		click(R.id.contentBottonDel);
		confirm();

		assertFalse(f1.exists());
		// The snapshot's name is derived by convertSnapName, which gives p1_snap.jpg here.
		assertFalse(new File(dir.getRoot(), "p1_snap.jpg").exists());
		db.open();
		// Both the row for the deleted path and the total are checked, so only p1's row went.
		assertEquals(0, db.queryLocalFile(f1.getPath()).getCount());
		assertEquals(1, db.queryLocalFile().getCount());
		db.close();
		assertEquals(1, grid().getAdapter().getCount());
		assertEquals("p2.jpg", item(0).getFileName());
	}

	@Test
	public void savesACameraPhotoToThePhone() {
		ensurePhotos(1);
		openCameraAlbum();
		int p = positionOf("jpg", 0);
		File saved = savePath(item(p).getFileName());

		// Saving to the phone runs as a task; it finishes by leaving the file saved and its row
		// gone.
		share(R.id.iv_share_phones, p);

		waitFor(() -> saved.exists() && tasks().getAdapter().getCount() == 0);
		CircleProgressBarView bar = (CircleProgressBarView) cell(p).findViewById(R.id.circleProgressBar);
		// Once done the cell's progress bar is full, with max and progress both equal to the saved
		// size in bytes.
		assertEquals(saved.length(), bar.getMax());
		assertEquals(saved.length(), bar.getProgress());
		assertEquals(View.GONE, cell(p).findViewById(R.id.itemVideoDownStatus).getVisibility());
		db.open();
		assertEquals(1, db.queryLocalFile(saved.getPath()).getCount());
		db.close();
		// A finished save leaves no tasklist row behind.
		assertNull(taskRow(1));
	}

	@Test
	public void aFailedSaveIsRetriedFromItsRow() {
		ensurePhotos(1);
		openCameraAlbum();
		int p = positionOf("jpg", 0);
		File saved = savePath(item(p).getFileName());
		// The phone cannot write the part file: a folder stands in its way
		File blocker = new File(saved.getPath() + ".tmp");
		// A directory at the .tmp path makes the save fail where it writes its part file.
		blocker.mkdirs();

		share(R.id.iv_share_phones, p);
		waitFor(() -> a.getString(R.string.downloadFail).equals(rowStatus(0)));
		// Status 1 is the value taskRowsShowTheirStatus pairs with downloadFail.
		assertEquals("1", taskRow(1)[0]);

		blocker.delete();
		// On a failed row the row button retries the save, and this time it succeeds and the row
		// goes.
		tapRowButton(0);
		waitFor(() -> saved.exists() && tasks().getAdapter().getCount() == 0);
	}

	@Test
	public void aSaveUnderWayIsCancelledFromItsRow() throws Exception {
		ensurePhotos(1);
		openCameraAlbum();
		int p = positionOf("jpg", 0);
		File saved = savePath(item(p).getFileName());

		// The camera's server answers one request at a time: one that never ends keeps the save waiting
		URL camera = new URL(NativeCaller.baseUrl());
		try (Socket busy = new Socket(camera.getHost(), camera.getPort())) {
			OutputStream out = busy.getOutputStream();
			// The request line is never finished, so the server stays on this connection.
			out.write("GET /file_list".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			// Gives the server time to take the busy connection before the save asks for the file.
			Thread.sleep(100);

			share(R.id.iv_share_phones, p);
			waitFor(() -> a.getString(R.string.downloading).equals(rowStatus(0)));
			tapRowButton(0);
			// The cancel removes the row at once, before the busy socket is closed.
			assertEquals(0, tasks().getAdapter().getCount());
		}
		// Closing the socket frees the server; this wait and idle let any late save work end
		// before the checks.
		Thread.sleep(200);
		idle();

		assertFalse(saved.exists());
		assertNull(taskRow(1));
		assertEquals(View.GONE, cell(p).findViewById(R.id.itemVideoDownStatus).getVisibility());
	}

	@Test
	public void swipingATaskRowRemovesOnlyThatTask() {
		// Row 0 is now the waiting share, task 1.
		waitingShareTask();
		int v = positionOf("mp4", 0);
		// The video's save is blocked the same way as in the retry test, so its row stops at
		// downloadFail as task 2.
		File blocker = new File(savePath(item(v).getFileName()).getPath() + ".tmp");
		blocker.mkdirs();
		share(R.id.iv_share_phones, v);
		waitFor(() -> a.getString(R.string.downloadFail).equals(rowStatus(1)));

		swipe(0);
		// Only the swiped row goes: the failed save moves up to row 0 and keeps task number 2.
		waitFor(() -> tasks().getAdapter().getCount() == 1);
		assertEquals(a.getString(R.string.downloadFail), rowStatus(0));
		assertNull(taskRow(1));
		assertEquals("1", taskRow(2)[0]);
		// The video's save is still pending, so select mode does not take it
		click(R.id.contentSelect);
		tap(v);
		// A file with a save still pending can't be selected; tapping it shows a notice and leaves
		// it unselected.
		assertTrue(toasted(R.string.downloadNoOperation));
		assertFalse(item(v).isSelect());
	}

	@Test
	public void sharesACameraPhotoToAPlatform() {
		ensurePhotos(1);
		openCameraAlbum();
		int p = positionOf("jpg", 0);
		File saved = savePath(item(p).getFileName());

		// A photo shared to this platform is saved to the phone first, at the same path as a plain
		// save.
		share(R.id.iv_share_sina_micro_blog, p);

		// The user finishes the share in the platform's app
		waitFor(this::successTip);
		assertTrue(saved.exists());
	}

	@Test
	public void onTheCamerasHotspotAWaitingShareIsUploadedOverMobileData() throws Exception {
		String[] names = waitingShareTask();
		// Status 2 is shareWaiting.
		assertEquals("2", taskRow(1)[0]);
		// The phone is on the camera's hotspot; the upload's sign has come from the server
		Phone.inRange();
		Phone.join(Phone.HOTSPOT);
		// The upload can't start until UploadConfig.SIGN has been set.
		waitFor(() -> UploadConfig.SIGN != null);

		tapRowButton(0);
		PopupWindow choice = shadowOf(app).getLatestPopupWindow();
		assertTrue(choice instanceof NetwordPopupWindow);
		// Picks mobile data from the network choice that opens for a waiting share on the hotspot.
		choice.getContentView().findViewById(R.id.share3G).performClick();

		waitFor(() -> "3".equals(taskRow(1)[0]));
		// After the upload, taskShareUrl holds each file's URL in the order shared, joined by
		// commas.
		assertEquals("http://files.storage.example/bucket/live/" + names[0] + ",http://files.storage.example/bucket/live/"
				+ names[1], taskRow(1)[1]);
		waitFor(() -> a.getString(R.string.shareUploadSuc).equals(rowStatus(0)));
		// Uploading over mobile data leaves the phone's Wi-Fi turned off.
		assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		assertTrue(new File(app.getFilesDir(), "cloud/live/" + names[0]).exists());

		// The album opened again later: the uploaded task is shared over mobile data, then goes
		controller.pause().stop().destroy();
		// The task comes back from the database with its uploaded status, and the row button now
		// shares the link, then deletes the task.
		open(null);
		waitFor(() -> a.getString(R.string.shareUploadSuc).equals(rowStatus(0)));
		tapRowButton(0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share3G).performClick();
		waitFor(() -> taskRow(1) == null);
	}

	@Test
	public void choosingWifiUploadsOnceBackFromTheWifiSettings() throws Exception {
		waitingShareTask();
		Phone.inRange();
		Phone.join(Phone.HOTSPOT);
		waitFor(() -> UploadConfig.SIGN != null);

		tapRowButton(0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shareWifi).performClick();
		// Choosing Wi-Fi opens the system Wi-Fi settings and waits for their result.
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, settings.getAction());
		// In the settings the user joins the home network, then comes back
		controller.pause().stop();
		Phone.join(Phone.HOME);
		// The lifecycle follows a return from another screen: restart, then the result, then
		// resume, which is when the upload starts.
		controller.restart();
		shadowOf(a).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
		controller.resume();

		waitFor(() -> "3".equals(taskRow(1)[0]));
		// The album is showing the phone album once the upload is done.
		assertEquals(a.getString(R.string.contentPhoneAlbum), text(R.id.contentPopupWindow));
	}

	@Test
	public void aVideoSharedToTwoPlatformsIsUploadedThenItsLinkIsSharedAndItsTasksGo() {
		openCameraAlbum();
		int v = positionOf("mp4", 0);
		// A video is uploaded as its small copy, whose name comes from convertMp4FileName.
		String small = CommonUtil.convertMp4FileName(item(v).getFileName());
		savePath(small);
		share(R.id.iv_share_twitter, v);
		waitFor(() -> a.getString(R.string.shareWaiting).equals(rowStatus(0)));
		// The same video shared again makes a second task, shown in row 1.
		share(R.id.iv_share_sina_micro_blog, v);
		waitFor(() -> a.getString(R.string.shareWaiting).equals(rowStatus(1)));
		waitFor(() -> UploadConfig.SIGN != null);

		for (int task = 1; task <= 2; task++) {
			int n = task;
			// Row 0 is always the lowest task still present, because each finished task is removed
			// before the next pass.
			tapRowButton(0);
			waitFor(() -> "3".equals(taskRow(n)[0]));
			// For a video the share URL is a player page that takes the small copy's name, not a
			// list of file URLs.
			assertEquals("http://share.app.example/video-h5.jsp?url=" + small, taskRow(n)[1]);
			waitFor(() -> a.getString(R.string.shareUploadSuc).equals(rowStatus(0)));

			// The user finishes the share in the platform's app: the task and its files' rows go
			tapRowButton(0);
			waitFor(() -> taskRow(n) == null);
			// The first pass leaves 1 row and the second leaves none.
			assertEquals(2 - n, tasks().getAdapter().getCount());
			db.open();
			Cursor files = db.queryDownFileWithNum(n);
			assertEquals(0, files.getCount());
			files.close();
			db.close();
		}
		// Weibo's share ends with the success tip
		waitFor(this::successTip);
	}

	/** A file as the camera's list gives it; mp4 renditions carry their size. */
	private static JSONObject listed(String name, int seconds) throws Exception {
		boolean mp4 = name.endsWith(".mp4");
		JSONObject src = new JSONObject();
		for (String r : new String[] { "thumbnail", "small", "original" }) {
			JSONObject rendition = new JSONObject().put("url", NativeCaller.baseUrl() + "/media/none_t.jpg");
			// Only mp4 renditions get the width and "hight" keys; every rendition points at the
			// same none_t.jpg file.
			src.put(r, mp4 ? rendition.put("width", 160).put("hight", 90) : rendition);
		}
		return new JSONObject().put("file_type", mp4 ? "mp4" : "jpg").put("file_name", name)
				.put("create_date", "2024-01-01 00:00:00").put("duration", seconds).put("src", src);
	}

	/** The camera's 1001 reply names where its list is: here, served with these files. */
	private void showList(JSONObject... files) throws Exception {
		// Builds the body once, so every request gets the same list.
		byte[] body = new JSONObject().put("file_list", new JSONArray(Arrays.asList(files))).toString()
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, read back when the reply is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			String reply = "cmd=1001;var response=0;var json={\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
					+ "/list\"};";
			// The reply goes in on its own thread, as the camera's replies arrive off the main
			// thread; join() makes sure it was handed over.
			Thread camera = new Thread(() -> service.CallBackTransCMDString(reply));
			camera.start();
			camera.join();
			// Checking the first name as well as the count keeps the earlier list, with the same
			// size, from ending the wait.
			waitFor(() -> grid().getAdapter().getCount() == files.length
					&& item(0).getFileName().equals(files[0].optString("file_name")));
		} finally {
			// Stopped once the grid shows the list, so the server only lives while it is needed.
			server.stop(0);
		}
	}

	@Test
	public void fileListDurationsShowAsMinutesAndSeconds() throws Exception {
		openCameraAlbum();
		showList(listed("V7.mp4", 7), listed("V75.mp4", 75), listed("V3725.mp4", 3725), listed("P.jpg", 0));

		List<String> times = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			times.add(item(i).getFileDuration());
			// Each item's sub URL has the admin login query appended by the activity.
			assertTrue(item(i).getSubEntity().getSubUrl().endsWith("?loginuse=admin&loginpas="));
		}
		// Minutes are not wrapped into hours: 3725 seconds is 62 minutes and 5 seconds, so 62:05.
		assertEquals(Arrays.asList("00:07", "01:15", "62:05", "00:00"), times);
		assertEquals("01:15", ((TextView) cell(1).findViewById(R.id.itemVideoTime)).getText().toString());
		// The photo's cell hides the time label.
		assertEquals(View.GONE, cell(3).findViewById(R.id.itemVideoTime).getVisibility());
	}

	@Test
	public void theCameraRefusingADeleteIsReported() throws Exception {
		openCameraAlbum();
		// Listed, but gone from the camera by the time it is deleted
		showList(listed("GONE.jpg", 0));

		click(R.id.contentSelect);
		tap(0);
		click(R.id.contentBottonDel);
		confirm();

		waitFor(() -> toasted(R.string.delFileFail));
		// A refused delete keeps the file in the grid.
		assertEquals(1, grid().getAdapter().getCount());
		waitFor(() -> a.findViewById(R.id.contentBottom).getVisibility() == View.GONE);
	}

	@Test
	public void taskRowsShowTheirStatus() {
		// The task thumbnail URL carries the same login query as the album's URLs.
		String thumb = NativeCaller.baseUrl() + "/media/none_t.jpg?loginuse=admin&loginpas=";
		int[] statuses = { 0, 1, 2, 3, 4, 5 };
		for (int s : statuses) {
			TaskInfo t = new TaskInfo();
			// Task numbers start at 1, so status s sits in slot s + 1.
			t.setTaskNum(s + 1);
			t.setTaskStatus(s);
			t.setTaskUrl(thumb);
			t.setTaskCount(1);
			t.setTaskDownPlaform("Email");
			GlobalVariableUtil.taskList.add(t);
		}
		open(GuideNextConnectActivity.FILTERDOWNLOAD);
		// Waits for all six rows to be laid out, since rowStatus() reads the row views.
		waitFor(() -> tasks().getChildCount() == statuses.length);

		// Status value i pairs with texts[i]: 0 downloading, 1 downloadFail, 2 shareWaiting, 3
		// shareUploadSuc, 4 shareUploadFail, 5 shareUpload.
		int[] texts = { R.string.downloading, R.string.downloadFail, R.string.shareWaiting, R.string.shareUploadSuc,
				R.string.shareUploadFail, R.string.shareUpload };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(a.getString(texts[i]), rowStatus(i));
		}
	}

	@Test
	public void aNewTaskTakesTheLowestFreeOfThreeSlots() {
		// The lowest of 1, 2 and 3 not in the list is used: with 1 and 3 taken the answer is 2,
		// and with all three taken it is 0.
		assertEquals(1, ContentListImgsActivity.caculateTaskNum(slots()));
		assertEquals(2, ContentListImgsActivity.caculateTaskNum(slots(1)));
		assertEquals(1, ContentListImgsActivity.caculateTaskNum(slots(3)));
		assertEquals(3, ContentListImgsActivity.caculateTaskNum(slots(1, 2)));
		assertEquals(2, ContentListImgsActivity.caculateTaskNum(slots(1, 3)));
		assertEquals(1, ContentListImgsActivity.caculateTaskNum(slots(2, 3)));
		assertEquals(0, ContentListImgsActivity.caculateTaskNum(slots(1, 2, 3)));
	}

	private static ArrayList<Integer> slots(Integer... taken) {
		return new ArrayList<Integer>(Arrays.asList(taken));
	}

	@Test
	public void aFourthTaskIsRefused() {
		// Fills all three task slots in the database before the album opens.
		db.open();
		for (int n = 1; n <= 3; n++) {
			TaskInfo t = new TaskInfo();
			t.setTaskNum(n);
			t.setTaskUrl("");
			t.setTaskTime(String.valueOf(n));
			t.setTaskDownPlaform("Email");
			t.setTaskShareUrl("");
			db.createTaskMission(t);
		}
		db.close();
		ensurePhotos(1);
		openCameraAlbum();
		int p = positionOf("jpg", 0);

		share(R.id.iv_share_phones, p);

		assertTrue(toasted(R.string.downloadMore));
		assertEquals(0, tasks().getAdapter().getCount());
		// A refused share leaves no row and sets the item's download status to 6.
		assertEquals(6, item(p).getDownloadStatus());
	}
}
