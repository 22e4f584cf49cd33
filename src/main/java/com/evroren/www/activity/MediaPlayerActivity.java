/*
 * Takes the album list, the tapped position and the album kind from the intent and shows them in a
 * ViewPager whose pages load through ImageLoader. It keeps current and original in step with the
 * selected page, so every action works on cur(). For filtering or trimming, the operate bar
 * switches to a confirm/cancel bar, with OrientationChangeEntity holding which mode is active;
 * endOperate always returns to the plain bar and stops playback. Camera-side work, such as delete
 * replies and connection loss, arrives on other threads and is passed to the main thread through
 * handler. Trimming runs on a worker thread and reports back through handler as well.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroren.share.IShareCallBack;
import com.evroren.share.IShareListener;
import com.evroren.share.PopShareUtil;
import com.evroren.share.ShareConstant;
import com.evroren.share.ShareMsgVo;
import com.evroren.share.ShareResult;
import com.evroren.share.ShareSingleton;
import com.evroren.www.R;
import com.evroren.www.dao.DialogCallback;
import com.evroren.www.dao.MediaPlayDao;
import com.evroren.www.entity.OrientationChangeEntity;
import com.evroren.www.entity.PicEntity;
import com.evroren.www.receiver.WifiReceiver;
import com.evroren.www.util.AccountValidateUtil;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.ConstantUtil;
import com.evroren.www.util.DatabaseUtil;
import com.evroren.www.util.ImageLoader;
import com.evroren.www.util.ImageLoader.Type;
import com.evroren.www.util.SharePreferencesUtil;
import com.evroren.www.widget.DialogUtil;
import com.evroren.www.widget.ToastUtil;
import com.evroren.www.widget.TrimPopupWindow;
import com.evroren.www.widget.VideoSeekBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import object.nvs.client.BridgeService;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Pages through an album's photos and videos from the tapped one on: shows photos, plays videos,
 * shares and deletes the shown file, puts a colour filter on a photo and trims a phone video.
 * Hands the album it showed back as "album".
 */
public class MediaPlayerActivity extends Activity implements MediaPlayDao, OnClickListener,
		SurfaceHolder.Callback, ViewPager.OnPageChangeListener, VideoSeekBar.OnVideoSeekBarChangeListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		IShareListener, IShareCallBack, IUiListener {

	/** album 1: the camera's files by URL; 2: the phone's from disk */
	private static final int CAMERA = 1;

	/**
	 * Message kinds for handler: a camera delete reply, a playback progress tick, and a lost
	 * camera.
	 */
	private static final int DELETED = 1;
	private static final int TICK = 2;
	private static final int LOST = 3;

	/** Per filter: its item, its thumbnail and its selection mark. */
	private static final int[][] FILTERS = {
			{ R.id.ampv_filter0_rela, R.id.ampv_filter0_igview, R.id.ampv_filter0_select_igview },
			{ R.id.ampv_filter1_rela, R.id.ampv_filter1_igview, R.id.ampv_filter1_select_igview },
			{ R.id.ampv_filter2_rela, R.id.ampv_filter2_igview, R.id.ampv_filter2_select_igview },
			{ R.id.ampv_filter3_rela, R.id.ampv_filter3_igview, R.id.ampv_filter3_select_igview },
			{ R.id.ampv_filter4_rela, R.id.ampv_filter4_igview, R.id.ampv_filter4_select_igview },
			{ R.id.ampv_filter5_rela, R.id.ampv_filter5_igview, R.id.ampv_filter5_select_igview },
			{ R.id.ampv_filter6_rela, R.id.ampv_filter6_igview, R.id.ampv_filter6_select_igview },
			{ R.id.ampv_filter7_rela, R.id.ampv_filter7_igview, R.id.ampv_filter7_select_igview },
			{ R.id.ampv_filter8_rela, R.id.ampv_filter8_igview, R.id.ampv_filter8_select_igview },
			{ R.id.ampv_filter9_rela, R.id.ampv_filter9_igview, R.id.ampv_filter9_select_igview },
			{ R.id.ampv_filter10_rela, R.id.ampv_filter10_igview, R.id.ampv_filter10_select_igview },
			{ R.id.ampv_filter11_rela, R.id.ampv_filter11_igview, R.id.ampv_filter11_select_igview } };

	private Context context;
	/**
	 * The album's entries, changed in place by removeFile; the pager reads its size and items
	 * directly.
	 */
	private ArrayList<PicEntity> pics;
	private int album;
	/**
	 * Index into pics of the shown page, updated when a page is selected and after a removal.
	 */
	private int current;
	/** The camera's original file is shown instead of its small copy. */
	private boolean original;
	/**
	 * Camera id from preferences, used as the target of the delete command.
	 */
	private String did;
	/**
	 * Set by delete for a camera file and cleared once the reply is handled.
	 */
	private PicEntity delPic;
	private DatabaseUtil dbUtil;
	private ImageLoader mImageLoader;
	private WifiReceiver receiverWifi;
	private BridgeService mBridgeService;
	/**
	 * Set only when the service connection arrives; onStop unbinds only when it is set.
	 */
	private boolean isBind;
	/** Filter, trim, playing, paused or preparing; the chosen filter and the kept range. */
	private OrientationChangeEntity oState = new OrientationChangeEntity();

	private ViewPager viewPager;
	private PagerAdapter adapter;
	private View videoLinear, operateWhether, operateFunction, filterScroll, origimgBtn;
	private View ofilter, otrim, oplay;
	private ImageView oplayIgview;
	private SurfaceView surface;
	private VideoSeekBar seekBar;
	private MediaPlayer player;
	private PopShareUtil popShareUtil;
	private TrimPopupWindow trimPop;
	/**
	 * Read by the trim worker between samples; the dialog's cancel button sets it to end the copy
	 * early.
	 */
	private volatile boolean trimCancel;

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Hands this screen to the service as its MediaPlayDao.
			mBridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			isBind = true;
			mBridgeService.setPlayVideo(MediaPlayerActivity.this);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETED:
				// Only a reply to this screen's own delete.
				if (delPic != null) {
					DialogUtil.hideProgressDialog();
					// Only the response "0" removes the entry; anything else keeps it and shows a
					// failure tip.
					if ("0".equals(msg.obj)) {
						removeFile(delPic);
					} else {
						ToastUtil.showTips(context, R.string.delFileFail, 2000);
					}
					delPic = null;
				}
				break;
			case TICK:
				// The tick reschedules itself every 200 ms only while the player is playing, so
				// pausing or releasing the player ends the loop.
				if (player != null && player.isPlaying()) {
					seekBar.setProgress(player.getCurrentPosition());
					sendEmptyMessageDelayed(TICK, 200);
				}
				break;
			case LOST:
				CommonUtil.checkOnlineMethord(context, true);
				break;
			}
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player_video);
		CalligraphyApplication.getInstance().addActivity(this);
		context = this;
		// pics, position and album must be read before the adapter and showBar use them; album
		// defaults to 2, the phone.
		pics = (ArrayList<PicEntity>) getIntent().getSerializableExtra("videoCollections");
		current = getIntent().getIntExtra("position", 0);
		album = getIntent().getIntExtra("album", 2);
		// The album's rule: every entry but 3 needs the camera online.
		if (getIntent().getIntExtra("enter_tag", 0) != GuideNextConnectActivity.FILTERDOWNLOAD) {
			CommonUtil.checkOnlineMethord(context, true);
		}
		// The result is set up front, so it holds however the screen is closed.
		setResult(RESULT_OK, new Intent().putExtra("album", album));
		did = SharePreferencesUtil.getRecoverFile(context, "pref_did", "");
		dbUtil = DatabaseUtil.getInstance(context);
		mImageLoader = ImageLoader.getInstance(3, Type.LIFO);
		receiverWifi = new WifiReceiver(context);
		popShareUtil = new PopShareUtil(context);

		viewPager = (ViewPager) findViewById(R.id.ampv_viewpager);
		videoLinear = findViewById(R.id.ampv_video_linear);
		surface = (SurfaceView) findViewById(R.id.ampv_video_surface);
		seekBar = (VideoSeekBar) findViewById(R.id.ampv_video_seekbar);
		origimgBtn = findViewById(R.id.ampv_origimg_btn);
		operateWhether = findViewById(R.id.ampv_operate_whether_linear);
		operateFunction = findViewById(R.id.ampv_operate_function_linear);
		filterScroll = findViewById(R.id.ampv_filter_thumbnail_hscrollview);
		ofilter = findViewById(R.id.ampv_ofilter_linear);
		otrim = findViewById(R.id.ampv_otrim_linear);
		oplay = findViewById(R.id.ampv_oplay_linear);
		oplayIgview = (ImageView) findViewById(R.id.ampv_oplay_igview);
		// Every fixed button goes to onClick; the filter items are wired in the loop below and the
		// page play icons in instantiateItem.
		int[] ids = { R.id.ampv_back_linear, R.id.ampv_origimg_btn, R.id.ampv_ocancel_linear, R.id.ampv_oconfirm_linear,
				R.id.ampv_ofilter_linear, R.id.ampv_otrim_linear, R.id.ampv_oplay_linear, R.id.ampv_oshare_linear,
				R.id.ampv_odelete_linear };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		for (int[] filter : FILTERS) {
			findViewById(filter[0]).setOnClickListener(this);
		}
		surface.getHolder().addCallback(this);
		seekBar.setOnSeekBarChangeListener(this);

		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pics.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PicEntity p = pics.get(position);
				View page = LayoutInflater.from(context).inflate(R.layout.gallary_imageview_item, container, false);
				// The position tag lets currentImage find this page's ImageView by index.
				page.setTag(position);
				// A video shows its thumbnail, a camera photo its small copy.
				String url = isVideo(p) ? p.getSubEntity().getSubUrl()
						: (album == CAMERA ? p.getSubEntity2() : p.getSubEntity3()).getSubUrl();
				mImageLoader.loadImage(url, (ImageView) page.findViewById(R.id.igi_igview), album == CAMERA, true);
				View play = page.findViewById(R.id.igi_play_igview);
				play.setVisibility(isVideo(p) ? View.VISIBLE : View.GONE);
				play.setOnClickListener(MediaPlayerActivity.this);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a removal
				// the remaining pages get fresh position tags.
				return POSITION_NONE;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		// current was already read from the intent, so showBar below works whether or not the
		// pager reports this selection.
		viewPager.setCurrentItem(current);
		showBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isBind) {
			bindService(new Intent(context, BridgeService.class), mConn, BIND_AUTO_CREATE);
		}
		receiverWifi.setMediaPlayVideo(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen releases the player and clears any filter or trim mode.
		endOperate();
		if (isBind) {
			isBind = false;
			mBridgeService.unbindSetNull(MediaPlayerActivity.class.getName());
			unbindService(mConn);
		}
		receiverWifi.setUnbindReceiver(MediaPlayerActivity.class.getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks and delete replies so that none run against the destroyed screen.
		handler.removeCallbacksAndMessages(null);
		CalligraphyApplication.getInstance().finishActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results back to the share SDKs; the second call happens only once a
		// Tencent object exists.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		if (AccountValidateUtil.INSTANCE.mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
	}

	private PicEntity cur() {
		return pics.get(current);
	}

	private static boolean isVideo(PicEntity p) {
		return ConstantUtil.MP4.equals(p.getFileType());
	}

	/** The file itself: on the camera its small copy until the original is asked for. */
	private String fileUrl(PicEntity p) {
		// Example: on the camera before the original button is pressed, this is getSubEntity2's
		// URL; after it is pressed, or on the phone, it is getSubEntity3's.
		return (album == CAMERA && !original ? p.getSubEntity2() : p.getSubEntity3()).getSubUrl();
	}

	private String filterPath(PicEntity p) {
		// Keyed only by the file name, so each photo has a single filtered copy in that folder.
		return ConstantUtil.FilterUrl + p.getFileName();
	}

	private ImageView currentImage() {
		// Null when the page for current has not been instantiated.
		View page = viewPager.findViewWithTag(current);
		return page == null ? null : (ImageView) page.findViewById(R.id.igi_igview);
	}

	private Bitmap shownBitmap() {
		ImageView iv = currentImage();
		Drawable d = iv == null ? null : iv.getDrawable();
		// Anything other than a BitmapDrawable yields null, and both showFilters and saveFilter
		// then skip their work.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private void showBar() {
		boolean video = isVideo(cur());
		ofilter.setVisibility(video ? View.GONE : View.VISIBLE);
		// Trimming rewrites the file, so only the phone's videos have it.
		otrim.setVisibility(video && album != CAMERA ? View.VISIBLE : View.GONE);
		oplay.setVisibility(video ? View.VISIBLE : View.GONE);
		// The original button hides once pressed and reappears on the next page, since
		// onPageSelected clears original.
		origimgBtn.setVisibility(album == CAMERA && !original ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ampv_back_linear:
			finish();
			break;
		case R.id.ampv_origimg_btn:
			original = true;
			showBar();
			// A video restarts from the full source; a photo reloads the full file into the shown
			// page.
			if (isVideo(cur())) {
				stopVideo();
				playVideo();
			} else if (currentImage() != null) {
				mImageLoader.loadImage(fileUrl(cur()), currentImage(), true, true);
			}
			break;
		case R.id.igi_play_igview:
		case R.id.ampv_oplay_linear:
			playVideo();
			break;
		case R.id.ampv_ofilter_linear:
			showFilters();
			break;
		case R.id.ampv_otrim_linear:
			startTrim();
			break;
		case R.id.ampv_ocancel_linear:
			endOperate();
			break;
		case R.id.ampv_oconfirm_linear:
			// Only filter and trim modes show this button, so the state picks between saving a
			// filter and confirming a trim.
			if (oState.getoState() == 1) {
				saveFilter();
			} else {
				confirmTrim();
			}
			break;
		case R.id.ampv_oshare_linear:
			List<String> paths = new ArrayList<String>();
			// The full file's URL is handed to the share popup; onClickShareListener later picks
			// what is actually sent.
			paths.add(cur().getSubEntity3().getSubUrl());
			// Saving to the phone is the album's job.
			popShareUtil.isLocal = true;
			popShareUtil.selectSharePlatform(context, paths, this);
			break;
		case R.id.ampv_odelete_linear:
			DialogUtil.showDialogOperateConfirm(context, new DialogCallback() {
				@Override
				public void onSureClick() {
					delete();
				}

				@Override
				public void onCancelClick() {
				}
			}, getString(R.string.dialogDelFileCon));
			break;
		case R.id.trimFileOriginal:
		case R.id.trimFileNew:
			trimPop.dismiss();
			// Both choices save: the new-file button keeps the source and adds a new file, and the
			// other replaces the source.
			saveTrim(v.getId() == R.id.trimFileNew);
			break;
		case R.id.trimFileCancel_btn:
			trimPop.dismiss();
			break;
		default:
			// Any other id is matched against the filter items, and the index chooses the matrix.
			for (int i = 0; i < FILTERS.length; i++) {
				if (FILTERS[i][0] == v.getId()) {
					selectFilter(i);
				}
			}
			break;
		}
	}

	/*------------------------ playing ------------------------*/

	private void playVideo() {
		// With no player, a new one is prepared asynchronously and onPrepared calls back here to
		// start it; later calls toggle between playing and paused.
		if (player == null) {
			oState.setVideoUnknownState();
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			videoLinear.setVisibility(View.VISIBLE);
			try {
				player.setDataSource(fileUrl(cur()));
				player.prepareAsync();
			} catch (Exception e) {
				// Any setup failure takes the same path as a player error: a tip, then a full
				// stop.
				onError(player, 0, 0);
			}
		} else if (oState.getoState() == 3) {
			player.pause();
			oState.setStopVideoState();
			oplayIgview.setImageResource(R.drawable.content_play);
		} else if (oState.getoState() == 4) {
			player.start();
			oState.setPlayVideoState();
			oplayIgview.setImageResource(R.drawable.content_pause);
			handler.sendEmptyMessage(TICK);
		}
	}

	/**
	 * Resets playback completely: releases the player, stops the tick, returns the state to
	 * default, hides the controls and puts the progress at 0. It leaves the player alone when none
	 * exists.
	 */
	private void stopVideo() {
		if (player != null) {
			player.release();
			player = null;
		}
		handler.removeMessages(TICK);
		oState.setDefaultState();
		videoLinear.setVisibility(View.GONE);
		oplayIgview.setImageResource(R.drawable.content_play);
		seekBar.setProgress(0);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The max is at least 1, so a duration of 0 or less still gives the seek bar a positive
		// range.
		seekBar.setMax(Math.max(mp.getDuration(), 1));
		// Marking the paused state makes the playVideo call below take its resume branch and start
		// playback.
		oState.setStopVideoState();
		playVideo();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopVideo();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		ToastUtil.showTips(context, cur().getFileName() + getString(R.string.fileNotExist), 2000);
		stopVideo();
		// Returning true marks the error as handled, so no completion callback follows.
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Any mode or playback on the old page ends before current changes, since endOperate works
		// on the current page's image.
		endOperate();
		current = position;
		original = false;
		showBar();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/*------------------------ filters ------------------------*/

	/** Filter i (as picfilter i names it) as a colour matrix; 0 leaves the photo as it is. */
	private static ColorMatrix filterMatrix(int i) {
		// Each index is a fixed matrix built from saturation changes, per-channel scales or
		// channel offsets; any index without a case, including 0, stays the identity.
		ColorMatrix cm = new ColorMatrix();
		switch (i) {
		case 1:
			cm.setSaturation(0);
			break;
		case 2:
		case 11:
			// 2 removes colour entirely and 11 halves it; both then add 40 to red and 20 to green
			// and take 20 from blue.
			cm.setSaturation(i == 2 ? 0 : 0.5f);
			cm.postConcat(new ColorMatrix(new float[] { 1, 0, 0, 0, 40, 0, 1, 0, 0, 20, 0, 0, 1, 0, -20, 0, 0, 0, 1, 0 }));
			break;
		case 3:
			cm.setSaturation(1.8f);
			break;
		case 4:
			// Scales red down and blue up by a fifth, leaving green and alpha alone; case 5 is the
			// reverse.
			cm.setScale(0.8f, 1f, 1.2f, 1f);
			break;
		case 5:
			cm.setScale(1.2f, 1f, 0.8f, 1f);
			break;
		case 6:
			cm.setSaturation(0.4f);
			break;
		case 7:
			cm.set(scaleAll(1f, 40));
			break;
		case 8:
			cm.set(scaleAll(0.7f, 0));
			break;
		case 9:
			cm.set(scaleAll(0.8f, 25));
			break;
		case 10:
			cm.set(scaleAll(1.5f, -64));
			break;
		}
		return cm;
	}

	/**
	 * Scales red, green and blue by s and adds t to each, leaving alpha alone. Example:
	 * scaleAll(1.5f, -64) maps a channel value of 100 to 86.
	 */
	private static float[] scaleAll(float s, float t) {
		return new float[] { s, 0, 0, 0, t, 0, s, 0, 0, t, 0, 0, s, 0, t, 0, 0, 0, 1, 0 };
	}

	private void showFilters() {
		Bitmap bmp = shownBitmap();
		if (bmp == null) {
			return;
		}
		// Every item shows the same 96 by 96 thumbnail of the shown photo, tinted by its own
		// matrix.
		Bitmap thumb = ThumbnailUtils.extractThumbnail(bmp, 96, 96);
		for (int i = 0; i < FILTERS.length; i++) {
			ImageView iv = (ImageView) findViewById(FILTERS[i][1]);
			iv.setImageBitmap(thumb);
			iv.setColorFilter(new ColorMatrixColorFilter(filterMatrix(i)));
		}
		oState.setFilterState();
		// Starts on filter 0, the unchanged photo, so confirming without a choice saves nothing.
		selectFilter(0);
		filterScroll.setVisibility(View.VISIBLE);
		operateWhether.setVisibility(View.VISIBLE);
		operateFunction.setVisibility(View.GONE);
	}

	private void selectFilter(int i) {
		oState.oTPos = i;
		for (int j = 0; j < FILTERS.length; j++) {
			findViewById(FILTERS[j][2]).setVisibility(i == j ? View.VISIBLE : View.GONE);
		}
		if (currentImage() != null) {
			// The filter is only a live preview on the view; saveFilter bakes it into a bitmap.
			currentImage().setColorFilter(new ColorMatrixColorFilter(filterMatrix(i)));
		}
	}

	/** Keeps the filtered photo in the filter folder; sharing the photo sends that copy. */
	private void saveFilter() {
		Bitmap bmp = shownBitmap();
		if (bmp != null && oState.oTPos > 0) {
			// Drawing the source through the filter paint onto a new ARGB_8888 bitmap of the same
			// size bakes the colours in.
			Bitmap out = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(filterMatrix(oState.oTPos)));
			new Canvas(out).drawBitmap(bmp, 0, 0, paint);
			CommonUtil.createFilePath();
			CommonUtil.saveBitmapToSDCard(out, filterPath(cur()));
			ToastUtil.showTips(context, R.string.filterShareTip, 2000);
		}
		endOperate();
	}

	/** Back from filter or trim to the operate bar. */
	private void endOperate() {
		stopVideo();
		seekBar.setVideoCutMode(false);
		filterScroll.setVisibility(View.GONE);
		operateWhether.setVisibility(View.GONE);
		operateFunction.setVisibility(View.VISIBLE);
		if (currentImage() != null) {
			currentImage().setColorFilter(null);
		}
	}

	/*------------------------ trim ------------------------*/

	private void startTrim() {
		stopVideo();
		// Trimming reads the local full file path; showBar offers it only for the phone's videos.
		String path = cur().getSubEntity3().getSubUrl();
		int duration = 0;
		try {
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			r.setDataSource(path);
			// The duration in milliseconds comes from the metadata; any failure leaves it at 0,
			// which the check below rejects.
			duration = Integer.parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			r.release();
			seekBar.loadVideoThumbs(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Videos of one second or less are refused, matching the kept-range rule in confirmTrim.
		if (duration <= 1000) {
			ToastUtil.showTips(context, R.string.trimTimeHint, 2000);
			return;
		}
		oState.setTrimState();
		// The kept range starts as the whole video, from 0 to the duration in ms, until the seek
		// bar's handles move.
		oState.oVTime = 0;
		oState.oVCount = duration;
		seekBar.setMax(duration);
		seekBar.setVideoCutMode(true);
		videoLinear.setVisibility(View.VISIBLE);
		operateWhether.setVisibility(View.VISIBLE);
		operateFunction.setVisibility(View.GONE);
		ToastUtil.showTips(context, R.string.choiceTrimTime, 2000);
	}

	@Override
	public void onStartTrackingTouch() {
	}

	@Override
	public void onStopTrackingTouch(int pos) {
	}

	@Override
	public void onRangeChanged(float lowerRange, float upperRange, boolean slider2seekbarFlag, int pos) {
		// The seek bar's scale is the duration in ms, so these are the kept range's ends in
		// milliseconds.
		oState.oVTime = (int) lowerRange;
		oState.oVCount = (int) upperRange;
	}

	private void confirmTrim() {
		// A kept range of 1 s or less resets the entity and ends trimming.
		if (!oState.judgeVideoTime()) {
			ToastUtil.showTips(context, R.string.trimTimeHint, 2000);
			endOperate();
			return;
		}
		trimPop = new TrimPopupWindow(context, this);
		trimPop.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
	}

	/** Trims over the file, or into a new file beside it that joins the phone's album. */
	private void saveTrim(final boolean asNew) {
		final PicEntity p = cur();
		final String src = p.getSubEntity3().getSubUrl();
		final String dst = src.substring(0, src.lastIndexOf('.')) + "_" + System.currentTimeMillis() + ".mp4";
		// Read before endOperate below, which changes oState.
		final long start = oState.oVTime, end = oState.oVCount;
		View view = LayoutInflater.from(context).inflate(R.layout.camera_save_dialog, null);
		final TextView status = (TextView) view.findViewById(R.id.trimFileStatus);
		final View progress = view.findViewById(R.id.trimFileProgress);
		final View sure = view.findViewById(R.id.trimFileSure);
		final Dialog dialog = new Dialog(context, R.style.cameraDialog);
		dialog.setContentView(view);
		// Back cannot dismiss the dialog; its cancel button sets trimCancel before closing, and
		// its sure button only closes it.
		dialog.setCancelable(false);
		status.setText(R.string.trimSaveFileLoading);
		sure.setEnabled(false);
		OnClickListener close = new OnClickListener() {
			@Override
			public void onClick(View v) {
				trimCancel = v.getId() == R.id.trimFileCancel;
				dialog.dismiss();
			}
		};
		sure.setOnClickListener(close);
		view.findViewById(R.id.trimFileCancel).setOnClickListener(close);
		trimCancel = false;
		dialog.show();
		endOperate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The range goes in as microseconds. Replacing the source trims into dst and then
				// renames dst over src; any failure deletes dst.
				final boolean ok = trimVideo(src, dst, start * 1000, end * 1000)
						&& (asNew || new File(dst).renameTo(new File(src)));
				if (!ok) {
					new File(dst).delete();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							// The duration text comes from the kept range: 0 to 83500 ms gives
							// 01:23.
							String time = timeText(end - start);
							dbUtil.open();
							if (asNew) {
								String name = new File(dst).getName();
								// A new file gets its own row, reusing the source's thumbnail
								// path.
								dbUtil.createLocal(name, time, name, dst, p.getSubEntity().getSubUrl());
							} else {
								dbUtil.updateLocalTime(p.getFileName(), time);
								p.setFileDuration(time);
							}
							dbUtil.close();
						}
						progress.setVisibility(View.GONE);
						status.setText(!ok ? R.string.trimSaveFileFail : asNew ? R.string.trimSaveNewFile : R.string.trimSaveFileSuc);
						sure.setEnabled(true);
					}
				});
			}
		}).start();
	}

	/** Copies the samples from startUs to endUs of every track of src into dst. */
	private boolean trimVideo(String src, String dst, long startUs, long endUs) {
		MediaExtractor ex = new MediaExtractor();
		MediaMuxer mx = null;
		try {
			ex.setDataSource(src);
			mx = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			int[] tracks = new int[ex.getTrackCount()];
			for (int i = 0; i < tracks.length; i++) {
				// Every track is selected and mirrored in the muxer; tracks maps each extractor
				// index to its muxer index.
				ex.selectTrack(i);
				tracks[i] = mx.addTrack(ex.getTrackFormat(i));
			}
			// Seeking to the previous sync sample keeps the first kept frame decodable; samples
			// before startUs get time 0 through the clamp below.
			ex.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			mx.start();
			ByteBuffer buf = ByteBuffer.allocate(1 << 20);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			// Copying ends at the end of the stream, at the first sample past endUs, or when
			// trimCancel is set; a cancelled copy still stops the muxer but returns false.
			while (!trimCancel && (info.size = ex.readSampleData(buf, 0)) >= 0 && ex.getSampleTime() <= endUs) {
				info.offset = 0;
				info.presentationTimeUs = Math.max(0, ex.getSampleTime() - startUs);
				info.flags = ex.getSampleFlags();
				mx.writeSampleData(tracks[ex.getSampleTrackIndex()], buf, info);
				ex.advance();
			}
			mx.stop();
			return !trimCancel;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			ex.release();
			if (mx != null) {
				mx.release();
			}
		}
	}

	private static String timeText(long ms) {
		// Minutes are not capped at 59, so 3725000 ms gives 62:05.
		return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	/*------------------------ delete ------------------------*/

	private void delete() {
		// Playback stops first, since the shown file is about to go.
		stopVideo();
		PicEntity p = cur();
		if (album == CAMERA) {
			// The camera answers 1101 through callBackFileLists.
			delPic = p;
			// The progress dialog stays up until handler's DELETED case hides it.
			DialogUtil.showProgressDialog(context);
			CommonUtil.sendDelCommand(did, ConstantUtil.CMD_FILE_DELECT, CommonUtil.delObjectToJson(p).toString());
			return;
		}
		// As the album deletes: the file, its thumbnail when no other row shares it, and its row.
		String snapUrl = p.getSubEntity().getSubUrl();
		String fileUrl = p.getSubEntity3().getSubUrl();
		new File(fileUrl).delete();
		dbUtil.open();
		Cursor cursor = dbUtil.queryLocalSnapUrl(snapUrl);
		// A count of 1 means only this row uses the thumbnail, so the thumbnail file goes with it;
		// shared thumbnails stay.
		if (cursor.getCount() == 1) {
			new File(snapUrl).delete();
		}
		cursor.close();
		dbUtil.deleteLocalFileWithUrl(fileUrl);
		dbUtil.close();
		removeFile(p);
	}

	private void removeFile(PicEntity p) {
		ToastUtil.showTips(context, R.string.delFileSuc, 2000);
		// Removes the entry by object from the list the adapter reads; an empty album closes the
		// screen.
		pics.remove(p);
		if (pics.isEmpty()) {
			finish();
			return;
		}
		// The pager still holds the old index. Example: deleting the last of 5 items at index 4
		// leaves 4 items and current 3; deleting index 2 shows the next item at 2.
		current = Math.min(viewPager.getCurrentItem(), pics.size() - 1);
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(current);
		showBar();
	}

	/*------------------------ share ------------------------*/

	@Override
	public void onClickShareListener(final int platform, final int sMode) {
		// A photo goes as itself (its filtered copy if one was kept), a video as its thumbnail.
		PicEntity p = cur();
		boolean video = isVideo(p);
		if (!video && new File(filterPath(p)).exists()) {
			sendShare(filterPath(p), platform, sMode);
		} else if (album != CAMERA) {
			sendShare((video ? p.getSubEntity() : p.getSubEntity3()).getSubUrl(), platform, sMode);
		} else {
			// Camera files are first downloaded into THUMB_PATH, with a video named by
			// convertSnapName for its thumbnail, and shared from there.
			CommonUtil.createFilePath();
			String name = video ? CommonUtil.convertSnapName(p.getFileName()) : p.getFileName();
			new HttpUtils().download((video ? p.getSubEntity() : p.getSubEntity3()).getSubUrl(),
					ConstantUtil.THUMB_PATH + name, true, new RequestCallBack<File>() {
						@Override
						public void onStart() {
							DialogUtil.showProgressDialog(context);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							DialogUtil.hideProgressDialog();
							sendShare(responseInfo.result.getPath(), platform, sMode);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							DialogUtil.hideProgressDialog();
							ToastUtil.showTips(context, R.string.shareFail, 2000);
						}
					});
		}
	}

	private void sendShare(String path, int platform, int sMode) {
		ShareMsgVo sMsgVo = new ShareMsgVo(platform, path, getResources());
		sMsgVo.sTaskId = ShareConstant.UNWANTED_TASK_ID;
		ShareResult result = ShareSingleton.INSTANCE.executeShare(this, sMode, sMsgVo, this);
		// QQ and Qzone come back as a bundle for Tencent to send.
		if (result != null && result.sResult == ShareConstant.SUCCESS_OPERATE && result.sBundle != null) {
			AccountValidateUtil.INSTANCE.initTencentObj(context);
			if (platform == ShareConstant.QQ_SHARE) {
				AccountValidateUtil.INSTANCE.mTencent.shareToQQ(this, result.sBundle, this);
			} else {
				AccountValidateUtil.INSTANCE.mTencent.shareToQzone(this, result.sBundle, this);
			}
		}
	}

	private void tip(final int resId) {
		// Posts the tip through runOnUiThread so it works from whichever thread the share callback
		// uses.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showTips(context, resId, 2000);
			}
		});
	}

	@Override
	public void onComplete(int platform, ShareMsgVo reValue) {
		tip(R.string.shareSuccess);
	}

	@Override
	public void onError(int platform, String exStr) {
		tip(R.string.shareFail);
	}

	@Override
	public void onCancel(int platform) {
	}

	@Override
	public void onComplete(Object response) {
		tip(R.string.shareSuccess);
	}

	@Override
	public void onError(UiError e) {
		tip(R.string.shareFail);
	}

	@Override
	public void onCancel() {
	}

	/*------------------------ camera and network ------------------------*/

	@Override
	public void finishDownloaded() {
	}

	/** Camera replies, on the camera's thread. */
	@Override
	public void callBackFileLists(String ret) {
		try {
			// Only file-delete replies are acted on, and their response field goes to the main
			// thread as DELETED; a malformed reply is logged and dropped.
			JSONObject json = new JSONObject(CommonUtil.StringToJsonData(ret));
			if (ConstantUtil.CMD_FILE_DELECT.equals(json.getString("cmd"))) {
				handler.obtainMessage(DELETED, json.getString("response")).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPPPPMsgNotifyData(String did, int msgType, int param) {
		// The album's rule: a lost camera (3 to 10) sends the user to reconnect.
		if (album == CAMERA && msgType == 0 && param >= 3 && param <= 10) {
			handler.sendEmptyMessage(LOST);
		}
	}

	public void retDistected() {
	}

	public void networkConnecting(String name) {
	}

	public void networkConnected(String name) {
	}

	public void networkDisconnected(String name) {
	}
}
