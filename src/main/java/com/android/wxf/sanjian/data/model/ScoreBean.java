/*
 * Extends DataResult with a data field that Gson reads as a plain string.
 */
package com.android.wxf.sanjian.data.model;

public class ScoreBean extends DataResult{

    public String data;
}
