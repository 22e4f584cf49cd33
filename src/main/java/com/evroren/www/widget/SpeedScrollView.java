/*
 * Five-stop horizontal slider on a rounded track, with stop labels 0.5s to 20s and matching counts
 * 15 to 600. init sizes everything from the screen. onTouchEvent moves the white thumb, reports
 * the label under it while dragging, then snaps it to a stop on release and reports that stop's
 * count. setCurrentSelect places it from a count, and onDraw renders currentPointX and textSpeed.
 */
package com.evroren.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evroren.www.R;
import com.evroren.www.util.CommonUtil;
import com.evroren.www.util.log.LogUtils;

/**
 * 类描述：自定义View
 */
public class SpeedScrollView extends View {

	/**
	 * Static, so the size computed by the most recent instance's init applies to every instance.
	 */
	public static int TEXT_SIZE;
	private float RATIO;
	private RectF bgRect;
	private Paint paint;
	private String textSpeed;
	private float radius;
	private float diameter;
	private float rectWidth;
	private float rectYPostion;
	private float point1X;
	private float point2X;
	private float point3X;
	private float point4X;
	private float point5X;
	private float currentPointX;
	private float pressCircleRadius;
	
	/**
	 * Labels pair with the counts below by position; each count is 30 times its label in seconds,
	 * from 0.5s to 15 up to 20s to 600.
	 */
	private String secondOne = "0.5s";
	private String secondTwo = "2s";
	private String secondThree = "5s";
	private String secondFour = "10s";
	private String secondFive = "20s";
	private String times1 = "15";
	private String times2 = "60";
	private String times3 = "150";
	private String times4 = "300";
	private String times5 = "600";
	
	private String language;
	private Context context;
	
	float startX;
	float startY;

	private OnSpeedDataChangeListener speedDataChangeListener;
	private int currentSelect;
	Typeface typeFace; 
	public SpeedScrollView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SpeedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SpeedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = wm.getDefaultDisplay().getWidth();
		int screenHeigth = wm.getDefaultDisplay().getHeight();

		// Screen size is compared with a 480 by 800 reference and the smaller ratio scales the
		// text. On 720 by 1280 the ratios are 1.5 and 1.6, so TEXT_SIZE = round(37.5) = 38.
		float ratioWidth = (float) screenwidth / 480;
		float ratioHeight = (float) screenHeigth / 800;

		RATIO = Math.min(ratioWidth, ratioHeight);

		TEXT_SIZE =  Math.round(25 * RATIO);

		rectYPostion = screenHeigth / 2;
		// Integer division happens before the float conversion. A 720-pixel width gives radius 60
		// and diameter 120, stops at 120, 240, 360, 480 and 600, and a track from x 60 to 660.
		radius = screenwidth / 6 / 2;
		diameter = radius * 2;
		rectWidth = screenwidth - diameter + radius;
		bgRect = new RectF(radius, 10, rectWidth, radius * 2 + 10);// 设置个新的长方形
		paint = new Paint();
		textSpeed = "5s";
		/*默认进度为150*/
		currentSelect = 150;
		// The thumb starts on the third stop, matching the 5s label and count 150.
		currentPointX = 3 * diameter;
		pressCircleRadius = radius;
		point1X = diameter;
		point2X = 2 * diameter;
		point3X = 3 * diameter;
		point4X = 4 * diameter;
		point5X = 5 * diameter;

		language = CommonUtil.getLanguageUtil(context);
	}

	/*
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		/* 背景圆角矩形 */
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.speed_bg));
		canvas.drawRoundRect(bgRect, radius, radius + 10, paint);// 第二个参数是x半径，第三个参数是y半径
		paint.reset();// 重置

		/* 黑色刻度点 */
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true); // 消除锯齿

		// Stop dots sit on the track's vertical middle, radius + 10, because the track begins 10
		// pixels down.
		canvas.drawCircle(diameter, radius + 10, radius / 7, paint);
		canvas.drawCircle(2 * diameter, radius + 10, radius / 7, paint);
		canvas.drawCircle(3 * diameter, radius + 10, radius / 7, paint);
		canvas.drawCircle(4 * diameter, radius + 10, radius / 7, paint);
		canvas.drawCircle(5 * diameter, radius + 10, radius / 7, paint);

		paint.reset();// 重置

		/* 白色实心圆 */
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(currentPointX, radius + 10, pressCircleRadius, paint);
		paint.reset();// 重置

		/* 画字 */
		paint.setColor(Color.BLACK);
		paint.setTextSize(40);
		paint.setAntiAlias(true); // 消除锯齿

		// For language codes CN and TW the typeface is loaded from assets on every draw; other
		// languages keep the default face.
		if(language.equals("CN") || language.equals("TW")){
			typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");  
			paint.setTypeface(typeFace);
		}
		// Metrics are read while the size is still 40, so the label's vertical offset comes from
		// size 40 while the text is drawn at TEXT_SIZE.
		Paint.FontMetrics fm = paint.getFontMetrics();
		paint.setTextSize(TEXT_SIZE);
		canvas.drawText(textSpeed, currentPointX - paint.measureText(textSpeed) / 2, radius + fm.bottom + 14, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    LogUtils.INSTANCE.i("tag", "onTouchEvent:"+event.getAction());
		/* 设置高亮位置 */
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The thumb is enlarged first. A press inside a stop's band of plus or minus radius
			// moves it there at normal size; a press between bands leaves it enlarged in place.
			// Bands meet at shared edges, so a press exactly on one, such as x 180 with radius 60,
			// hits none.
			pressCircleRadius = radius + 10;
			startX = event.getX();
			
			startY = event.getY();
			LogUtils.INSTANCE.i("tag", "startY:"+startY+" radius:"+radius);
			
			if (point1X - radius < startX && startX < point1X + radius) {
				textSpeed = secondOne;
				pressCircleRadius = radius;
				currentPointX = point1X;
			}

			if (point2X - radius < startX && startX < point2X + radius) {
				textSpeed = secondTwo;
				pressCircleRadius = radius;
				currentPointX = point2X;
			}

			if (point3X - radius < startX && startX < point3X + radius) {
				textSpeed = secondThree;
				pressCircleRadius = radius;
				currentPointX = point3X;
			}

			if (point4X - radius < startX && startX < point4X + radius) {
				textSpeed = secondFour;
				pressCircleRadius = radius;
				currentPointX = point4X;
			}

			if (point5X - radius < startX && startX < point5X + radius) {
				textSpeed = secondFive;
				pressCircleRadius = radius;
				currentPointX = point5X;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			/* 设高亮 */
			float xPos = event.getX();
			pressCircleRadius = radius + 10;
			// Moves count only within radius + 100 of the thumb; farther moves are ignored.
			if(currentPointX - radius - 100 < xPos && xPos < currentPointX + radius + 100){
			// The thumb follows the finger by its distance from startX. Strictly between the end
			// stops, startX follows the finger. Otherwise the thumb is clamped to the end stop and
			// startX stays unchanged.
			currentPointX += xPos - startX;
			if(currentPointX > point1X && currentPointX < point5X){
				startX = xPos;
			}else{
				if(currentPointX < point1X) currentPointX = point1X;
				if(currentPointX > point5X) currentPointX = point5X;
			}
			/*回调监听器*/

			if (point1X - radius < currentPointX && currentPointX < point1X + radius) {
				textSpeed = secondOne;
				if (speedDataChangeListener != null) {
					speedDataChangeListener.onSpeedDataChanging(textSpeed);
				}
			}

			if (point2X - radius < currentPointX && currentPointX < point2X + radius) {
				textSpeed = secondTwo;
				if (speedDataChangeListener != null) {
					speedDataChangeListener.onSpeedDataChanging(textSpeed);
				}
			}

			if (point3X - radius < currentPointX && currentPointX < point3X + radius) {
				textSpeed = secondThree;
				if (speedDataChangeListener != null) {
					speedDataChangeListener.onSpeedDataChanging(textSpeed);
				}
			}

			if (point4X - radius < currentPointX && currentPointX < point4X + radius) {
				textSpeed = secondFour;
				if (speedDataChangeListener != null) {
					speedDataChangeListener.onSpeedDataChanging(textSpeed);
				}
			}

			if (point5X - radius < currentPointX && currentPointX < point5X + radius) {
				textSpeed = secondFive;
				if (speedDataChangeListener != null) {
					speedDataChangeListener.onSpeedDataChanging(textSpeed);
				}
			}
			}
				break;
		case MotionEvent.ACTION_UP:
			// On release the thumb snaps to the stop whose band contains it and that stop's count
			// is reported. currentSelect is updated only inside the listener check, so without a
			// listener getCurrentSelect keeps its old value.
			pressCircleRadius = radius;
			if (point1X - radius < currentPointX && currentPointX < point1X + radius) {
				currentPointX = point1X;
				if (speedDataChangeListener != null) {
					currentSelect = 15;
					speedDataChangeListener.onSpeedDataChanged(times1);
				}
			}

			if (point2X - radius < currentPointX && currentPointX < point2X + radius) {
				currentPointX = point2X;
				if (speedDataChangeListener != null) {
					currentSelect = 60;
					speedDataChangeListener.onSpeedDataChanged(times2);
				}
			}

			if (point3X - radius < currentPointX && currentPointX < point3X + radius) {
				currentPointX = point3X;
				if (speedDataChangeListener != null) {
					currentSelect = 150;
					speedDataChangeListener.onSpeedDataChanged(times3);
				}
			}

			if (point4X - radius < currentPointX && currentPointX < point4X + radius) {
				currentPointX = point4X;
				if (speedDataChangeListener != null) {
					currentSelect = 300;
					speedDataChangeListener.onSpeedDataChanged(times4);
				}
			}

			if (point5X - radius < currentPointX && currentPointX < point5X + radius) {
				currentPointX = point5X;
				if (speedDataChangeListener != null) {
					currentSelect = 600;
					speedDataChangeListener.onSpeedDataChanged(times5);
				}
			}
			break;
		}
		// Every action redraws and returns true, so the view keeps receiving the whole gesture.
		invalidate();
		return true;
	}

	/**
	 * 设值
	 */
	public void setCurrentSelect(String sel) {
		// Takes a count as text. Anything other than 15, 60, 300 or 600, null included, selects
		// the 150 / 5s stop. The listener is not called.
		if("15".equals(sel)){
			currentPointX = point1X;
			currentSelect = 15;
			textSpeed = secondOne;
		}else if("60".equals(sel)){
			currentPointX = point2X;
			currentSelect = 60;
			textSpeed = secondTwo;
		}else if("300".equals(sel)){
			currentPointX = point4X;
			currentSelect = 300;
			textSpeed = secondFour;
		}else if("600".equals(sel)){
			currentPointX = point5X;
			currentSelect = 600;
			textSpeed = secondFive;
		}else{
			currentPointX = point3X;
			currentSelect = 150;
			textSpeed = secondThree;
		}
		
		invalidate();
	}

	/**
	 * 设置速度变化事件监听
	 * 
	 * @param listener
	 */
	public void setOnSpeedChangeListener(OnSpeedDataChangeListener listener) {
		this.speedDataChangeListener = listener;
	}

	public interface OnSpeedDataChangeListener {
		public void onSpeedDataChanged(String speed);
		public void onSpeedDataChanging(String speed);
	}
	public int getCurrentSelect(){
		
		return this.currentSelect;
	}

}
