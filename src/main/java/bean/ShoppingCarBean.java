package bean;

import java.io.Serializable;

/**
 * 购物车
 */
public class ShoppingCarBean implements Serializable {
    public String id;
    public String ownerUserId; // 业主id
    public String goodsId; // 商品id
    public String title; // 商品标题
    public String productCode; // 商品编码
    public String defaultPicPath; // 默认图片
    public String picPath; // 图片组
    public int stockNum; // 库存
    /**
     * marketPrice and expressFee are strings. Parse them before summing, because + on strings
     * concatenates.
     */
    public String marketPrice; // 市场价格
    public int num; // 购买数量
    public String status; // 状态
    public String expressFee; // 送货费用
    public String joinTime; // 添加时间
}
