/*
 * Serializable record of hmimg, description, name, phone, goodat and score strings, plus inherited
 * resultCode and resultMsg.
 */
package com.android.wxf.sanjian.data.model;

import java.io.Serializable;

public class HealthKeeperBean extends BaseOutModel implements Serializable {

  public String hmimg;
  public String description;
  public String name;
  public String phone;
  public String goodat;
  public String score;
}
