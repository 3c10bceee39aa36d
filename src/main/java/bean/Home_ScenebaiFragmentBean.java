package bean;

public class Home_ScenebaiFragmentBean {
    public String id;
    public String residentialId; // 所属小区
    public String residentialName; // 所属小区
    public String category; // 板块分类 0最新活动 1最新通告 2热点推荐
    public String picPath; // 图片地址
    public String content; // 发布的图标
    public String createTime; // 发表时间
    /**
     * Here 0 means on shelf, the opposite of the goods status code.
     */
    public String status; // 状态 0上架 1下架中
    public String orderNum; // 排序
}
