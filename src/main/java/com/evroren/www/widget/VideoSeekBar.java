/*
 * Draws a horizontal strip of video thumbnails with a lower and an upper slider marking a cut
 * range, plus a playback marker. Drags are reported to an OnVideoSeekBarChangeListener in progress
 * units from 0 to mMax. The first onLayout fixes the view size, derives the thumbnail scale and
 * count from the frame size, and places the sliders through setVideoCutMode. loadVideoThumbs and
 * loadBitmapThumbs read the frame size first, then poll every 80 ms until that layout has run,
 * after which they fill bgBitmaps off the UI thread and call postInvalidate. Touches move the
 * sliders only in cut mode.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evroren.www.R;
import com.evroren.www.util.log.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

public class VideoSeekBar extends View {
	private final String TAG = "VideoSeekBar";
	private Bitmap lowerSlider,upperSlider,seekbar;
	private int slider_y,seekbar_y;
	private int lowerSlider_x,upperSlider_x,seekbar_x;
	private int sliderWidth,seekbarWidth;
	private boolean is_lowerSlider_touch = false;
	private boolean is_upperSlider_touch = false;
	private boolean is_seekbar_touch = false;
	// 进度条左右两端点最大可运动的距离总和
	private int WidthSum = 0;
	/**
	 * Thumbnails are drawn left to right at multiples of their width. Null entries are skipped, so
	 * a partly loaded strip can still be drawn.
	 */
	private Bitmap[] bgBitmaps = null;

	/**
	 * Default count, replaced in onLayout when the view has a height.
	 */
	private int thumbSum = 12;

	private boolean updateProgressFlag = false;
	private boolean slider2seekbarFlag = false;
	private boolean init_onLayout_flag = false; // 是否根据实际布局需要初始化数据了

	private int view_width , view_height ;
	private int video_width= 0, video_height=0;
	private float scaleVideo = 1;
	/**
	 * Thumbnails are scaled by scaleVideo/videoRatio horizontally and by scaleVideo vertically.
	 * Each one is narrowed by this factor, and the count is multiplied by it so the strip still
	 * fills the width.
	 */
	private int videoRatio = 2;

	private boolean modeVideoCut = false;
	private boolean goneSeekbarFlag = false; // 是否隐藏视频播放进度标志


	private Bitmap dfBitmap=null;
	private String tFName = "null";


	public VideoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Matches only the name last passed to settFName; until then the stored value is the literal
	 * text "null".
	 */
	public boolean checkFNameLoadThumbnail(String cFName) {
		LogUtils.INSTANCE.e("abcdefg", tFName+"---"+cFName, new Object[0]);
        return tFName.equals(cFName);
	}

	public void settFName(String tFName) {
		this.tFName = tFName;
	}

	private void init() {
		lowerSlider = BitmapFactory.decodeResource(getResources(), R.drawable.lower_slider);
		upperSlider = BitmapFactory.decodeResource(getResources(), R.drawable.upper_slider);
		seekbar = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar);

		sliderWidth = lowerSlider.getWidth();
		seekbarWidth = seekbar.getWidth();
		LogUtils.INSTANCE.i(TAG, "sliderWidth:" + sliderWidth + " seekbarWidth:" + seekbarWidth, new Object[0]);
	}

	public void setVideoCutMode(boolean mode){
		LogUtils.INSTANCE.i(TAG, "setVideoCutMode>> mode:" + mode, new Object[0]);
		modeVideoCut =mode;
		// Example with view_width 1000 and sliderWidth 40: cut mode puts the sliders at 0 and 960
		// with WidthSum 919, while the other mode places them just outside the view at -40 and
		// 1000 with WidthSum 999. Before layout, view_width is 0, which is why onLayout calls this
		// again.
		if(modeVideoCut) {
			lowerSlider_x = 0;
			upperSlider_x = view_width - sliderWidth;
			seekbar_x = 0;
			WidthSum = view_width - sliderWidth * 2 - 1;
		}else{
			lowerSlider_x =- sliderWidth;
			upperSlider_x =  view_width;
			seekbar_x = 0;
			WidthSum = view_width - 1;
		}
		updateProgressFlag = true;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Sizes are captured on the first layout only; later size changes keep the first values.
		if(!init_onLayout_flag) {
			init_onLayout_flag = true;
			view_width = right - left;
			view_height = bottom - top;

			if(view_height>0){
				scaleVideo = (float) view_height  / video_height;
				// Example: a 1280x720 frame in a 1000x90 view gives a scale of 0.125 and a scaled
				// width of 160. Then 1000/160+1 = 7.25 truncates to 7, and times 2 gives 14
				// thumbnails, each 80 pixels wide. video_height must be set by a load method
				// before this layout.
				thumbSum = (int) (view_width / (video_width*scaleVideo)  + 1) *videoRatio;
			}

			setVideoCutMode(modeVideoCut);
			slider_y = (view_height - lowerSlider.getHeight()) / 2;
			seekbar_y = (view_height - seekbar.getHeight()) / 2;

			LogUtils.INSTANCE.i(TAG, " WidthSum:" + WidthSum + " sliderWidth:" + sliderWidth + " seekbarWidth:" + seekbarWidth, new Object[0]);
			LogUtils.INSTANCE.i(TAG, " top:" + top + " bottom:" + bottom, new Object[0]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();

		if(updateProgressFlag){
			// The multiplication happens before the division: progress 50 of 100 with view_width
			// 1000 and seekbarWidth 10 gives 50*989/100 = 494.
			seekbar_x = mProgress * (view_width - seekbarWidth - 1) / mMax  ;
			updateProgressFlag = false;
		}

		if (bgBitmaps != null) {
			int c = bgBitmaps.length;

			for (int i = 0; i < c; i++) {
				if(bgBitmaps[i] != null ){
					canvas.drawBitmap(bgBitmaps[i],bgBitmaps[i].getWidth()*i,0,paint);
				}
			}
		}

		paint.setColor(getResources().getColor(R.color.seekbar_mask));
		// Masks are drawn over the thumbnails. This one covers everything left of the lower
		// slider, and the last one covers everything right of the upper slider, which frames the
		// selected range.
		canvas.drawRect(0, 0, lowerSlider_x,getHeight(), paint);
		//draw slider and seekbar
		paint.setAlpha(255);
		if(!goneSeekbarFlag)
			canvas.drawBitmap(seekbar, seekbar_x,seekbar_y, paint);
		canvas.drawBitmap(lowerSlider, lowerSlider_x,slider_y , paint);
		canvas.drawBitmap(upperSlider, upperSlider_x,slider_y, paint);
		paint.setColor(getResources().getColor(R.color.seekbar_mask));
		canvas.drawRect(upperSlider_x + sliderWidth, 0, getWidth(),getHeight(), paint);
	}

	int seekbar_x_offset=0,lowerSlider_x_offset=0,upperSlider_x_offset=0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = false;
		super.onTouchEvent(event);

		// Outside cut mode every touch is declined with false, so the view ignores gestures.
		if(!modeVideoCut)
			return retVal;

		if(modeVideoCut) {
			retVal = true;
			float xPos = event.getX();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The playback marker is tested first, so a press on it is consumed without
					// starting a drag, even where it overlaps a slider.
					if (xPos >= seekbar_x && xPos <= (seekbar_x + seekbarWidth)) {
						// 按在播放进度条上时不拖动端点
					} else if (xPos >= (lowerSlider_x - sliderWidth / 2) && xPos <= (lowerSlider_x + sliderWidth + sliderWidth / 2)) { //拖动左端点
						is_lowerSlider_touch = true;
						lowerSlider_x_offset = (int) xPos - lowerSlider_x;
						if (seekBarChangeListener != null) {
							seekBarChangeListener.onStartTrackingTouch();
						}
					} else if (xPos >= (upperSlider_x - sliderWidth / 2) && xPos <= (upperSlider_x + sliderWidth + sliderWidth / 2)) {    //拖动右端点
						is_upperSlider_touch = true;
						upperSlider_x_offset = (int) (xPos - upperSlider_x);
						if (seekBarChangeListener != null) {
							seekBarChangeListener.onStartTrackingTouch();
						}
					}else{
						// Returning false on a press elsewhere means this view receives no further
						// events from that gesture.
						return false;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (!is_seekbar_touch) {
					if (is_lowerSlider_touch) {
						xPos -= lowerSlider_x_offset;
						// A position outside 0 to upperSlider_x - sliderWidth leaves the slider
						// where it was instead of clamping it, which keeps it at least a slider
						// width left of the upper one.
						if (xPos >= 0 && xPos <= (upperSlider_x - sliderWidth)) {
							lowerSlider_x = (int) xPos;
						}
						// The lower slider pushes the playback marker ahead of it, and
						// slider2seekbarFlag makes the release report the marker's new position.
						if (lowerSlider_x >= seekbar_x) {
							seekbar_x = lowerSlider_x;
							slider2seekbarFlag = true;
						}
					} else if (is_upperSlider_touch) {
						xPos -= upperSlider_x_offset;
						if (xPos >= (lowerSlider_x + sliderWidth) && xPos <= (getWidth() - sliderWidth)) {
							upperSlider_x = (int) xPos;
						}
						if (upperSlider_x <= seekbar_x) {
							seekbar_x = upperSlider_x;
							slider2seekbarFlag = true;
						}
					}
				}
				break;
				case MotionEvent.ACTION_UP:
					if (is_seekbar_touch) {
						is_seekbar_touch = false;
						if (seekBarChangeListener != null) {
							mProgress = xPos2SeekbarProgress(seekbar_x, 0);
							seekBarChangeListener.onStopTrackingTouch(mProgress);
						}
					}
					if (is_lowerSlider_touch || is_upperSlider_touch) {
						is_lowerSlider_touch = false;
						is_upperSlider_touch = false;
						LogUtils.INSTANCE.i(TAG, "lowerSlider_x:" + lowerSlider_x + " upperSlider_x:" + upperSlider_x + " seekbar_x:" + seekbar_x, new Object[0]);
						if (seekBarChangeListener != null) {
							int lowerRange = xPos2Progress(lowerSlider_x, 0);
							// In cut mode, one slider width is subtracted from the upper slider's
							// x, so both ends map onto 0..mMax over WidthSum. With WidthSum 919
							// and mMax 100, the lower slider at 0 gives 0 and the upper slider at
							// 960 gives 920*100/919 = 100.
							int upperRange = xPos2Progress(upperSlider_x, sliderWidth);
							if (slider2seekbarFlag) {
								mProgress = xPos2SeekbarProgress(seekbar_x, 0);
							}
							seekBarChangeListener.onRangeChanged(lowerRange, upperRange, slider2seekbarFlag, mProgress);
						}
						slider2seekbarFlag = false;
					}
					break;
				default:
					break;
			}
			invalidate();
		}
		return retVal;
	}

	private int xPos2Progress(int pos_x,int left_init_x){
		return (pos_x - (modeVideoCut?left_init_x:0) ) * mMax /  WidthSum;
	}

	private int xPos2SeekbarProgress(int pos_x,int left_init_x){
		// A marker within one marker width of the upper slider is snapped to upperSlider_x -
		// sliderWidth before conversion.
		if(pos_x >= upperSlider_x - seekbarWidth){
			pos_x = upperSlider_x - sliderWidth;
		}
		return ((pos_x - (modeVideoCut?left_init_x:0) ) * mMax /  WidthSum );
	}

	private void goneSeekbar(){
	}

	private void showSeekbar(){
	}

	private int mMax = 100 ,mProgress = 0;
	public void setMax(int max){
		mMax = max;
	}

	/**
	 * Only flags the change; onDraw converts mProgress to a pixel position on the UI thread.
	 */
	public void setProgress(int progress){
		mProgress = progress;
		updateProgressFlag = true;
		invalidate();
	}

	private OnVideoSeekBarChangeListener seekBarChangeListener;

	//拖动改变事件
	public void setOnSeekBarChangeListener(OnVideoSeekBarChangeListener listener){
		seekBarChangeListener = listener;
	}

	public interface OnVideoSeekBarChangeListener{
		//拖动时
		void onStartTrackingTouch();
		//拖动结束时
		void onStopTrackingTouch(int pos);
		//拖动截取段改变时
		void onRangeChanged(float lowerRange,float upperRange,boolean slider2seekbarFlag,int pos);
	}

	public void clearThumbs(String fileName){
		try {
			bgBitmaps = null;
			postInvalidate();
		}catch (Exception e){
		}
	}

	public void loadVideoThumbs(final String fileName){
		// Reads the frame size synchronously on the calling thread, so onLayout can derive the
		// scale and count from it.
		getVideoInfo(fileName);

		final Timer timer = new Timer();
		// Polls every 80 ms, starting after 80 ms, until the first layout has run. It then cancels
		// itself and decodes frames on a new thread, so neither the timer nor the UI thread waits
		// on decoding.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (init_onLayout_flag) { // 控件已初始化
					timer.cancel();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								loadBitmapsFromVideo(fileName);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		},80,80);
	}

	//从位图获取缩略图
	public void loadBitmapThumbs(final Bitmap bitmap){

		video_width = bitmap.getWidth();
		video_height = bitmap.getHeight();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (init_onLayout_flag) { // 控件已初始化
					timer.cancel();

					// One scaled copy fills every slot, so the strip repeats the same image.
					bgBitmaps = new Bitmap[thumbSum];
					Matrix matrix = new Matrix();
					matrix.setScale(scaleVideo/videoRatio, scaleVideo);
					Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
					for (int i = 0; i < thumbSum; i++) {
						bgBitmaps[i] = bmp;
					}
					postInvalidate();
				}
			}
		},80,80);
	}

	//获取缩略图
	@SneakyThrows
	private void loadBitmapsFromVideo(String fileName){
		// Lombok's @SneakyThrows lets checked exceptions from here propagate without a throws
		// clause; loadVideoThumbs catches them on its worker thread.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(fileName);

		//MediaMetadataRetriever.METADATA_KEY_DURATION表示长度
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		LogUtils.INSTANCE.i(TAG, "视频 time:" + time, new Object[0]);

		bgBitmaps = new Bitmap[thumbSum];
		// The duration in milliseconds is split evenly: 60000 ms over 14 thumbnails gives 4285 ms
		// between frames.
		int interval = Integer.valueOf(time) / bgBitmaps.length;

		Matrix matrix = new Matrix();
		matrix.setScale(scaleVideo/videoRatio, scaleVideo);

		Bitmap bitmap ;
		// getFrameAtTime takes microseconds, which is why the millisecond offset is multiplied by
		// 1000.
		for (int i = 0; i < bgBitmaps.length; i++) {
			//MediaMetadataRetriever.OPTION_CLOSEST_SYNC表示时间上非常接近这一帧的I帧，不过不保证一定能获取到，具体的会跟视频关键帧分布有关

			bitmap = retriever.getFrameAtTime(i * 1000L * interval,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			bgBitmaps[i] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// Redraws after each frame so thumbnails appear as they are decoded.
			postInvalidate();
		}
		retriever.release();

	}

	//获取视频参数
	@SneakyThrows
	private void getVideoInfo(String fileName){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(fileName);
		Bitmap bmp = retriever.getFrameAtTime();
		video_width = bmp.getWidth();
		video_height = bmp.getHeight();
		retriever.release();
	}

}
