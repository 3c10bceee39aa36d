/*
 * Serializable Gson model for an item with integral, stock, price and image fields.
 * JiFenGoodResult wraps a list under "data", and JiFenGoodInfoResult wraps a single item.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JiFenGood implements Serializable {

    public String id;
    public String productCode;
    public String residentialId;
    public String residentialIdStr;
    public String title;
    public String residentialName;
    /**
     * Strings here, unlike HomeGoodBean, so an absent value is null rather than 0.
     */
    public String stockNum;
    public String orderNum;
    public String integral;
    public String createTime;
    public String status;
    public String goodsTag;
    public String picPath;
    public String categoryId;
    public String categoryName;
    public String price;
    public String expressFee;
    public String remark;
    public String newPicPath;
    public String defaultPicPath;
    public String count;
    public String goodsContent;
    public String goodsContentStr;
    public String downTime;

    public class JiFenGoodResult extends DataResult{
        @SerializedName("data")
        public List<JiFenGood> list;
    }
    public class JiFenGoodInfoResult extends DataResult{
        /**
         * The field is named data, so Gson maps the "data" key to one object without an
         * annotation.
         */
        public JiFenGood data;
    }
}
