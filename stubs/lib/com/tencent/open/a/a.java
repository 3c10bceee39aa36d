// Stand-in for the Tencent Open SDK's file tracer (com.tencent.open.a.a): appends log lines to a daily file.
package com.tencent.open.a;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Files are named prefix + "." + date + extension inside the configured folder; when a new file
 * is opened, the oldest ones beyond keepFiles are deleted.
 */
public class a {

    private final b config;
    private Writer writer;
    private String currentName;
    private long lastFlush;

    public a(b config) {
        this.config = config;
    }

    /** Writes out what is buffered. */
    public synchronized void a() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException e) {
                Log.w(c.a, "log flush failed", e);
            }
            lastFlush = System.currentTimeMillis();
        }
    }

    /** Closes the file; a later line opens it again. */
    public synchronized void b() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Log.w(c.a, "log close failed", e);
            }
            writer = null;
            currentName = null;
        }
    }

    public synchronized void b(int level, Thread thread, long time, String tag, String msg, Throwable throwable) {
        StringBuilder line = new StringBuilder();
        line.append(new SimpleDateFormat(config.lineTimePattern, Locale.US).format(new Date(time)))
                .append(' ').append(levelName(level))
                .append(" [").append(thread == null ? "" : thread.getName()).append("] ")
                .append(tag).append(": ").append(msg).append('\n');
        if (throwable != null) {
            line.append(Log.getStackTraceString(throwable)).append('\n');
        }
        try {
            Writer out = open(time);
            out.write(line.toString());
            if (System.currentTimeMillis() - lastFlush >= config.flushInterval) {
                a();
            }
        } catch (IOException e) {
            Log.w(c.a, "log write failed", e);
        }
    }

    private Writer open(long time) throws IOException {
        String name = config.prefix + "." + new SimpleDateFormat(config.fileDatePattern, Locale.US).format(new Date(time)) + config.extension;
        if (writer != null && name.equals(currentName)) {
            return writer;
        }
        b();
        if (!config.folder.isDirectory() && !config.folder.mkdirs()) {
            throw new IOException("cannot create " + config.folder);
        }
        writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(new File(config.folder, name), true), config.charset), Math.max(1, config.bufferSize));
        currentName = name;
        deleteOldFiles();
        return writer;
    }

    private void deleteOldFiles() {
        File[] files = config.folder.listFiles();
        if (files == null) {
            return;
        }
        String[] names = new String[files.length];
        int count = 0;
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith(config.prefix + ".") && name.endsWith(config.extension)) {
                names[count++] = name;
            }
        }
        // The date pattern sorts by name in time order, so the first names are the oldest.
        Arrays.sort(names, 0, count);
        for (int i = 0; i < count - config.keepFiles; i++) {
            new File(config.folder, names[i]).delete();
        }
    }

    private static String levelName(int level) {
        switch (level) {
            case 1: return "V";
            case 2: return "D";
            case 4: return "I";
            case 8: return "W";
            case 16: return "E";
            default: return String.valueOf(level);
        }
    }
}
