/*
 * Central table of server endpoint paths, kept as string constants so request code refers to names
 * instead of literal paths. The paths carry no host; BuildConfig.BASE_URL holds a host URL that
 * ends in a slash. The groups cover login and registration, household members, notices, slides,
 * repair and advice tickets, building and room selection, bills and payment, the phone book,
 * articles, ratings and questionnaires, the integral mall, and orders.
 */
package com.android.wxf.sanjian.data.api;

/**
 * Changing a value here changes the request target for every caller at once. Prefixes differ by
 * group: most paths use api/v1, the integral mall uses api/mall, and orders use api/order or
 * api/admin/v1. apiPrivacypolicy names a static HTML page, not an api route. Each get_pay_info
 * kind (ali, wx, cmb) appears twice, once under api/v1 for bills and once under the order prefix
 * for orders.
 */
public class APIs {

  //登录
  public static final String apiLogin = "api/v1/login";
  //注册
  public static final String apiRegister = "api/v1/register";
  //忘记密码
  public static final String apiResetPwd = "api/v1/reset_pwd";

  //家庭成员信息
  public static final String apiFamilyInfo = "api/v1/owner/find_tenant";
  //户主信息
  public static final String apiOwnerInfo = "api/v1/owner/find";
  //我的住户
  public static final String apiRoomInfo = "api/v1/owner/find_room";
  //添加成员
  public static final String apiAddFamily = "api/v1/owner/add";
  //编辑成员信息
  public static final String apiEditFamily = "api/v1/owner/edit";
  //删除成员
  public static final String apiDeleteFamily = "api/v1/owner/delete";
  //编辑住户基本信息
  public static final String apiEditRoom = "api/v1/owner/edit_room";
  //上传头像
  public static final String apiUploadAvatar = "api/v1/owner/upload_avatar";
  //住户协议
  public static final String apiRegistAgreement = "api/v1/registration";
  //隐私协议
  public static final String apiPrivacypolicy = "static/privacypolicy.html";

  //查询公告信息
  public static final String apiNotice = "api/v1/notice/find";
  //查询公告详情
  public static final String apiNoticeDetail = "api/v1/notice/find_by_id";
  //查询是否有未读公告
  public static final String apiNoticeUnread = "api/v1/notice/find_unread_sum";

  //轮播图列表
  public static final String apiSlides = "api/v1/rchart/find";
  //轮播图详情
  public static final String apiSlideDetail = "api/v1/rchart/find_by_id";

  //查询报修申述信息
  public static final String apiRepairsList = "api/v1/repairs/find";
  //发布报修申述
  public static final String apiRepairSave = "api/v1/repairs/save";
  //上传报修申述图片
  public static final String apiRepairUpload = "api/v1/repairs/upload";
  //查看物业报修详情
  public static final String apiRepairDetail = "api/v1/repairs/find_by_id";
  //给报修评分
  public static final String apiRepairScore = "api/v1/repairs/score";

  //查询投诉建议信息
  public static final String apiAdviceList = "api/v1/caa/find";
  //发布投诉、建议
  public static final String apiAdviceSave = "api/v1/caa/save";
  //上传投诉建议图片
  public static final String apiAdviceUpload = "api/v1/caa/upload";
  //查看物业投诉建议详情
  public static final String apiAdviceDetail = "api/v1/caa/find_by_id";
  //给投诉建议评分
  public static final String apiAdviceScore = "api/v1/caa/score";

  //我的楼栋
  public static final String apiGetArea = "api/v1/area/find_residentia";
  //楼栋层
  public static final String apiGetBuilding = "api/v1/area/find_floor";
  //房号
  public static final String apiGetHouse = "api/v1/area/find_house";
  //绑定房号
  public static final String apiBindRoom = "api/v1/area/binding";

  //账单明细
  public static final String apiGetBills = "api/v1/fa/find";
  //详细账单
  public static final String apiBillHistory = "api/v1/fa/find_history";
  //停车费账单
  public static final String apiGetParkingBills = "api/v1/fa/find_parking";
  //阿里支付
  public static final String apiAliOrder = "api/v1/ali/get_pay_info";
  //微信支付
  public static final String apiWxOrder = "api/v1/wx/get_pay_info";
  //招商支付
  public static final String apiCmbOrder = "api/v1/cmb/get_pay_info";
  //阿里支付（订单）
  public static final String apiOrderAli = "/api/order/ali/get_pay_info";
  //微信支付（订单）
  public static final String apiOrderWx = "api/order/wx/get_pay_info";
  //招行支付（订单）
  public static final String apiOrderCmb = "/api/order/cmb/get_pay_info";

  //工程补偿单查询
  public static final String apiCompensation = "api/v1/compensation";

  //查讯电话
  public static final String apiPhone = "api/v1/phone-book/find";

  //看点列表
  public static final String apiCultureFind = "api/v1/culture/find";
  //看点分类列表
  public static final String apiCultureCategoryFind = "api/v1/cultureCategory/find";
  //看点点击保存
  public static final String apiClickSave = "api/v1/rchart/click-save";
  //获取轮播图片
  public static final String apiFindRepairImg = "api/v1/rchart/find_by_rchart";

  //互评列表
  public static final String apiStarList = "api/v1/star/list";
  //互评历史
  public static final String apiStarHistory = "api/v1/star/listHistory";
  //互评详情
  public static final String apiStarDetail = "api/v1/star/get";
  //互评投票
  public static final String apiStarVote = "api/v1/star/vote";
  //满意度问卷列表
  public static final String apiQsList = "api/v1/qs/page";
  //满意度问卷详情
  public static final String apiQsDetail = "api/v1/qs/get";
  //满意度问卷投票
  public static final String apiQsVote = "api/v1/qs/vote";


  //查询积分礼品列表
  public static final String mallIntegralFind = "api/mall/integral/find";
  //查询积分礼品详情
  public static final String mallIntegralFindById = "api/mall/integral/find_by_id";
  //查询积分礼品列表(按类别)
  public static final String mallIntegralFindByTypeId = "api/mall/integral/find_by_TypeId";
  //积分兑换
  public static final String mallIsIntegral = "api/mall/integral/is_integral";
  //收藏积分商品
  public static final String mallIntegralIsCollected = "api/mall/integral/is_collected";
  //兑换记录
  public static final String mallIsConversionLog = "api/mall/integral/is_conversion_log";
  //查询地址
  public static final String mallIsConversionAddress = "api/mall/integral/is_conversion_address";


  //================以下为商城接口==================
  //查询历史订单
  public static final String apiOrderFindHistory = "api/admin/v1/order/findHistoryOrder";
  //查询订单列表
  public static final String apiOrderFind = "api/admin/v1/order/find";
  //生成订单
  public static final String apiOrderAdd = "api/admin/v1/order/addOrder";
}
