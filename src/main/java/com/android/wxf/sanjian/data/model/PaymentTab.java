/*
 * Holds one bill row whose amount is a boxed Float, null when absent. PaymentTabResult maps the
 * "result" array onto a list.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class PaymentTab implements Serializable{

    public String billid;
    public String accounttype;
    public String month;
    public Float money;

    /**
     * Starts false on every parsed row; only a JSON key named aBoolean or a later assignment
     * changes it.
     */
    public boolean aBoolean = false;

    public class PaymentTabResult extends BaseModel {
        @SerializedName("result")
        public List<PaymentTab> list;
    }
}
