/*
 * Models one report as nested Gson types. ReportResult wraps a ReportBean under "result"; its tjxx
 * holds three lists of TjAdvice, TjItem and TjSummary entries, and each TjItem carries its own
 * Xjitem list. No field uses SerializedName, so every JSON key must match its field name, case
 * included.
 */
package com.android.wxf.sanjian.data.model;

import java.util.List;

public class ReportBean {


    public String name;
    public TjxxBean tjxx;
    public String tjdate;

    public class ReportResult extends BaseOutModel {
        public ReportBean result;
    }

    public class TjxxBean {
        public List<TjAdvice> tj_advice;
        public List<TjItem> tj_item;
        public List<TjSummary> tj_summary;
    }

    public class TjAdvice {

        public String summary;
        public String advicebote;
        public String doctor_last;
    }

    public class TjItem {

        public String sjitem_name;
        public String sjitem_code;
        public String xjitem_code;
        public String xjitem_name;
        public String is_normal;
        /**
         * Unusual, Snum and Xjitem are capitalized, and the JSON keys must be capitalized the same
         * way.
         */
        public String Unusual;
        public int Snum;
        public List<Xjitem> Xjitem;
    }

    public class TjSummary {

        public String summarynote;
        public String organ_name;
        public String doctor;
    }

    public class Xjitem {

        public String is_normal;
        public String xjitem_code;
        public String xjitem_name;
    }
}
