/*
 * Gson models for bills grouped by fee category. Each BillBean is one category with its BillsChild
 * line items, and BillResult wraps the category list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BillBean {

  public String categoryName;
  public String categoryId;
  /**
   * A boxed Double, so a missing price stays null, and unboxing it into a double would throw.
   */
  public Double price;
  /**
   * UI state kept on the model; it stays false unless the JSON carries the key.
   */
  public boolean isExpand;

  public List<BillsChild> list;

  public class BillResult extends DataResult {
    @SerializedName("data")
    public List<BillBean> list;
  }

  /**
   * Static nested, so line items can be created without an enclosing BillBean.
   */
  public static class BillsChild {

    public String areaName;
    public String lastEndNum;
    /**
     * Primitive doubles default to 0.0 when absent, while the boxed Double fields stay null.
     */
    public double billFeeRecord;
    public String userId;
    public String endNum;
    public String unit;
    public String priceType;
    public String roomId;
    public String remark;
    public String orderId;
    public String userName;
    public String positionName;
    public String month;
    public String chargeTime;
    public String id;
    public double priceUnit;
    public String collectMode;
    public Double defaultFee;
    public Double mustFee;
    public String categoryId;
    public double multiplier;
    public String chargeMode;
    public String ownerName;
    public String billStatus;
    public String copyId;
    public Double discountFee;
    public double billFee;
    //停车单属性
    public String areaId;
    public String createTime;
    public String categoryName;
    public String ownerId;
    public String limitsTime;
    public String positionType;
    public String giveChange;
    public Double realityFee;
    public boolean isChecked;
    public String totalRemark;
  }
}
