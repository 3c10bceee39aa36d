/*
 * Gson model for one contact entry with phone, remark and area fields. AddressResult wraps a list
 * of them under the response's "data" key.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressBean {

    public String id;
    public String contactName;
    public String tel;
    public String remarkContent;
    public String title;
    /**
     * Declared as Object, so Gson keeps whatever JSON type arrives without converting it.
     */
    public Object phoneType;
    public String createTime;
    public String areaName;
    public String floorName;

    public class AddressResult extends DataResult {
        @SerializedName("data")
        public List<AddressBean> list;
    }
}
