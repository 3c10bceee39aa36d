/*
 * Holds one horizontal item through getters and setters: two date strings, a Bitmap, a URL, a long
 * time and another time string.
 */
package bean;

import android.graphics.Bitmap;

public class OrderhorizontalBean {
	private String orderdate;//星期
	private String orderweek;//日期
	/**
	 * Keeps the Bitmap object itself, so the image stays in memory for as long as this bean is
	 * referenced.
	 */
	private Bitmap bitmap;//轮波图片
	private String URl;
	/**
	 * A primitive long, so it reads 0 until set.
	 */
	private long tiem;//时间
	private String adat;//时间
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public String getOrderweek() {
		return orderweek;
	}
	public void setOrderweek(String orderweek) {
		this.orderweek = orderweek;
	}
	public String getAdat() {
		return adat;
	}
	public void setAdat(String adat) {
		this.adat = adat;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public long getTiem() {
		return tiem;
	}
	public void setTiem(long tiem) {
		this.tiem = tiem;
	}
	public String getURl() {
		return URl;
	}
	public void setURl(String uRl) {
		URl = uRl;
	}
	
	
}
