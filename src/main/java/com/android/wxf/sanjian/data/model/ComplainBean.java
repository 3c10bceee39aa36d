/*
 * Serializable Gson model for a titled record with owner details, reply and rating fields.
 * ComplainResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComplainBean implements Serializable {

  public String ownerAddr;
  public String caaReply;
  public String replyTime;
  public String ownerName;
  public String ownerGender;
  public String createTime;
  public String rateContent;
  public String rateTime;
  public String picPath;
  /**
   * A primitive int, so a missing rate reads as 0, not null.
   */
  public int rate;
  public String caaStatus;
  public String caaType;
  public String ownerTel;
  public String realname;
  public String caaTitle;
  public String caaContent;
  public String areaName;
  /**
   * The id is a string, unlike the int ids in Complain.
   */
  public String id;

  public class ComplainResult extends DataResult {
    @SerializedName("data")
    public List<ComplainBean> list;
  }
}
