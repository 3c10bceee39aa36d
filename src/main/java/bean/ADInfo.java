package bean;

/**
 * Times are kept as strings; linkType is also a string code, so compare it as text, not as a
 * number.
 */
public class ADInfo {
    public String id; // 主键自增
    public String areaName; // 广告所属区域,电商,广播等
    public String title; // 标题
    public String url; // 图片地址
    public String createTime; // 创建时间
    public int clicks; // 点击量
    public String linkType; // 0页面，1商品，2咨询
    public String linkUrl; // 点击跳转链接新的
    public String remark; // 广告语句
    public String startTime; // 活动开始时间
    public String endTime; // 活动截止时间
    public String content; // 触发显示的内容
    public int sortIndex; // 排序
}
