/*
 * Serializable Gson model for a household member's profile and contact fields. FamilyResult wraps
 * the list returned under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FamilyBean implements Serializable {

  public String tel;
  public String id;
  public String areaId;
  public String doorCard;
  public String avatar;
  public String username;
  public String email;
  public String realname;
  /**
   * Kept as raw strings, so callers must compare them as text.
   */
  public String ownerType;
  public String gender;
  public String identityCard;

  public class FamilyResult extends DataResult {
    @SerializedName("data")
    public List<FamilyBean> list;
  }
}
