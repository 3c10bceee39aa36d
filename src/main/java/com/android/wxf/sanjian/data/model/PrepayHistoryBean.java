/*
 * Holds one prepayment record, with nearly every value as a string so the server's values arrive
 * as text. PrepayHistoryResult maps the response's "data" array onto a list.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 预缴费记录
 **/
public class PrepayHistoryBean {

    public String id;
    public String ownerId;
    public String ownerName;
    public String priceType;
    public String priceTypeName;
    /**
     * Filled from the JSON key peiceTypeId exactly as spelled. Renaming the field without adding a
     * SerializedName would stop it being filled.
     */
    public String peiceTypeId;
    public String price;
    public String num;
    public String houseId;
    public String houseName;
    public String residentialId;
    public String residentialName;
    public String orderNumber;
    public String state;
    public String type;
    public String dateTime;

    public String time;

    /**
     * Boxed, so null when absent.
     */
    public Double money;

    public class PrepayHistoryResult extends DataResult {
        @SerializedName("data")
        public List<PrepayHistoryBean> list;
    }
}
