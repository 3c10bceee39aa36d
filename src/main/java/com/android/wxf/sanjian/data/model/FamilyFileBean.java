/*
 * Model extending BaseOutModel that carries one FamilyFile in Data and a list of them in bData.
 */
package com.android.wxf.sanjian.data.model;

import java.io.Serializable;
import java.util.List;

public class FamilyFileBean extends BaseOutModel implements Serializable {

    /**
     * Separate from the inherited resultCode; both can be filled from the same response.
     */
    public String code;

    /**
     * The capitalised field name means Gson matches the JSON key "Data" exactly.
     */
    public FamilyFile Data;

    public List<FamilyFile> bData;

    public class FamilyFile implements Serializable{

        public String count;
        public String ncount;
        public String relation2;
        public String tjdate;
        public String mempic;
        public String jkproposal;
        public String assessment;
        public String mname;
    }
}
