/*
 * Holds a name, title and id read by Gson. LinLiTypeResult maps a response's "result" array onto a
 * list of them.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinLiType {

    public String name;
    public String title;
    public String id;

    public class LinLiTypeResult extends BaseModel {
        @SerializedName("result")
        public List<LinLiType> list;
    }
}
