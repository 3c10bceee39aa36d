/*
 * Serializable Gson model for a category entry; GgxxCategaryResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GgxxCategaryBean implements Serializable {

    public String id;
    public String name;
    public String content;
    /**
     * A string, so status checks must compare text.
     */
    public String status;
    public String createTime;

    public class GgxxCategaryResult extends DataResult {
        @SerializedName("data")
        public List<GgxxCategaryBean> list;
    }
}
