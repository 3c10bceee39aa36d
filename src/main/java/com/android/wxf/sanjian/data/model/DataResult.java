/*
 * Base for the result wrappers in this package that carry an int code.
 */
package com.android.wxf.sanjian.data.model;

/**
 * 单项数据返回JAVA类
 */

public class DataResult {
	/**
	 * 错误码
	 */
	public int code;
	/**
	 * 错误信息
	 */
	public String msg;

	/**
	 * Passes only for code 0, which is also the value when the JSON omits code.
	 */
	public boolean isValid() {
		if (code == 0) return true;
		return false;
	}
}
