/*
 * Serializable Gson model for an article-like entry with title, content, pictures, author, area
 * and category. GGXXBeanResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GGXXBean implements Serializable {

    public String id;
    public String title;
    public String content;
    public String profile;
    public String indexNewPic;
    public String userName;
    public String userId;
    public String indexPic;
    public String areaName;
    public String areaId;
    public String categoryId;
    public String categoryName;
    /**
     * Kept as a string; no date parsing happens in this model.
     */
    public String createTime;

    public class GGXXBeanResult extends DataResult {
        @SerializedName("data")
        public List<GGXXBean> list;
    }
}
