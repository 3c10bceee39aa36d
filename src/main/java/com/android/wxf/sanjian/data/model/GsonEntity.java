/*
 * Generic envelope with a code and a result list that Gson fills through the private field.
 */
package com.android.wxf.sanjian.data.model;

import java.util.ArrayList;

public class GsonEntity<T> {

	public int code;
	private ArrayList<T> result;

	public ArrayList<T> getDataList() {
		return result;
	}

}
