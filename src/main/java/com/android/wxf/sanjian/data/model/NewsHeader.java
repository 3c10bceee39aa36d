/*
 * Carries one item's fields, all as strings, so Gson keeps the text of whatever the server sends,
 * numbers included. NewsHeaderResult reads the "result" array into a list, and Serializable lets
 * items be passed whole.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsHeader implements Serializable{


    public String noticeid;
    public String pubdt_str;
    public String title;
    public String content;
    public String xmid;
    public String yzzh;
    public String readtime_str;
    public String unitid;
    public String id;
    public String ifread;
    public String author;

    public class NewsHeaderResult extends BaseModel {
        @SerializedName("result")
        public List<NewsHeader> list;
    }
}
