// Stand-in for the Tencent Open SDK's log file settings (com.tencent.open.a.b): where and how a writes.
package com.tencent.open.a;

import java.io.File;

public class b {
    final File folder;
    final int bufferSize;
    final String prefix;
    final String extension;
    final String fileDatePattern;
    final String lineTimePattern;
    final int keepFiles;
    final String charset;
    final long flushInterval;

    public b(File folder, int bufferSize, String prefix, String extension, String fileDatePattern,
             String lineTimePattern, int keepFiles, String charset, long flushInterval) {
        this.folder = folder;
        this.bufferSize = bufferSize;
        this.prefix = prefix;
        this.extension = extension;
        this.fileDatePattern = fileDatePattern;
        this.lineTimePattern = lineTimePattern;
        this.keepFiles = keepFiles;
        this.charset = charset;
        this.flushInterval = flushInterval;
    }
}
