/*
 * Gson model for an address entry with state and remark; DiZhiResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiZhi {

    public String id;
    public String address;
    public String state;
    public String remark;
    public String createTime;

    public class DiZhiResult extends DataResult {
        @SerializedName("data")
        public List<DiZhi> list;
    }
}
