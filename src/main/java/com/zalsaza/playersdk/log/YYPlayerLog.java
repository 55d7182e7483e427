/*
 * Keeps one process-wide log sink in static state. initialize closes any earlier file, opens the
 * new one for append and stores the options. log sends each message to logcat and, while a writer
 * is open, appends it to a shared buffer. flush writes the buffer out and clears it, and close
 * flushes and drops the writer, which returns logging to logcat only. The methods that touch the
 * buffer or the writer are synchronized on the class.
 */
package com.zalsaza.playersdk.log;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Every message goes to logcat; while initialized, messages of at least
 * logLevel (an android.util.Log priority) are also buffered and written to the log file once the
 * buffer passes buffSizeInBytes, on flush and on close.
 */
public class YYPlayerLog {

    public static class LogOptions {
        public int buffSizeInBytes;
        public String logFileName;
        public int logLevel;
    }

    /**
     * The stored object is kept by reference and read at each log call. close clears mWriter but
     * leaves this set, and log checks mWriter before reading it.
     */
    private static LogOptions mOptions = null;
    private static Writer mWriter = null;
    private static final StringBuilder mBuffer = new StringBuilder();
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized boolean initialize(String directory, LogOptions options) {
        // The earlier file is flushed and closed first, so a failed initialize also leaves no file
        // open.
        close();
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs())
            return false;
        try {
            // The true argument opens the file for append, so reopening it keeps its earlier
            // lines.
            mWriter = new OutputStreamWriter(new FileOutputStream(new File(dir, options.logFileName), true), "UTF-8");
        } catch (IOException e) {
            return false;
        }
        // Options are stored only after the writer has opened, so log never finds a writer without
        // options.
        mOptions = options;
        return true;
    }

    public static void debug(Object obj, String format, Object... args) {
        log(Log.DEBUG, obj, format, args);
    }

    public static void error(Object obj, String format, Object... args) {
        log(Log.ERROR, obj, format, args);
    }

    private static synchronized void log(int priority, Object obj, String format, Object... args) {
        // Messages are formatted only when arguments are given, as they may hold '%' signs.
        String message = (args != null && args.length > 0) ? String.format(format, args) : format;
        // The tag is the part of the class name after the last dot, e.g. a.b.LogTest gives
        // "LogTest". A null obj throws here.
        String name = obj.getClass().getName();
        String tag = name.substring(name.lastIndexOf('.') + 1);
        Log.println(priority, tag, message);

        // Logcat always gets the message; the file also needs an open writer and a priority of at
        // least logLevel. For example, DEBUG (3) is kept out of the file when logLevel is ERROR
        // (6).
        if (mWriter == null || priority < mOptions.logLevel)
            return;
        // Only two markers are written: ERROR gives E/, and every other priority gives D/.
        mBuffer.append(TIME_FORMAT.format(new Date())).append(priority == Log.ERROR ? " E/" : " D/")
                .append(tag).append(": ").append(message).append('\n');
        // The limit counts chars, not bytes, and is checked after appending, so a single message
        // longer than the limit is written at once.
        if (mBuffer.length() > mOptions.buffSizeInBytes)
            flush();
    }

    public static synchronized void flush() {
        if (mWriter == null)
            return;
        try {
            mWriter.write(mBuffer.toString());
            mWriter.flush();
        } catch (IOException e) {
            Log.e("YYPlayerLog", "log write failed: " + e);
        }
        // The buffer is cleared even after a failed write, so those lines are dropped, not
        // retried.
        mBuffer.setLength(0);
    }

    public static synchronized void close() {
        flush();
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                Log.e("YYPlayerLog", "log close failed: " + e);
            }
            mWriter = null;
        }
    }
}
