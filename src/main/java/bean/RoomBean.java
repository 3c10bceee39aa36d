package bean;

/**
 * 绑定房间信息
 */
public class RoomBean {

    public String ownerUserId; // 住户id，只有在个人详情中才有
    public String roomId; // 房间id
    public String areaId; // 区域id
    public String areaName; // 所属区名称
    public String houseId; // 楼盘id
    public String houseName; // 楼盘名称
    public String floorId; // 苑id
    public String floorName; // 所属苑名称
    public String unitId; // 单元id
    public String unitName; // 所属单元名称
    public String floorNumId; // 楼层id
    public String floorNumName; // 所属楼层名称
    /**
     * The default room is marked by the string "1". It is not a boolean, so compare it as text.
     */
    public String acquiescence; // 是否默认房间0不是 1是默认房间

}
