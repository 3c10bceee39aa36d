package bean;

/**
 * 商品详情bean
 */
public class GoodsBean {
    public String id;
    public String residentialId; // 小区id
    public String residentialName; // 小区名称
    public String categoryId; // 分类id
    public String categoryName; // 分类名称
    public String productCode; // 商品编码
    public String title; // 名称
    public String goodsTag; // 商品标签
    /**
     * Prices and fees are strings. Parse them before doing arithmetic, because + on strings
     * concatenates.
     */
    public String price; // 现价
    public String expressFee; // 配送费用
    public String newPicPath; // 首图地址
    public String defaultPicPath; // 默认图片
    public String picPath; // 图片组(JSON)
    public String marketPrice; // 市场价格
    public String remark; // 备注
    /**
     * status and collectStatus are string codes, so compare them with "0" or "1" as text.
     */
    public String status; // 状态 0已下架 1上架中
    public int stockNum; // 库存数量
    public int orderNum; // 约定下单数量
    public String createTime; // 创建时间
    public String updateTime; // 更新时间
    public String putTime; // 发布时间
    public String downTime; // 下架时间
    public String collectStatus; // 收藏状态 0未收藏 1已收藏
    public String goodsContent; // 商品内容
    public String goodsContentStr; // 内容字符串
}
