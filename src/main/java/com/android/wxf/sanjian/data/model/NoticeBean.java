/*
 * Describes one notice as Gson reads it. NoticeResult extends DataResult and maps the response's
 * "data" array onto a list of these.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NoticeBean implements Serializable{

    public String areaName;
    public String content;
    public String id;
    public String optUser;
    /**
     * Declared as Object so Gson accepts any JSON shape here, yielding a map, list, string,
     * number, boolean or null.
     */
    public Object ownerUserList;
    public String recordStatus;
    public String sendScope;
    public String sendTime;
    public String title;

    public class NoticeResult extends DataResult {
        @SerializedName("data")
        public List<NoticeBean> list;
    }
}
