/*
 * Gson model for a building floor entry; BuildingResult wraps the list under "data".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuildingBean {

  public String id;
  public String floorName;

  public class BuildingResult extends DataResult {
    @SerializedName("data")
    public List<BuildingBean> list;
  }
}
