/*
 * Installs itself as the process-wide default uncaught-exception handler through init, which must
 * run before crashes can be logged. On a crash it writes the time, thread, device and stack trace
 * to a new file under getLogDir. If that write fails, the failure is only logged. It then passes
 * the exception to the handler it replaced, or kills the process if there was none.
 */
package com.elneria.tfzniot.utils;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to getLogDir(context)/crash-yyyyMMdd-HHmmss.log, where
 * LogUploadService picks the logs up, then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler previous;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /** The directory the crash logs go to. */
    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    public void init(Context context) {
        // The application context is kept because this singleton lives as long as the process and
        // would otherwise hold on to an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // This check makes a second init harmless: otherwise previous would become this handler
        // itself, and the chain at the end would call itself without end.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = getLogDir(context);
            dir.mkdirs();
            // Names have one-second resolution, and FileWriter truncates, so a second crash within
            // the same second overwrites the first log.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            pw.println("time=" + time + " thread=" + thread.getName());
            pw.println("model=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            Logg.e(TAG, "could not write the crash log", e);
        }
        // With no earlier handler to end the app, the process is killed here.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}
