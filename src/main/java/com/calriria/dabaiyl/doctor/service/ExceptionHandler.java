package com.calriria.dabaiyl.doctor.service;

import android.util.Log;

/**
 * Logs an uncaught exception with its stack trace, then hands it to the handler installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ExceptionHandler";

    private static ExceptionHandler instance;

    private Thread.UncaughtExceptionHandler previous;

    private ExceptionHandler() {
    }

    public static synchronized ExceptionHandler getInstance() {
        if (instance == null) {
            instance = new ExceptionHandler();
        }
        return instance;
    }

    /**
     * Installs this handler as the default one; later calls keep it in place.
     */
    public synchronized void updateError() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
