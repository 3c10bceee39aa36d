package bean;

public class CollectBean {

    public String id;
    public String productCode; // 商品编码
    public String title; // 标题
    public String picPath; // 图片地址
    public String defaultPicPath; // 默认图片
    public String marketPrice; // 市场价格
    public String remark; // 备注
    public int stockNum; // 库存数量
    public String collectTime; // 收藏时间
    /**
     * CollectionAdapter treats only the string "0" as off-shelf; any other value counts as on
     * sale.
     */
    public String status; // 状态 0已下架 1上架中
}
