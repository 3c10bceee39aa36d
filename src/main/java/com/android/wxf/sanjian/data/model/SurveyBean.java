/*
 * Holds one questionnaire entry: title, time window, num count and status strings. SurveyResult
 * maps the "data" array onto a list, and Serializable lets an entry be passed whole.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 问卷列表
 **/
public class SurveyBean implements Serializable{


    public String id;
    public String title;
    public String startTime;
    public String endTime;
    /**
     * Primitive, so 0 when absent.
     */
    public int num;
    public String residentialId;
    public String residentialName;
    public String createTime;
    public String flag;
    public String remark;
    public String qsStatus;




    public class SurveyResult extends DataResult {
        @SerializedName("data")
        public List<SurveyBean> list;
    }
}
