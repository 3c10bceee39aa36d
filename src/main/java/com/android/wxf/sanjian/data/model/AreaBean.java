/*
 * Gson model for a residential area's id and name. AreaResult holds the list under "data" along
 * with DataResult's status fields.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaBean {

    public String id;
    public String residentialName;

    public class AreaResult extends DataResult {
        @SerializedName("data")
        public List<AreaBean> list;
    }
}
