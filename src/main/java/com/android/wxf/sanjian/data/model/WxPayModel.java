/*
 * Holds seven string fields that Gson matches to JSON keys by their exact names, capitals
 * included.
 */
package com.android.wxf.sanjian.data.model;

public class WxPayModel {
    public String Appid;
    public String Sign;
    public String Package;
    public String mch_id;
    public String Timestamp;
    public String Noncestr;
    public String prepay_id;
}
