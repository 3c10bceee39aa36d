/*
 * Holds one candidate with a vote count and photo path. StarDetailResult maps the "data" array
 * onto a list.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 候选人列表
 **/
public class StarDetailBean {

    public String id;
    public String content;
    /**
     * Primitive, so 0 when the key is absent.
     */
    public int vote;
    public String userId;
    public String photoPath;
    public String flag;

    public String name;
    public String parentId;

    public class StarDetailResult extends DataResult {
        @SerializedName("data")
        public List<StarDetailBean> list;
    }
}
