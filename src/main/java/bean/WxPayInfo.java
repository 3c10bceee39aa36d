/*
 * Payment request values: notify URL, order id and an integer fee.
 */
package bean;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付信息
 */
public class WxPayInfo {

    public String notifyUrl; // 回调地址
    public String orderId; // 订单号
    /**
     * Integer fen, e.g. 1990 means 19.90.
     */
    public int fee; // 花费金额，整数，以分为单位

    /**
     * Gson fills data from the JSON key "data".
     */
    public class PayResult extends DataResult {
        @SerializedName("data")
        public WxPayInfo data;
    }
}
