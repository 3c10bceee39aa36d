/*
 * Holds a name, title and id. TypeResult maps a response's "result" array onto a list, in the same
 * shape as LinLiType.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Type {

    public String name;
    public String title;
    public String id;

    public class TypeResult extends BaseModel{
        @SerializedName("result")
        public List<Type> list;
    }
}
