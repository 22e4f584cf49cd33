/*
 * Declares two playback callbacks: one for start, and one that carries an integer state code.
 */
package com.evroren.www.widget;

public interface GLFrameSurfaceListener {
	public void onPlayStart();
	public void onPlayState(int state);
}
