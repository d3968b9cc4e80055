/*
 * Logging contract with debug, error, info, verbose and warning levels, each taking a tag and
 * message, optionally a Throwable, and returning an int.
 */
package com.ixvizo.pfys.wight.photoview.log;

public interface Logger {
    int d(String tag, String msg);

    int d(String tag, String msg, Throwable tr);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable tr);

    int i(String tag, String msg);

    int i(String tag, String msg, Throwable tr);

    int v(String tag, String msg);

    int v(String tag, String msg, Throwable tr);

    int w(String tag, String msg);

    int w(String tag, String msg, Throwable tr);
}
