/*
 * Pairs tjdate with pk_tjxxcontent. ReportNumResult reads a list of them from the "result" key of
 * a BaseOutModel response.
 */
package com.android.wxf.sanjian.data.model;

import java.io.Serializable;
import java.util.List;

public class ReportNumBean  implements Serializable {
    public String tjdate;
    public String pk_tjxxcontent;
    public class ReportNumResult extends BaseOutModel {
        public List<ReportNumBean> result;
    }
}
