/*
 * Holds one repair request's fields for Gson and has no wrapper class. The Object field and the
 * wildcard list take whatever JSON the server sends.
 */
package com.android.wxf.sanjian.data.model;

import java.util.List;

/**
 * 报修
 **/
@SuppressWarnings("unused")
public class Repair {

    public Object accepteddate;
    public String addr;

    public int type;
    public int bxdid;
    public int stars;
    public String contacts;
    public String tel;
    public int xmid;
    public String voice;
    public String yhdp;
    public int state;
    public String wcsj_str;
    public String ygzh;
    public String yzzh;
    public String bxnr;
    public String photo;
    public String bxbs_str;
    public String bxjs;

    /**
     * Wildcard list, so Gson fills it with generic maps, lists or primitives rather than a typed
     * element class.
     */
    public List<?> ygzhlist;
}
