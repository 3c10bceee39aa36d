/*
 * Holds one poll's title, explanation, time window and residential fields as strings. StarResult
 * maps the response's "data" array onto a list.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 评选bean
 **/
public class StarBean {


    public String id;
    public String createTime;
    /**
     * Kept as text, so status checks compare strings rather than numbers.
     */
    public String status;
    public String title;
    public String explanation;
    public String residentialId;
    public String endTime;
    public String residentialName;
    public String startTime;

    public class StarResult extends DataResult {
        @SerializedName("data")
        public List<StarBean> list;
    }
}
