/*
 * Models a whole response rather than extending a result base: code, message and a result list of
 * ResultBean, each carrying its own list of PicsBean. All nested types are static, so Gson builds
 * them directly.
 */
package com.android.wxf.sanjian.data.model;

import java.util.List;

public class TUPIAN {

    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public int xmid;
        public int bagid;
        public String bagname;
        public boolean showonce;
        public boolean isenabled;
        public int downcount;
        public String startdatetime;
        public String enddatetime;
        public String bagversion;
        /**
         * A single string, read separately from the per-picture entries in pics; both are taken as
         * sent.
         */
        public String picurls;
        public String mark;
        public String opt;
        public Object optint;

        public List<PicsBean> pics;

        public static class PicsBean {
            public int picid;
            public String picurl;
            public String mark;
            public String opt;
            public Object optint;
        }
    }
}
