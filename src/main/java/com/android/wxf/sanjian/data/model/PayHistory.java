/*
 * Holds one fee record, with readings, pricing and amounts as Gson reads them. PayHistoryResult
 * maps the response's "data" array onto a list.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 交费记录bean
 **/
public class PayHistory {


    public String id;
    public String lastEndNum;
    public String endNum;
    public String roomId;
    public String remark;
    public String chargeMode;
    /**
     * This and the other boxed Double fee fields stay null when the key is missing or null.
     * Unboxing such a field in arithmetic then throws NullPointerException, so check for null
     * before use.
     */
    public Double multiplier;
    public Double priceUnit;
    /**
     * Primitive ints such as priceType, billStatus and positionType become 0 when absent, which
     * cannot be told apart from a real 0.
     */
    public int priceType;
    public String giveChange;
    public String collectMode;
    public String orderId;
    public String copyId;
    public String month;
    public String createTime;
    public String userId;
    public String chargeTime;
    public Double defaultFee;
    public Double discountFee;
    public Double mustFee;
    public String areaId;
    public Double billFee;
    public Double realityFee;
    public int billStatus;

    public int positionType;
    public String positionName;
    public String userName;
    public String ownerName;
    public String ownerId;
    public String areaName;
    public String categoryId;
    public String categoryName;
    public String unit;
    public Double billFeeRecord;
    public String totalRemark;
    public String limitsTime;

    public class PayHistoryResult extends DataResult {
        @SerializedName("data")
        public List<PayHistory> list;
    }
}
