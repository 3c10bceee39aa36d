/*
 * Serializable Gson model for an exchange record linking goods, owner, address and integral.
 * JiFenHistoryResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JiFenHistory implements Serializable {

    public String id;
    public String number;
    public String goodsId;
    public String goodsName;
    public String residentialId;
    public String residentialName;
    public String ownerId;
    public String ownerName;
    /**
     * A string, so totals need parsing first.
     */
    public String integral;
    public String createTime;
    public String addressId;
    public String address;
    public String remark;
    public String state;
    public String picPath;
    /**
     * Separate from createTime; both stay unparsed strings.
     */
    public String conversionTime;

    public class JiFenHistoryResult extends DataResult {
        @SerializedName("data")
        public List<JiFenHistory> list;
    }
}
