/*
 * Holds one repair order with its owner, content, status, reply and rating fields as Gson reads
 * them. RepairResult maps the response's "data" array onto a list, and Serializable lets an order
 * be passed whole.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RepairBean implements Serializable{


    public String id;

    public String ownerName;
    public String ownerTel;
    public String areaName;
    public String ownerAddr;
    public String repairsType;
    public String repairsContent;
    public String repairsStatus;
    public String realname;
    public String remark;
    public String createTime;
    /**
     * Primitive, so 0 when no rating is in the JSON.
     */
    public int rate;
    public String rateContent;
    public String rateTime;
    public String picPath;
    public String resultPic;
    public String userTel;
    public String overTime;
    public String replyContent;
    public String replyTime;

    public Object ownerGender;

    /**
     * Boxed, so null when no price is present; check before unboxing.
     */
    public Double price;

    public class RepairResult extends DataResult{
        @SerializedName("data")
        public List<RepairBean> list;
    }
}
