package com.belnodex.paintmaster.base;

import android.content.Context;
import android.util.Log;

/**
 * Default handler for uncaught exceptions: records the crash in the log, then hands it on to the
 * handler that was the default before this one.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public UnCaughtException(Context context) {
        this.context = context;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("UnCaughtException", "Crash in " + context.getClass().getSimpleName() + " on thread " + thread.getName(), throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
