/*
 * Declares the logging contract as four parallel overload sets for the levels d, e, w, i, v and
 * wtf. The four sets are message only, tag plus message, a leading boolean, and boolean plus tag,
 * each taking a message with varargs. The error level adds forms that take a Throwable, with or
 * without a message. LogUtils implements the contract by forwarding the shorter forms to the
 * boolean-plus-tag set, where false means nothing is printed.
 */
package com.evroren.www.util.log;

/**
 * Define the log output behavior of each method
 */

public interface IPrinter {

    void d(String message, Object... args);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void e(Throwable throwable);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    void d(String tag, String message, Object... args);

    void e(String tag, String message, Object... args);

    void e(String tag, Throwable throwable, String message, Object... args);

    void e(String tag, Throwable throwable);

    void w(String tag, String message, Object... args);

    void i(String tag, String message, Object... args);

    void v(String tag, String message, Object... args);

    void wtf(String tag, String message, Object... args);

    /**
     * The leading boolean gates output per call; in LogUtils the overloads without it pass the
     * class-wide switch instead.
     */
    void d(boolean isPrint, String message, Object... args);

    void e(boolean isPrint, String message, Object... args);

    void e(boolean isPrint, Throwable throwable, String message, Object... args);

    void w(boolean isPrint, String message, Object... args);

    void i(boolean isPrint, String message, Object... args);

    void v(boolean isPrint, String message, Object... args);

    void wtf(boolean isPrint, String message, Object... args);

    void d(boolean isPrint, String tag, String message, Object... args);

    void e(boolean isPrint, String tag, String message, Object... args);

    void e(boolean isPrint, String tag, Throwable throwable, String message, Object... args);

    void e(boolean isPrint, String tag, Throwable throwable);

    void w(boolean isPrint, String tag, String message, Object... args);

    void i(boolean isPrint, String tag, String message, Object... args);

    void v(boolean isPrint, String tag, String message, Object... args);

    void wtf(boolean isPrint, String tag, String message, Object... args);

}
