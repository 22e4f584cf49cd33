/*
 * Singleton Android logger that formats a message and writes it to android.util.Log at the chosen
 * level. Every public overload lacking a tag or a print flag fills in DEFAULT_TAG and
 * JUDGE_PRINT_LOG and forwards to the matching boolean-plus-tag method, the only methods that test
 * the flag. Those build the text through createMessage or splitErrorMessage and hand it to
 * printLog, which picks the Log call from the level constant. Formatting failures become text
 * instead of exceptions.
 */
package com.evroren.www.util.log;

import android.util.Log;

/**
 * Log Manager, convenient log output.
 */

public enum LogUtils implements IPrinter {

    /**
     * The single enum constant makes LogUtils.INSTANCE the one shared logger, with its fields
     * fixed when the class loads.
     */
    INSTANCE;

    /**
     * Copied into JUDGE_PRINT_LOG, which every overload without an explicit boolean uses; calls
     * that pass their own flag ignore it.
     */
    public static final boolean PRING_LOG = true;

    /** 是否输出日志打印 */
    private final boolean JUDGE_PRINT_LOG = LogUtils.PRING_LOG;

    /** 默认语句的标记 */
    private final String DEFAULT_TAG = "Evroren_Log";

    /**
     * Forms without a tag or flag supply DEFAULT_TAG and the class-wide switch, then delegate to
     * the boolean-plus-tag method of the same level.
     */
    public void d(String message, Object... args) {
        d(JUDGE_PRINT_LOG, DEFAULT_TAG, message, args);
    }
    public void e(String message, Object... args) {
        e(JUDGE_PRINT_LOG, DEFAULT_TAG, message, args);
    }
    public void e(final Throwable throwable, String message, Object... args) {
        e(JUDGE_PRINT_LOG, DEFAULT_TAG, throwable, message, args);
    }
    public void w(String message, Object... args) {
        w(JUDGE_PRINT_LOG, DEFAULT_TAG, message, args);
    }
    public void i(String message, Object... args) {
        i(JUDGE_PRINT_LOG, DEFAULT_TAG, message, args);
    }
    public void v(String message, Object... args) {
        v(JUDGE_PRINT_LOG, DEFAULT_TAG, message, args);
    }
    public void wtf(String message, Object... args) { wtf(JUDGE_PRINT_LOG, DEFAULT_TAG, message, args);  }

    public void d(String tag, String message, Object... args) {
        d(JUDGE_PRINT_LOG, tag, message, args);
    }
    public void e(String tag, String message, Object... args) {
        e(JUDGE_PRINT_LOG, tag, message, args);
    }
    public void e(String tag, final Throwable throwable, String message, Object... args) {
        e(JUDGE_PRINT_LOG, tag, throwable, message, args);
    }
    public void w(String tag, String message, Object... args) {
        w(JUDGE_PRINT_LOG, tag, message, args);
    }
    public void i(String tag, String message, Object... args) {
        i(JUDGE_PRINT_LOG, tag, message, args);
    }
    public void v(String tag, String message, Object... args) {
        v(JUDGE_PRINT_LOG, tag, message, args);
    }
    public void wtf(String tag, String message, Object... args) { wtf(JUDGE_PRINT_LOG, tag, message, args);  }

    public void d(final boolean isPrint, String message, Object... args) {
        d(isPrint, DEFAULT_TAG, message, args);
    }
    public void e(final boolean isPrint, String message, Object... args) {
        e(isPrint, DEFAULT_TAG, message, args);
    }
    public void e(final boolean isPrint, Throwable throwable, String message, Object... args) {
        e(isPrint, DEFAULT_TAG, throwable, message, args);
    }
    public void w(final boolean isPrint, String message, Object... args) {
        w(isPrint, DEFAULT_TAG, message, args);
    }
    public void i(final boolean isPrint, String message, Object... args) {
        i(isPrint, DEFAULT_TAG, message, args);
    }
    public void v(final boolean isPrint, String message, Object... args) {
        v(isPrint, DEFAULT_TAG, message, args);
    }
    public void wtf(final boolean isPrint, String message, Object... args) { wtf(isPrint, DEFAULT_TAG, message, args);  }

    /**
     * Terminal method for its level: only here is isPrint checked, so a false flag skips the
     * formatting work as well as the output.
     */
    public void d(final boolean isPrint, String tag, String message, Object... args) {
        if (isPrint)
            printLog(Log.DEBUG, tag, createMessage(message, args));
    }
    public void e(final boolean isPrint, String tag, String message, Object... args) {
        if (isPrint)
            printLog(Log.ERROR, tag, createMessage(message, args));
    }
    /**
     * splitErrorMessage appends the throwable's toString after the formatted message, or logs the
     * throwable alone when message is null.
     */
    public void e(final boolean isPrint, String tag, final Throwable throwable, String message, Object... args) {
        if (isPrint)
            printLog(Log.ERROR, tag, splitErrorMessage(throwable, message, args));
    }
    public void w(final boolean isPrint, String tag, String message, Object... args) {
        if (isPrint)
            printLog(Log.WARN, tag, createMessage(message, args));
    }
    public void i(final boolean isPrint, String tag, String message, Object... args) {
        if (isPrint)
            printLog(Log.INFO, tag, createMessage(message, args));
    }
    public void v(final boolean isPrint, String tag, String message, Object... args) {
        if (isPrint)
            printLog(Log.VERBOSE, tag, createMessage(message, args));
    }
    public void wtf(final boolean isPrint, String tag, String message, Object... args) {
        if (isPrint)
            printLog(Log.ASSERT, tag, createMessage(message, args));
    }

    public void e(final Throwable throwable) {
        e(JUDGE_PRINT_LOG, DEFAULT_TAG, throwable);
    }
    public void e(String tag, final Throwable throwable) {
        e(JUDGE_PRINT_LOG, tag, throwable);
    }
    /**
     * Passing null as the second argument binds it to message and leaves args empty, so the output
     * is just throwable.toString(); if throwable is null too it becomes "message is null".
     */
    public void e(final boolean isPrint, String tag, final Throwable throwable) {
        if (isPrint) {
            printLog(Log.ERROR, tag, splitErrorMessage(throwable, null));
        }
    }

    /**
     * Maps a Log level constant to the matching Log method; ASSERT goes to Log.wtf, and any value
     * not listed falls back to debug.
     */
    private static void printLog(int logType, String tag, String msg) {
        switch (logType) {
            case Log.VERBOSE:
                Log.v(tag, msg);
                break;
            case Log.DEBUG:
                Log.d(tag, msg);
                break;
            case Log.INFO:
                Log.i(tag, msg);
                break;
            case Log.WARN:
                Log.w(tag, msg);
                break;
            case Log.ASSERT:
                Log.wtf(tag, msg);
                break;
            case Log.ERROR:
                Log.e(tag, msg);
                break;
            default:
                Log.d(tag, msg);
                break;
        }
    }

    /**
     * Checks run in order: null message, null args, empty args, then formatting. Any exception
     * from String.format, such as a missing argument, is returned as its toString, so this method
     * never throws.
     */
    private String createMessage(String message, Object... args) {
        try {
            if (message == null)
                return "message is null";

            if (args == null)
                return "params is null";

            // With no arguments the text is returned untouched, so "100% done" is not parsed as a
            // format string; with args, "id=%d" and {5} give "id=5".
            if (args.length==0)
                return message;

            return String.format(message, args);
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Joins the formatted message and the throwable with " : ". For "load %s", args {"a"} and new
     * IOException("x"), the result is "load a : java.io.IOException: x".
     */
    private String splitErrorMessage(final Throwable throwable, String message, Object... args) {
        try {
            if (throwable != null) {
                if (message != null) {
                    return createMessage(message, args) + " : " + throwable.toString();
                } else {
                    return throwable.toString();
                }
            } else {
                return createMessage(message, args);
            }
        } catch (Exception e) {
            return e.toString();
        }
    }
}
