/*
 * Groups entries by year, with DatalistBean holding each entry. PayRecordResult maps the "result"
 * array onto a list of years.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class PayRecord {

    public int year;
    /**
     * Defaults to false and changes only when set in code or present in the JSON.
     */
    public boolean isExpand = false;
    public List<DatalistBean> datalist;


    public static class DatalistBean {

        public String payname;
        public String time;
        public String title;
        public String summary;
        public boolean iselectir;

    }

    public class PayRecordResult extends BaseModel{
        @SerializedName("result")
        public List<PayRecord> list;
    }
}
