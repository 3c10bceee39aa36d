/*
 * Stores, through ActiveAndroid, rows in the LocalLinq table that pair a bbsid with an isAgree
 * value kept on the device.
 */
package com.android.wxf.sanjian.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "LocalLinq")
public class LocalLinq extends Model {

    @Column(name = "bbsid")
    public String bbsid;
    /**
     * Starts at 0 for a newly built row.
     */
    @Column(name = "isAgree")
    public int isAgree = 0;
}
