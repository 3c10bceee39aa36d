/*
 * Extends DataResult with a data field that is read as a plain string.
 */
package com.android.wxf.sanjian.data.model;

public class PayResultBean extends DataResult {

    public String data;
}
