/*
 * Holds the relative server paths for the mall features as string constants: categories, goods
 * lists, addresses, orders, payments, cart, favorites and reviews. Nothing here joins a path to a
 * host or picks a request method; that is left to whatever code reads these fields.
 */
package utils;

/**
 * Http请求参照
 */
public class APIUtil {
    /**
     * Kept apart from the path constants, none of which includes a scheme or host of its own.
     */
    public static final String ipaddress = "";

    //商品分类查询
    public static final String mallCategoryFind = "/api/v1/mallCategory/find?";
    //    商品分页列表
    public static final String mallGoodsFind = "/api/v1/mallGoods/find?";
    //    商品热销
    public static final String mallGoodsFindHot = "/api/v1/mallGoods/find_hot?";
    //    商品推荐
    public static final String mallGoodsFindRecommend = "/api/v1/mallGoods/find_recommend?";
    //    新品推荐
    public static final String mallGoodsFindNew = "/api/v1/mallGoods/find_new?";
    //    额度免租\商品额度
    public static final String findAllRchart = "/api/v1/rchart/find_mall_rchart?";
    /**
     * Unlike the /api/v1 group, this points at an .ashx handler, and it ends with '?' for a query
     * string.
     */
    public static final String get_mallInfo = "/api/mall/get_mallInfo.ashx?";

    /**
     * Has no trailing '?', so any query string added to it needs its own separator.
     */
    public static final String getArea = "/Api/mall/get_area.ashx";
    public final static String postdeleteAddress= "/api/v1/mallOwnerDelivery/delete";//删除收货地址
    public final static String postaddAddress= "/api/v1/mallOwnerDelivery/save";//添加收货地址
    public final static String posteditAddress= "/api/v1/mallOwnerDelivery/edit";//编辑地址
    public final static String postsetdefaultAddress= "/api/v1/mallOwnerDelivery/edit_Default";//编辑默认地址
    public static final String getmyAddress = "/api/v1/mallOwnerDelivery/find_by_userId";//查询收货地址
    public static final String getdefaultAddress = "/api/v1/mallOwnerDelivery/find_default_by_userId";//查询默认收货地址
    public final static String postordersubmit = "/api/v1/mallOrder/add_order";  //提交订单
    public final static String getmyorders = "/api/v1/mallOrder/find_by_user_id?"  ;  //订单查询
    public final static String post_changeOrderSta = "/api/v1/mallOrder/cancel_order"  ;  //取消订单
    /**
     * The three payment paths share the mallOrder prefix and differ only in their last segment,
     * one per payment channel.
     */
    public static final String orderCmbGetPayInfo = "/api/v1/mallOrder/cmb_get_pay_info";//招行支付
    public static final String orderWCGetPayinfo = "/api/v1/mallOrder/wx_get_pay_info";//微信支付
    public static final String orderAliGetPayInfo= "/api/v1/mallOrder/ali_get_pay_info";//支付宝支付
    /**
     * Refunds go to an .ashx handler rather than to the /api/v1 mallOrder paths used by the other
     * order actions.
     */
    public final static String postOrderBack= "/api/mall/post_OrderRefund.ashx"  ;  //退货
    public static final String  orderInfo="/api/v1/mallOrder/find_by_id" ;  //订单详情
    public static final String  orderRemindDelivery="/api/v1/mallOrder/remind_delivery"  ;    //订单催单
    public static final String  orderConfirmReceipt="/api/v1/mallOrder/confirm_receipt"  ;    //订单确认收货
    public final static String getGoodDetail= "/api/v1/mallGoods/find_by_id";//商品详情
    /**
     * The cart list is the only cart path with a trailing '?'; add and delete take none.
     */
    public final static String getcartList= "/api/v1/mallCart/find_by_user_id?";//购物车列表
    public final static String postcartAdd= "/api/v1/mallCart/add_cart";//添加到购物车
    public final static String postcartDelete= "/api/v1/mallCart/delete_cart";//删除购物车
    public final static String getFavorites= "/api/v1/mallCollect/find_by_user_id";//收藏列表
    public final static String postFavoritesAdd= "/api/v1/mallCollect/add_collect";//添加收藏
    public final static String postFavoritesDelete= "/api/v1/mallCollect/cancel_collect";//删除收藏
    public static final String postEvaluate = "/api/v1/mallOrder/evaluation_order";//评论

}
