// Stand-in for the Tencent Open SDK's log settings (com.tencent.open.a.c): the values the logger f reads.
package com.tencent.open.a;

import java.io.File;

public class c {
    /** Logcat tag of the logger. */
    public static String a = "openSDK_LOG";
    /** Levels (bits 1, 2, 4, 8, 16) that also go to the log file. */
    public static int c = 1 | 2 | 4 | 8 | 16;
    /** Date in the file name: one file per day. */
    public static String h = "yyyy-MM-dd";
    /** Log folder, under external storage or the app's files folder. */
    public static String i = "Tencent" + File.separator + "openlog";
    /** Charset of the file. */
    public static String k = "UTF-8";
    /** Free bytes external storage must have before the log goes there. */
    public static long l = 8L * 1024 * 1024;
    /** File name prefix. */
    public static String m = "opensdk";
    /** File name extension. */
    public static String n = ".log";
    /** Time stamp at the start of each line. */
    public static String o = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Write buffer size, in chars. */
    public static int s = 8 * 1024;
    /** Longest time, in ms, a written line may stay in the buffer (0: flushed at once). */
    public static long t = 0;
}
