/*
 * Draws a scrolling time scale and lets the user drop bookmarks on it. startAxis starts a Timer
 * that ticks every 10 ms. Each tick advances the shading or scroll via changeMoveAxisParams and
 * asks for a redraw; every 100th tick adds one second to displaySecond and reports it through
 * CallbackTime. The timer thread, onDraw and onTouch all share moveToMidStep and axisStep.
 * stopAxis cancels the timer and clears the bookmarks.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.evroren.www.R;
import com.evroren.www.entity.PointLineEntity;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimeAxisView extends View implements OnTouchListener{
	private static final int ITEM_HEIGHT = 60;
	private Context mContext;
	private Paint mPaint;
	private SimpleDateFormat formatter ;
	private long speedSeconds;
	private float displaySecond;
	private int timerCounts ;
	private int axisStep;
	private int timerRefresh = 10;	//refresh time , ms
	/**
	 * Width in pixels of the shaded region, which grows one pixel per tick from 0 until it passes
	 * the middle.
	 */
	private float moveToMidStep; 
	private float mWidth = 0;
	private CallbackTime displayTime;
	
	PointLineEntity pointLineEntity;
	private List<PointLineEntity> verticalLines = new ArrayList<PointLineEntity>();
	private int afterAxis;
	private int befourAxis;
    private float mDensity; 
    private String language;
	public TimeAxisView(Context context, AttributeSet atrrs) {
		super(context,atrrs);
		mContext = context;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setOnTouchListener(this);
		formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	      // 获取手机屏幕密度系数
	      mDensity = context.getResources().getDisplayMetrics().density;
	      language = CommonUtil.getLanguageUtil(context);
	}
	public void setCallbackObj(CallbackTime callbackTime){
		this.displayTime = callbackTime;
	}
	public CallbackTime getCallBackObj(){
		return this.displayTime;
	}
	public void startAxis(int startTime){
		moveToMidStep = 0;
		// The zone offset is subtracted so that formatting in GMT+8 gives back startTime as mm:ss;
		// startTime 75 becomes 75000 - 28800000, which formats as 01:15.
		this.speedSeconds = startTime*1000-((long)formatter.getTimeZone().getRawOffset()) ; 
		this.displaySecond = (float) (startTime*1000-((long)formatter.getTimeZone().getRawOffset()));
		timerCounts = 0;
		axisStep = 1;
		if(axisTimer != null){
			axisTimer.cancel();
			axisTimer = null;
		}
		axisTimer = new Timer();
		axisTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				changeMoveAxisParams();
				axisHandler.sendEmptyMessage(0);
				timerCounts++;
				// 100 ticks of 10 ms make one second, so message 1 fires about once per second.
				if(timerCounts == 100){
					axisHandler.sendEmptyMessage(1);
					timerCounts = 0;
				}
			}
		}, 0, timerRefresh);
	}
	public void stopAxis(){
		if(axisTimer != null){
			axisTimer.cancel();
			axisTimer = null;
		}
		moveToMidStep = 0;
		// Same value that startAxis(0) computes, since GMT+8 has a raw offset of 28,800,000 ms, so
		// the scale reads 00:00.
		this.speedSeconds = (long)(-28800000) ; 
		this.displaySecond = -28800000f;
		timerCounts = 0;
		axisStep = 1;
		verticalLines.clear();
	}
	private Timer axisTimer;
	/**
	 * Messages from the timer thread arrive here: what 0 requests a redraw, and what 1 advances
	 * the displayed clock by 1000 ms and reports it.
	 */
	Handler axisHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					postInvalidate();
					break;
				case 1:
					displaySecond +=1000; //ms
					LogUtils.INSTANCE.i(TAG, "axisHandler-->second:"+formatter.format(displaySecond), new Object[0]);
					if(displayTime != null)
						displayTime.callbackDisplayTime(displaySecond);
					break;
			}
		}
	};
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(0, 0, this.getWidth(), 0, mPaint); 
		canvas.drawLine(0, ITEM_HEIGHT*mDensity, this.getWidth(), ITEM_HEIGHT*mDensity, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawLine(0, (ITEM_HEIGHT*mDensity)/2f, this.getWidth(), (ITEM_HEIGHT*mDensity) / 2f, mPaint);
		// 绘制长刻度值
		mPaint.setTextSize(12 * mDensity);
		mWidth = this.getWidth();
		if(language.equals("CN")|| language.equals("TW")){
			Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/thin.ttf");
		    mPaint.setTypeface(typeFace);
		}
		// A tick falls on every 200th absolute pixel i, drawn at x = i - axisStep and showing
		// timerRefresh*i + speedSeconds, so adjacent ticks are 2 seconds apart. With axisStep 51,
		// i = 200 is drawn at x 149 and reads 2 seconds past the start.
		for (int i = axisStep-1;i < mWidth+axisStep-1 ;i++){
			if (i % 200 == 0){
				float time = timerRefresh*i+speedSeconds;
				canvas.drawText(formatter.format(time)+"", i-axisStep-20, 15 * mDensity + ((ITEM_HEIGHT*mDensity) / 2f), mPaint);
				canvas.drawLine(i-axisStep, (ITEM_HEIGHT*mDensity) / 2f - 20, i-axisStep, (ITEM_HEIGHT*mDensity) / 2f, mPaint);
			}
		}
//		绘制书签刻度线
		int step = axisStep;
		for (int j = 0;j < verticalLines.size();j++){
			float VerticalLineStep = 0;
			// The scale only scrolls once the shading reaches the middle. From then on, each
			// bookmark moves left by how far axisStep advanced since the previous draw
			// (befourAxis), and its new step is stored.
			if(moveToMidStep>=mWidth/2f){
				VerticalLineStep = verticalLines.get(j).getStep() - (step - befourAxis);
				LogUtils.INSTANCE.i(TAG, "VerticalLineStep:"+VerticalLineStep, new Object[0]);
				if(VerticalLineStep != 0){
					verticalLines.get(j).setStep(VerticalLineStep);
				}
			}
			canvas.drawLine(VerticalLineStep, 0, VerticalLineStep, ITEM_HEIGHT * mDensity, mPaint);
		}
//		draw hided part
		mPaint.setColor(getResources().getColor(R.color.white));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAlpha(150);
		canvas.drawRect(0, 0, moveToMidStep, ITEM_HEIGHT * mDensity, mPaint);
		
		befourAxis = step;
	}
	public void changeMoveAxisParams(){
		// With a width of 1000 px, moveToMidStep climbs from 0 to 501 over 501 ticks; after that
		// only axisStep grows, scrolling the scale one pixel per tick.
		if(moveToMidStep <= this.getWidth()/2)
			moveToMidStep ++;
		else
			axisStep++;
	}
	private static final String TAG = "TimeAxisView";
	@Override
	public boolean onTouch(View v, MotionEvent event) {
//		書簽标点
		if(moveToMidStep >= mWidth/2 - 1 ){
			// Reached only once the shading is within a pixel of the middle. Every touch event
			// passed here, of any action, adds a bookmark at x = moveToMidStep with its time
			// formatted as mm:ss.
			float spotX = moveToMidStep;
			String spotTime = formatter.format((axisStep+spotX)*timerRefresh+speedSeconds);
			pointLineEntity = new PointLineEntity();
			pointLineEntity.setPointX(spotX);
			pointLineEntity.setStep(spotX);
			pointLineEntity.setPointTime(spotTime);
			LogUtils.INSTANCE.i(TAG, "ontouch--->time:"+spotTime, new Object[0]);
			verticalLines.add(pointLineEntity);	 
			if(this.displayTime != null)
				displayTime.callbackBookMarkTime(spotTime, verticalLines);
		}
		return false;
	}
	public interface CallbackTime {
		void callbackDisplayTime(float second);
		void callbackBookMarkTime(String spotTime, List<PointLineEntity> listData);
		
	}
}
