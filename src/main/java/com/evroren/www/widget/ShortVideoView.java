/*
 * Thin progress bar that grows outward from the screen center on a timer. startDisplay resets it
 * and starts a Timer that posts a tick every 100 ms to a Handler. Each tick widens the bar; the
 * 100th also notifies the ShortRecordFinish listener and stops the timer, so a full run lasts
 * about 10 seconds. stopDisplay ends it early.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class ShortVideoView extends View {
	private int count;
	private java.util.Timer timer; 

	private float progressWidth; 
	private float screenWidth; 
	/**
	 * Growth per tick on each side, half of one percent of the screen width, so 100 ticks cover
	 * the full width.
	 */
	private float step; 
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Built without a looper argument, the handler runs messages on the thread that created the
	 * view, so timer ticks reach the view off the Timer thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			// The listener is told and the timer stopped on the 100th tick, which each message
			// carries in arg1. updateView still runs for that tick.
			if (msg.arg1 == 100) {
				if (shortRecordFinish != null) {
					shortRecordFinish.shortRecordFinish(true);
				}

				if (timer != null) {
					timer.cancel();
					timer = null;
				}

			}
			updateView();
		}
	};
	private ShortRecordFinish shortRecordFinish;
	public void setShortVideoView(ShortRecordFinish shortRecordFinish) {
		this.shortRecordFinish = shortRecordFinish;
	}

	public ShortVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		// On a 1080-pixel screen step = 1080 / 100 / 2 = 5.4, so after 100 ticks the bar reaches
		// 540 on each side of center.
		step = screenWidth / 100 / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		mPaint.setColor(Color.GRAY);

		canvas.drawRect(0, 0, getWidth(), 10, mPaint);


		mPaint.setColor(Color.WHITE);
		// The white bar is centered on half the screen width rather than the view width, while the
		// gray track spans the view.
		canvas.drawRect(screenWidth / 2 - progressWidth, 0, screenWidth / 2 + progressWidth, 10, mPaint);

	}

	public void updateView() {
		progressWidth += step;
		invalidate();
	}

	public void clearView() {
		count = 0;
		progressWidth = 0;
		invalidate();
	}

	/**
	 * 开始显示进度条
	 */
	public void startDisplay() {
		clearView();
		setVisibility(VISIBLE);
		timer = new java.util.Timer();  
		timer.schedule(new TimerTask() {  

			public void run() {  

				count ++;
				handler.obtainMessage(0, count, 0).sendToTarget();

			}  

		}, 0, 100);
	}

	public void stopDisplay() {
		if (timer != null) {

			timer.cancel();
			this.timer = null;
		}
	}



	
	public int getCount() {
		return count;
	}

	public interface ShortRecordFinish {
		/**
		 * 短视频录制是否成功
		 * @param isFinish
		 */
		public void shortRecordFinish(boolean isFinish);
	}
}
