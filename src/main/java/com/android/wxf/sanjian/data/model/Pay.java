/*
 * Holds one payment entry as Gson reads it. The field names match the server's capitalized keys
 * exactly, because no SerializedName is used on them. PayResult reads the "result" array into a
 * list, and Serializable lets entries be passed whole.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Pay implements Serializable {
    public String Id;
    public String TypeId;
    public String TypeName;
    public String RoomNum;
    public String Opt1;
    public double Money;
    public String Opt2;
    public String Yzzh;
    public int PayState;
    /**
     * Declared as Object, so a null, string or number from the server all parse.
     */
    public Object PayDtStr;
    public String PayType;
    public String OrderId;
    public String Opt3;
    public int Unit;
    public String Yzxm;
    public int Ldbh;
    public String PayOpt;
    public String Mark1;
    public String Mark;
    public String logDtStr;
    public String ExpireDtStr;
    public int Xmid;
    public String Title;

    public class PayResult extends BaseModel {
        @SerializedName("result")
        public List<Pay> list;
    }
}
