/*
 * Response envelope whose status code arrives as a string.
 */
package com.android.wxf.sanjian.data.model;

public class BaseModel {
    /**
     * 返回码
     */
    public String code;

    /**
     * 内容
     */
    public String message;

    /**
     * Passes only for the exact string "1"; a null code fails.
     */
    public boolean isValid() {
        if ("1".equals(code)) return true;
        return false;
    }
}
