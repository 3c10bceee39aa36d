/*
 * Models one questionnaire with its subjects and each subject's options. SurveyDetailResult reads
 * the whole object from "data". The header fields repeat SurveyBean's. The nested bean classes are
 * static, so Gson builds them without outer instances.
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 问卷详细
 **/
public class SurveyDetail {


    public String id;
    public String title;
    public String startTime;
    public String endTime;
    public int num;
    public String residentialId;
    public String residentialName;
    public String createTime;
    public String qsStatus;
    public String remark;

    public List<SubjectsBean> subjects;

    public class SurveyDetailResult extends DataResult {
        @SerializedName("data")
        public SurveyDetail data;
    }

    public static class SubjectsBean {
        public String id;
        public String qsId;
        public String subjectTitle;
        public String subjectType;
        /**
         * This orderNum, like the one in HkQsOptionsBean, is a plain int and becomes 0 when
         * missing, which ties with a real 0.
         */
        public int orderNum;
        public String createTime;
        public Object totalballotNum;

        public List<HkQsOptionsBean> hkQsOptions;

        public static class HkQsOptionsBean {
            public Object mix;
            public String id;
            public String subjectId;
            public String optionTitle;
            public int orderNum;
            public int ballotNum;
            public Object createTime;
            /**
             * Starts false on each parsed option; a JSON key isChecked or a later assignment sets
             * it.
             */
            public boolean isChecked;
        }
    }
}
