/*
 * Gson model for a product listing with stock, prices, images, category and collect status.
 * HomeGoodBeanResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeGoodBean {

    public String id;
    public String productCode;
    public String title;
    public String residentialName;
    public String residentialId;
    /**
     * stockNum and orderNum are ints, so missing values read as 0.
     */
    public int stockNum;
    public int orderNum;
    public String putTime;
    public String downTime;
    public String createTime;
    public String updateTime;
    public String status;
    public String goodsTag;
    public String picPath;
    public String categoryId;
    public String categoryName;
    /**
     * Prices arrive as strings, so any arithmetic needs parsing first.
     */
    public String marketPrice;
    public String price;
    public String expressFee;
    public String remark;
    public String newPicPath;
    public String defaultPicPath;
    public String collectStatus;
    public String goodsContent;
    /**
     * Both goodsContent and goodsContentStr are kept; this model does not relate them.
     */
    public String goodsContentStr;


    public class HomeGoodBeanResult extends DataResult{
        @SerializedName("data")
        public List<HomeGoodBean> list;
    }
}
