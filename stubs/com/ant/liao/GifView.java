package com.ant.liao;

// Stand-in for the com.ant.liao GifView: shows a GIF resource, played by android.graphics.Movie,
// scaled to fit and centred.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
	public enum GifImageType { SYNC_DECODER }

	private Movie movie;
	private long start;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImage(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		start = 0;
		requestLayout();
		invalidate();
	}

	/** Movie decodes the whole GIF at once, so every decoding mode shows the same. */
	public void setGifImageType(GifImageType type) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			postInvalidateDelayed(40);
		}
	}
}
