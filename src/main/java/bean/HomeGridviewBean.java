/*
 * Holds one grid cell's data through getters and setters: two prices, two image URL strings, an
 * int image value, a title, an id, a stock count and remarks, plus a public onselling flag.
 */
package bean;

public class HomeGridviewBean {
	/**
	 * Both prices are boxed Doubles, so they stay null until set, and unboxing a null getter
	 * result throws.
	 */
	private Double peice;
	private Double oricem;
	private String addressURl;// gridview图片的url
	private int im;
	private String imurl;// gridview图片的url
	private String title;// gridview上面的文本
	private String id;// 收藏的时候保存的id
	private int number;//库存量
	private String rmarks;//获取小区和店铺的名字
	
	
	public int getIm() {
		return im;
	}
	public void setIm(int im) {
		this.im = im;
	}
	public String getImurl() {
		return imurl;
	}
	public void setImurl(String imurl) {
		this.imurl = imurl;
	}
	public Double getOricem() {
		return oricem;
	}
	public void setOricem(Double oricem) {
		this.oricem = oricem;
	}
	public Double getPeice() {
		return peice;
	}
	public void setPeice(Double peice) {
		this.peice = peice;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddressURl() {
		return addressURl;
	}
	public void setAddressURl(String addressURl) {
		this.addressURl = addressURl;
	}
	/**
	 * A public field with no accessor, unlike the others; it is false until assigned.
	 */
	public boolean onselling;
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getRmarks() {
		return rmarks;
	}
	public void setRmarks(String rmarks) {
		this.rmarks = rmarks;
	}
	
}
