/*
 * Plain envelope with a result code and message and no validity check.
 */
package com.android.wxf.sanjian.data.model;

public class BaseOutModel {
    public String resultCode;
    public String resultMsg;
}
