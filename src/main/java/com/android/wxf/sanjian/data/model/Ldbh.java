/*
 * Gson model with int xmid, ldbh and unitcount plus ldmc. LdbhResult extends BaseModel, reading
 * its list from the "result" key, and is valid only when code is "1".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ldbh {

	public int xmid;
	public int ldbh;
	public int unitcount;
	public String ldmc;

	public class LdbhResult extends BaseModel {
		@SerializedName(value = "result")
		public List<Ldbh> list;
	}
}
