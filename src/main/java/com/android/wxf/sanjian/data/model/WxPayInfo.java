/*
 * Holds notifyUrl, orderId and an int fee. PayResult reads one of these from a response's "data"
 * object.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

public class WxPayInfo {

    public String notifyUrl;
    public String orderId;
    public int fee;

    public class PayResult extends DataResult {
        @SerializedName("data")
        public WxPayInfo data;
    }
}
