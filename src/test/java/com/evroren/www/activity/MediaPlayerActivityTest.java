/*
 * Exercises MediaPlayerActivity under Robolectric with two sources of files. Phone files are
 * written to a TemporaryFolder and registered through DatabaseUtil.createLocal; camera files are
 * read from the file_list JSON served at NativeCaller.baseUrl(). The open helper packs a list into
 * the intent with a start position and an album number (2 for phone files and 1 for camera files
 * in these tests). The tests then tap the screen's buttons and check the pager, toasts, dialogs,
 * database rows and files. Media lengths, frames and failures are registered on the shadows before
 * the screen is opened.
 */
package com.evroren.www.activity;

import static com.evroren.www.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.www.R;
import com.evroren.www.StandIns;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.entity.SubPicsEntity;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.umeng.socialize.ShareAction;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import vstc2.nativecaller.NativeCaller;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private Application app;
	private DatabaseUtil db;
	/**
	 * Replaced by each new MediaPlayer through the create listener set in setUp, so after a play
	 * tap it holds the newest player, whose shadow state the tests read.
	 */
	private MediaPlayer player;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.start();
		db = DatabaseUtil.getInstance(app);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = mp;
			}
		});
	}

	/** A file of the phone's album, as the album hands it over, with its row. */
	private PicEntity phoneFile(String name, int width) throws Exception {
		File file = new File(dir.getRoot(), name);
		File snap = new File(dir.getRoot(), name + "_snap.jpg");
		// The snapshot is width by three quarters of width, so 40 gives 40x30 and 64 gives 64x48.
		// opensAtTheTappedFileAndShowsIt tells two photos apart by width alone.
		ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", snap);
		// Only .jpg names get real image content. Any other name gets an empty file, so videos
		// rely on what the test registers on ShadowMediaPlayer, ShadowMediaMetadataRetriever or
		// ShadowMediaExtractor.
		if (name.endsWith("jpg")) {
			ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
		} else {
			new FileOutputStream(file).close();
		}
		PicEntity p = new PicEntity();
		SubPicsEntity s = new SubPicsEntity();
		// The snapshot becomes the first sub-entity, and the file itself fills both the second and
		// the third, so a phone file's small and original copies are the same path.
		s.setSubUrl(snap.getPath());
		SubPicsEntity f = new SubPicsEntity();
		f.setSubUrl(file.getPath());
		p.setSubEntity(s);
		p.setSubEntity2(f);
		p.setSubEntity3(f);
		p.setFileName(name);
		p.setDownName(name);
		p.setFileType(name.substring(name.length() - 3));
		p.setFileDuration("00:05");
		db.open();
		// The row ties the name, the duration string, the file path and the snapshot path
		// together. The delete and trim tests later query it by file path or by snapshot path.
		db.createLocal(name, "00:05", name, file.getPath(), snap.getPath());
		db.close();
		return p;
	}

	/** The camera's first photo and first video, as the album reads its list, with the camera online. */
	private static PicEntity[] cameraFiles() throws Exception {
		StandIns.cameraOnline();
		// The list is fetched with the same query credentials the album sends, and the \A
		// delimiter makes the Scanner return the whole body as one token.
		URL list = new URL(NativeCaller.baseUrl() + "/file_list?loginuse=admin&loginpas=");
		JSONArray files = new JSONObject(new Scanner(list.openStream()).useDelimiter("\\A").next()).getJSONArray("file_list");
		PicEntity[] found = new PicEntity[2];
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			PicEntity p = new PicEntity();
			p.setFileName(f.getString("file_name"));
			p.setFileType(f.getString("file_type"));
			SubPicsEntity[] subs = new SubPicsEntity[3];
			String[] keys = { "thumbnail", "small", "original" };
			for (int j = 0; j < 3; j++) {
				subs[j] = new SubPicsEntity();
				// Every URL from src gets the credentials appended, so later fetches and the 404
				// check after a delete can reach the file directly.
				subs[j].setSubUrl(f.getJSONObject("src").getJSONObject(keys[j]).getString("url") + "?loginuse=admin&loginpas=");
			}
			p.setSubEntity(subs[0]);
			p.setSubEntity2(subs[1]);
			p.setSubEntity3(subs[2]);
			// Slot 0 keeps the first jpg and slot 1 the first file of any other type. Later files
			// of either kind are ignored, and a list with no video leaves slot 1 null.
			int k = "jpg".equals(p.getFileType()) ? 0 : 1;
			if (found[k] == null) {
				found[k] = p;
			}
		}
		return found;
	}

	private static int rows(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/**
	 * Built through setup, so the lifecycle has reached resume before a test taps anything. The
	 * files travel as an ArrayList extra named videoCollections, and enter_tag is always 0 here.
	 */
	private MediaPlayerActivity open(int album, int position, PicEntity... files) {
		ArrayList<PicEntity> list = new ArrayList<PicEntity>();
		for (PicEntity p : files) {
			list.add(p);
		}
		Intent intent = new Intent(app, MediaPlayerActivity.class);
		intent.putExtra("videoCollections", list);
		intent.putExtra("position", position);
		intent.putExtra("album", album);
		intent.putExtra("enter_tag", 0);
		return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The photo shown on page position, once the loader has put it there. */
	private static Bitmap shown(Activity a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.ampv_viewpager);
		// A one-slot array lets the lambda hand the found view out, because captured locals must
		// be effectively final.
		ImageView[] iv = new ImageView[1];
		// Pages are found by a tag equal to their position. The wait ends only when that page's
		// image view holds a BitmapDrawable, so a missing page, a missing view or a drawable of
		// another kind keeps it polling.
		waitFor(() -> {
			View page = pager.findViewWithTag(position);
			iv[0] = page == null ? null : (ImageView) page.findViewById(R.id.igi_igview);
			return iv[0] != null && iv[0].getDrawable() instanceof BitmapDrawable;
		});
		return ((BitmapDrawable) iv[0].getDrawable()).getBitmap();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void opensAtTheTappedFileAndShowsIt() throws Exception {
		// Position 1 of two photos must land on b.jpg, which its 64-pixel width distinguishes from
		// a.jpg's 40.
		MediaPlayerActivity a = open(2, 1, phoneFile("a.jpg", 40), phoneFile("b.jpg", 64));

		assertEquals(1, ((ViewPager) a.findViewById(R.id.ampv_viewpager)).getCurrentItem());
		Bitmap photo = shown(a, 1);
		assertNotNull(photo);
		assertEquals(64, photo.getWidth());
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_ofilter_linear));
		assertEquals(View.GONE, visibility(a, R.id.ampv_oplay_linear));
	}

	@Test
	public void playsAndPausesAVideo() throws Exception {
		PicEntity video = phoneFile("c.mp4", 40);
		// The 5000 ms length is registered under the path that the second and third sub-entities
		// share, so either copy the screen plays is covered.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getSubEntity3().getSubUrl()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayerActivity a = open(2, 0, video);

		// The same button toggles: the first tap starts playback and shows the video layout, and
		// the second tap pauses it.
		click(a, R.id.ampv_oplay_linear);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_video_linear));

		click(a, R.id.ampv_oplay_linear);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
	}

	@Test
	public void aVideoThatWillNotOpenIsReported() throws Exception {
		PicEntity video = phoneFile("c.mp4", 40);
		// An IOException registered for the path makes opening fail. The screen must report this
		// with a toast reading the file name followed by fileNotExist, and it must not show the
		// video layout.
		ShadowMediaPlayer.addException(DataSource.toDataSource(video.getSubEntity3().getSubUrl()), new IOException());
		MediaPlayerActivity a = open(2, 0, video);

		click(a, R.id.ampv_oplay_linear);

		assertTrue(ShadowToast.showedCustomToast("c.mp4" + a.getString(R.string.fileNotExist), R.id.message));
		assertEquals(View.GONE, visibility(a, R.id.ampv_video_linear));
	}

	@Test
	public void showsACameraPhotoSmallThenItsOriginal() throws Exception {
		// The camera serves its small copy 320 pixels wide and its original 640 wide, so the width
		// shows which copy is on screen.
		PicEntity photo = cameraFiles()[0];
		MediaPlayerActivity a = open(1, 0, photo);
		assertEquals(320, shown(a, 0).getWidth());

		click(a, R.id.ampv_origimg_btn);

		// The original arrives later than the tap, so shown is called repeatedly until the bitmap
		// reaches 640 wide.
		waitFor(() -> shown(a, 0).getWidth() == 640);
		assertEquals(View.GONE, visibility(a, R.id.ampv_origimg_btn));
	}

	@Test
	public void deletesACameraFileOnTheCamera() throws Exception {
		PicEntity[] files = cameraFiles();
		MediaPlayerActivity a = open(1, 0, files);
		ViewPager pager = (ViewPager) a.findViewById(R.id.ampv_viewpager);

		click(a, R.id.ampv_odelete_linear);
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();

		waitFor(() -> pager.getAdapter().getCount() == 1);
		// The camera itself is asked for the original copy afterwards. A 404 proves that the
		// delete reached the camera and did not only drop a page.
		HttpURLConnection gone = (HttpURLConnection) new URL(files[0].getSubEntity3().getSubUrl()).openConnection();
		assertEquals(404, gone.getResponseCode());
	}

	@Test
	public void aFileTheCameraCannotDeleteStays() throws Exception {
		PicEntity[] files = cameraFiles();
		// A file name the camera does not hold makes its delete request fail, so the failure toast
		// must appear and both pages must stay.
		files[0].setFileName("IMG9999.jpg");
		MediaPlayerActivity a = open(1, 0, files);

		click(a, R.id.ampv_odelete_linear);
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();

		waitFor(() -> ShadowToast.showedCustomToast(a.getString(R.string.delFileFail), R.id.message));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.ampv_viewpager)).getAdapter().getCount());
	}

	@Test
	public void deletesAPhoneFileFromDiskAndAlbum() throws Exception {
		PicEntity a1 = phoneFile("a.jpg", 40);
		MediaPlayerActivity a = open(2, 0, a1, phoneFile("b.jpg", 64));

		click(a, R.id.ampv_odelete_linear);
		// The confirm button sits in the dialog that the delete action opened. Idling afterwards
		// lets the delete finish before the checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		idle();

		// Both the original file and its snapshot must be removed, along with the database row
		// found by file path. With one photo left, the screen stays open.
		assertFalse(new File(a1.getSubEntity3().getSubUrl()).exists());
		assertFalse(new File(a1.getSubEntity().getSubUrl()).exists());
		db.open();
		assertEquals(0, rows(db.queryLocalFile(a1.getSubEntity3().getSubUrl())));
		db.close();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.ampv_viewpager)).getAdapter().getCount());
		assertFalse(a.isFinishing());
	}

	@Test
	public void deletingTheLastFileClosesTheScreen() throws Exception {
		MediaPlayerActivity a = open(2, 0, phoneFile("a.jpg", 40));

		click(a, R.id.ampv_odelete_linear);
		ShadowDialog.getLatestDialog().findViewById(R.id.doc_sure_linear).performClick();
		idle();

		assertTrue(a.isFinishing());
	}

	@Test
	public void handsBackTheAlbumItShowed() throws Exception {
		MediaPlayerActivity a = open(1, 0, cameraFiles());

		// Back returns RESULT_OK carrying the album number the screen was opened with, 1 here, so
		// the caller knows which album to show.
		click(a, R.id.ampv_back_linear);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("album", 0));
	}

	@Test
	public void sharesAPhotoToTheChosenPlatform() throws Exception {
		MediaPlayerActivity a = open(2, 0, phoneFile("a.jpg", 40));

		click(a, R.id.ampv_oshare_linear);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_email).performClick();
		idle();

		// The user finishes the share in the platform's app.
		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.shareSuccess), R.id.message));
	}

	@Test
	public void aFacebookShareTheUserCancelsOrThatFailsIsNotShownAsShared() throws Exception {
		// Installing a package under this app id makes the platform count as present, so the share
		// goes ahead instead of asking for the app as in
		// aPlatformWhoseAppIsNotOnThePhoneAsksForIt.
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(app.getPackageManager()).installPackage(facebook);
		MediaPlayerActivity a = open(2, 0, phoneFile("a.jpg", 40));

		// The user backs out of the share in Facebook's app
		ShareAction.userEnds = "cancel";
		// The value put in ShareAction.userEnds before each tap decides how that share ends.
		click(a, R.id.ampv_oshare_linear);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_facebook).performClick();
		idle();
		assertFalse(ShadowToast.showedCustomToast(a.getString(R.string.shareSuccess), R.id.message));

		// The share fails there
		ShareAction.userEnds = "network error";
		click(a, R.id.ampv_oshare_linear);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_facebook).performClick();
		idle();
		// showedCustomToast would also match older toasts, so the failure is checked on the newest
		// toast alone.
		View tip = ShadowToast.getLatestToast().getView();
		assertNotNull(tip);
		assertEquals(a.getString(R.string.shareFail), ((TextView) tip.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aPlatformWhoseAppIsNotOnThePhoneAsksForIt() throws Exception {
		MediaPlayerActivity a = open(2, 0, phoneFile("a.jpg", 40));

		click(a, R.id.ampv_oshare_linear);
		// No package for this platform is installed, so the screen must ask for the client and
		// never report success.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_wechat).performClick();
		idle();

		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.wechat_client_inavailable), R.id.message));
		assertFalse(ShadowToast.showedCustomToast(a.getString(R.string.shareSuccess), R.id.message));
	}

	@Test
	public void keepsAFilteredCopyOfAPhoto() throws Exception {
		MediaPlayerActivity a = open(2, 0, phoneFile("a.jpg", 40));
		assertNotNull(shown(a, 0));

		click(a, R.id.ampv_ofilter_linear);
		// The filter action opens the thumbnail strip, and choosing filter2 marks it selected.
		// Confirm then writes a copy with the same name under ConstantUtil.FilterUrl and returns
		// to the action bar.
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_filter_thumbnail_hscrollview));
		click(a, R.id.ampv_filter2_rela);
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_filter2_select_igview));
		click(a, R.id.ampv_oconfirm_linear);

		assertTrue(new File(ConstantUtil.FilterUrl + "a.jpg").exists());
		assertEquals(View.GONE, visibility(a, R.id.ampv_filter_thumbnail_hscrollview));
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_operate_function_linear));
	}

	@Test
	public void trimsAPhoneVideoIntoANewFile() throws Exception {
		PicEntity video = phoneFile("c.mp4", 40);
		String path = video.getSubEntity3().getSubUrl();
		// Trimming reads the duration from the metadata retriever and the samples from the
		// extractor, so both are registered: 5000 ms and a 320x240 AVC track with 256 bytes of
		// data.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240),
				new byte[256]);
		MediaPlayerActivity a = open(2, 0, video);

		click(a, R.id.ampv_otrim_linear);
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_video_linear));
		click(a, R.id.ampv_oconfirm_linear);
		// Confirm opens a popup, and trimFileNew picks saving the result as a separate file.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.trimFileNew)
				.performClick();

		TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.trimFileStatus);
		// Saving reports its progress in the dialog's status text. The wait ends when that text
		// reads trimSaveNewFile.
		waitFor(() -> status.getText().toString().equals(a.getString(R.string.trimSaveNewFile)));
		db.open();
		// Two rows must now share the original's snapshot path, one for the original and one for
		// the new file.
		assertEquals(2, rows(db.queryLocalSnapUrl(video.getSubEntity().getSubUrl())));
		db.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anHourLongVideosThumbnailsFillTheTrimBar() throws Exception {
		PicEntity video = phoneFile("c.mp4", 40);
		String path = video.getSubEntity3().getSubUrl();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3600000");
		Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		// A picture at each time the bar may ask for, whatever its number of thumbnails
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
		for (int n = 2; n <= 64; n += 2) {
			for (int i = 0; i < n; i++) {
				ShadowMediaMetadataRetriever.addFrame(path, i * 1000L * (3600000 / n), frame);
			}
		}
		MediaPlayerActivity a = open(2, 0, video);

		click(a, R.id.ampv_otrim_linear);
		View bar = a.findViewById(R.id.ampv_video_seekbar);
		waitFor(() -> {
			Bitmap shown = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
			bar.draw(new Canvas(shown));
			// The pixel three quarters of the way along the bar must be red, which shows the
			// thumbnails extend well beyond the bar's start.
			return shown.getPixel(bar.getWidth() * 3 / 4, bar.getHeight() / 2) == Color.RED;
		});
	}

	@Test
	public void aVideoOfASecondOrLessIsNotTrimmed() throws Exception {
		PicEntity video = phoneFile("c.mp4", 40);
		ShadowMediaMetadataRetriever.addMetadata(video.getSubEntity3().getSubUrl(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
		MediaPlayerActivity a = open(2, 0, video);

		click(a, R.id.ampv_otrim_linear);

		assertTrue(ShadowToast.showedCustomToast(a.getString(R.string.trimTimeHint), R.id.message));
		assertEquals(View.GONE, visibility(a, R.id.ampv_video_linear));
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_operate_function_linear));
	}

	@Test
	public void playsACameraVideoFromItsSmallCopyWithoutTrim() throws Exception {
		PicEntity[] files = cameraFiles();
		// The second sub-entity is the camera's small copy, and only that URL gets media info. The
		// data-source check below then proves the screen played the small copy rather than the
		// original.
		String small = files[1].getSubEntity2().getSubUrl();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(small), new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayerActivity a = open(1, 1, files);
		assertEquals(View.VISIBLE, visibility(a, R.id.ampv_origimg_btn));
		assertEquals(View.GONE, visibility(a, R.id.ampv_otrim_linear));

		click(a, R.id.ampv_oplay_linear);

		assertEquals(DataSource.toDataSource(small), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}
}
