/*
 * Gson model pairing an int xmid with xmmc. LPXMResult extends BaseModel, so its list comes from
 * "result" and it is valid only when code is "1".
 */
package com.android.wxf.sanjian.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPXM {

	public int xmid;
	public String xmmc;
	public class LPXMResult extends BaseModel {
		@SerializedName(value = "result")
		public List<LPXM> list;
	}
}
