/*
 * A Runnable base that stores a delay value for subclasses; its own run is empty.
 */
package com.evroren.www.util;

/**
 * 带延迟时间的 Runnable
 */
public class DialogRunnable implements Runnable {
    /**
     * 需要延迟的时间
     */
    protected long delayTime = 0;

    public DialogRunnable(long delayTime) {
        super();
        this.delayTime = delayTime;
    }

    @Override
    public void run() {
    }

}
