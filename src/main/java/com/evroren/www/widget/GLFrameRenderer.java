/*
 * Draws planar YUV 4:2:0 video frames onto a GLSurfaceView through a GLFrameProgram. A producer
 * thread first calls update(w, h) to allocate the three planes and fit the drawing quad to the
 * view, then pushes pixel data through either data update overload. Those overloads copy the bytes
 * while holding this object's monitor and then request a render. On the GL thread, onDrawFrame
 * takes the same monitor, uploads the planes and draws them, so it never reads a half-copied
 * frame. setViewSize must be called before update(w, h) for the aspect fit to take effect.
 */
package com.evroren.www.widget;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.evroren.www.util.log.LogUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = null;
	private GLSurfaceView          mTargetSurface;
	/**
	 * One program object is kept for the renderer's life; onSurfaceCreated rebuilds it only when
	 * isProgramBuilt reports false.
	 */
	private GLFrameProgram         mFrameProgram  = new GLFrameProgram(0);

	// Y,U,V frame buffer
	private ByteBuffer             yPlane;
	/**
	 * The plane buffers stay null until update(w, h) runs with a new positive size. Their
	 * capacities are w*h for Y and w*h/4 for U and for V.
	 */
	private ByteBuffer             uPlane;
	private ByteBuffer             vPlane;

	private int                    mVideoWidth;
	private int                    mVideoHeight;
	
	/**
	 * View size in pixels, set through setViewSize. While either value is 0, update(w, h) skips
	 * the aspect fit and leaves the program's vertex buffers unchanged.
	 */
	private int                    mScreenWidth;
	private int                    mScreenHeight;
	public GLFrameRenderer(GLSurfaceView surface) {
		mTargetSurface = surface;
	}
	
	public void setViewSize(int width,int height){
		mScreenWidth=width;
		mScreenHeight=height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Shares the monitor with the update methods, so the plane contents and the video size are
		// read as one consistent set.
		synchronized (this) {
			if (yPlane != null) {
				// reset position, have to be done
				yPlane.position(0);
				// put() leaves each buffer's position at the end of the copied data, so the
				// positions are rewound; the buffers given to buildTextures then start at their
				// first byte.
				uPlane.position(0);
				vPlane.position(0);
				mFrameProgram.buildTextures(yPlane, uPlane, vPlane, mVideoWidth, mVideoHeight);
				// Clearing to opaque black fills the letterbox bars that lie outside the fitted
				// quad.
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
				mFrameProgram.drawFrame();

			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		LogUtils.INSTANCE.d(TAG, "GLFrameRenderer :: onSurfaceChanged", new Object[0]);
		// The viewport always covers the whole surface; the aspect fit is done through the quad
		// vertices instead.
		GLES20.glViewport(0, 0, width, height);

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		LogUtils.INSTANCE.d(TAG, "GLFrameRenderer :: onSurfaceCreated", new Object[0]);
		if (mFrameProgram.isProgramBuilt() == false) {
			mFrameProgram.buildProgram();
			LogUtils.INSTANCE.d(TAG, "GLFrameRenderer :: buildProgram done", new Object[0]);
		}
	}

	/**
	 * Each array must fit its plane's capacity (w*h for Y, w*h/4 for U and V); otherwise put
	 * throws BufferOverflowException.
	 */
	public void update(byte[] ydata, byte[] udata, byte[] vdata) {
		synchronized (this) {
			yPlane.clear();
			uPlane.clear();
			vPlane.clear();
			yPlane.put(ydata, 0, ydata.length);
			uPlane.put(udata, 0, udata.length);
			vPlane.put(vdata, 0, vdata.length);
		}
		// The render request is made after the monitor is released.
		mTargetSurface.requestRender();
	}

	/**
	 * YUV imgData, Y height*width, u height*width/4, v height*width/4 
	 * 这个函数是将YUV图像数据存入yplane uplane vplane中
	 */
	@SuppressLint("NewApi")
	public void update(byte[] imgData, int size) {
		// size is the Y plane's byte count. The U and V planes follow it back to back in one I420
		// buffer, so imgData must hold at least size * 3 / 2 bytes.
		synchronized (this) {
			// For 1280x720 video, size = 921600 and offset = 230400, so U starts at 921600 and V
			// starts at 1152000.
			int offset = size/4;
			
			yPlane.clear();
			uPlane.clear();
			vPlane.clear();
			
			yPlane.put(imgData, 0, size);
			uPlane.put(imgData, size, offset);
			vPlane.put(imgData, size + offset, offset);
		}
		mTargetSurface.requestRender();
	}

	/**
	 * 更新图像预览大小，只在分辨率切换时有意义
	 */
	public void update(int w, int h) {
		
		LogUtils.INSTANCE.i(TAG, "======>w:"+w+" h:"+h, new Object[0]);
		
		// A width or height of zero or less is only logged.
		if (w > 0 && h > 0) {
			
			
            // Fit the video into the view while keeping its aspect ratio
            if (mScreenWidth > 0 && mScreenHeight > 0) {
            	// Height/width ratios of the view and the video. For a 1080x1920 view, viewRatio =
            	// 1.778; for 1280x720 video, videoRatio = 0.5625. Since viewRatio > videoRatio, the
            	// quad spans full width with y = ±0.316.
            	float viewRatio = 1f * mScreenHeight / mScreenWidth;
            	float videoRatio = 1f * h / w;
            	LogUtils.INSTANCE.i(TAG, "======>f1:"+viewRatio+" f2:"+videoRatio, new Object[0]);
            	LogUtils.INSTANCE.i(TAG, "======>mScreenHeight:"+mScreenHeight+" mScreenWidth:"+mScreenWidth, new Object[0]);
            	// An exact float comparison: only identical ratios reuse the full-screen
            	// squareVertices.
            	if (viewRatio == videoRatio) {
            		mFrameProgram.createBuffers(GLFrameProgram.squareVertices);
            	} else if (viewRatio < videoRatio) {
            		// Here the video is taller than the view, so it fills the full height and x is
            		// narrowed. A 1920x1080 view (0.5625) with 640x480 video (0.75) gives x =
            		// ±0.75.
            		viewRatio = viewRatio / videoRatio;
            		mFrameProgram.createBuffers(new float[]{
            				-viewRatio, -1.0f,
            				viewRatio, -1.0f,
            				-viewRatio, 1.0f,
            				viewRatio, 1.0f,});
            	} else {
            		videoRatio = videoRatio / viewRatio;
            		mFrameProgram.createBuffers(new float[]{
            				-1.0f, -videoRatio,
            				1.0f, -videoRatio,
            				-1.0f, videoRatio,
            				1.0f, videoRatio,});
            		
            	}
            }
        	LogUtils.INSTANCE.i(TAG, "======>"+(w != mVideoWidth || h != mVideoHeight), new Object[0]);
			// Buffers are reallocated only when the resolution changes, and the size and all three
			// planes are swapped under one lock so onDrawFrame never sees them of mixed sizes.
			if (w != mVideoWidth || h != mVideoHeight) {
				// For 1280x720, Y gets 921600 bytes and U and V get 230400 bytes each. With odd
				// sizes, the division by 4 truncates.
				int yarraySize     = w * h;
				int uvarraySize    = yarraySize / 4;
				synchronized (this) {
					mVideoWidth = w;
					mVideoHeight = h;
					yPlane = ByteBuffer.allocate(yarraySize);
					uPlane = ByteBuffer.allocate(uvarraySize);
					vPlane = ByteBuffer.allocate(uvarraySize);
				}
			}
		}
	}

	/**
	 * Replaces the surface view's background drawable.
	 */
	public void updateState(Drawable drawable) {
		mTargetSurface.setBackgroundDrawable(drawable);
	}
}
