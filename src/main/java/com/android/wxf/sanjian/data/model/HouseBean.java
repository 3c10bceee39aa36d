/*
 * Models a house by id and name, plus a response holding a list of houses.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HouseBean {

  public String id;
  public String houseName;

  public class HouseResult extends DataResult {
    /**
     * Gson fills this list from the JSON "data" field.
     */
    @SerializedName("data")
    public List<HouseBean> list;
  }
}
