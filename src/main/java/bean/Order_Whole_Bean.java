/*
 * Describes one product row used in listings and orders. It is Serializable, so it can be put into
 * an Intent or Bundle whole. productId has a getter only and addressURl a setter only. onselling
 * is a public field that callers read directly.
 */
package bean;

import java.io.Serializable;

/**
 * 商品列表和订单中的一件商品
 */
public class Order_Whole_Bean implements Serializable {
    private String id;
    private String productId;
    private String title;
    private String subtitle;
    /**
     * Boxed Double, so a missing price stays null. ClassificationActivityAdapter then shows empty
     * text instead of "0.00".
     */
    private Double price;     // 价格
    private Double pricem;    // 市场价
    private int number;       // 库存或购买数量
    private String imageURl;  // 图片地址
    private String addressURl; // 商品详情内容
    /**
     * ClassificationActivityAdapter reads this directly. false makes it show the off-shelf text in
     * place of the stock count.
     */
    public boolean onselling; // 是否上架

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPricem() {
        return pricem;
    }

    public void setPricem(Double pricem) {
        this.pricem = pricem;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getImageURl() {
        return imageURl;
    }

    public void setImageURl(String imageURl) {
        this.imageURl = imageURl;
    }

    public void setAddressURl(String addressURl) {
        this.addressURl = addressURl;
    }
}
