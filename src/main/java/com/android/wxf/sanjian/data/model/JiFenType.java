/*
 * Gson model for a category entry with ordering, status and picture. JiFenTypeResult wraps the
 * list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JiFenType {

    public String id;
    public String residentialName;
    public String residentialId;
    public String category;
    /**
     * A string, so sorting by it compares text, not numbers.
     */
    public String orderNum;
    public String status;
    public String createTime;
    public String picPath;
    public String content;


    public class JiFenTypeResult extends DataResult {
        @SerializedName("data")
        public List<JiFenType> list;
    }
}
