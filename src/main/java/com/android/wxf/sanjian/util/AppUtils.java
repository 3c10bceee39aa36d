/*
 * Gathers server base addresses and endpoint paths as string constants, starts activities with a
 * "title" extra and an optional "url" extra, and declares a callback for handing over a
 * PaymentTab. The constants and the helpers share no state; callers join paths to bases
 * themselves.
 */
package com.android.wxf.sanjian.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.wxf.sanjian.data.model.PaymentTab;

public class AppUtils {

    /**
     * 区分地址
     */
    public static final String SERVER_URL = "http://service.example/";
    public static final String OUT_SERVER_URL = "http://203.0.113.10:8083/";
    public static final String SERVER_URL2 = "http://203.0.113.20:8193/";

    public static final String SERVER_UPDATE = "http://service.example/api/v1/edition/find";

    /**
     * The first three constants are relative paths meant to be joined to a base address, and the
     * two ending in "ukey=" expect the key value appended after them; the last five are complete
     * addresses.
     */
    public class api {

        public static final String bind_nlyx = "Api/Extention/bind-nlyx.aspx?ukey=";

        public static final String get_owner_fee_list ="api/get_ownerFeeList.ashx?ukey=";

        public static final String CmbPayAliPay = "api/v1/ali/get_pay_info";

        public static final String addfamily = "http://203.0.113.10:8083/service/questionnaire/addfamily";//入住申请
        public static final String querymem = "http://203.0.113.10:8083/service/questionnaire/querymem";  //查询家属是否存在
        public static final String queryhytjxx = "http://203.0.113.10:8083/service/questionnaire/queryhytjxx"; //查询已登记的入住列表

        public static final String tjxx_querylist = "http://203.0.113.10:8083/service/tjxx/querylist";
        public static final String tjxx_querydetail = "http://203.0.113.10:8083/service/tjxx/querydetail";
    }



    /**
     * Delegates with a null url, so the started activity gets a "title" extra but no "url" extra.
     */
    public static void intentTo(Context cxt, Class<?> name, String title) {
        intentTo(cxt, name, title, null);
    }

    public static void intentTo(Context cxt, Class<?> name, String title, String url) {
        Intent intent = new Intent(cxt, name);
        intent.putExtra("title", title);
        // The "url" extra is added only for a non-empty url, so for null or "" the receiving
        // activity finds no such extra; "title" is always put, even when it is null.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        cxt.startActivity(intent);
    }

    public interface PaymentCallback{
        void setCoinsMonth(PaymentTab tab);
    }
}
