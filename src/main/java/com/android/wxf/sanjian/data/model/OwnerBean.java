/*
 * Mirrors Owner's profile fields for Gson, without database mapping. OwnerResult maps the
 * response's "data" object onto a single instance, whereas Owner.OwnerResult yields a storable
 * Owner.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class OwnerBean {

    public String tel;
    public String realname;
    public String avatar;

    public String id;
    public String username;

    public String email;

    public String gender;
    public String identityCard;
    public double advMoney;
    public String areaId;

    /**
     * Declared as Object, so any JSON type parses here; Owner keeps the same key as a String.
     */
    public Object integral;


    public String doorCard;



    public class OwnerResult extends DataResult{
        @SerializedName("data")
        public OwnerBean ownerBean;
    }
}
