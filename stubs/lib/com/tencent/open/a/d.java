// Stand-in for the Tencent Open SDK's log utilities (com.tencent.open.a.d): level filter and storage check.
package com.tencent.open.a;

import android.os.Environment;

public class d {

    /** Level filter. */
    public static class a {
        /** True when the level's bit is in the mask. */
        public static boolean a(int mask, int level) {
            return (mask & level) == level;
        }
    }

    /** External storage. */
    public static class c {
        /** Its free space, or null when it is not mounted writable. */
        public static d_2 b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new d_2(Environment.getExternalStorageDirectory().getUsableSpace());
        }
    }

    /** A storage volume's free space. */
    public static class d_2 {
        private final long freeBytes;

        public d_2(long freeBytes) {
            this.freeBytes = freeBytes;
        }

        public long c() {
            return freeBytes;
        }
    }
}
