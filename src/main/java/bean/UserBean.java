/*
 * Holds the signed-in user's contact data and residence location for the mall. The location is
 * split into community name and address, building name and number, unit and room. LXDH and tel are
 * separate phone fields, so a screen must pick the one it means. Each private field has a plain
 * getter and setter.
 */
package bean;

/**
 * 商城使用的当前用户信息，以 JSON 存在偏好文件 user 中
 */
public class UserBean {
    private String name;     // 姓名
    private String LXDH;     // 联系电话
    private String tel;      // 手机号
    private String xmadd;    // 小区地址
    private String xmmc;     // 小区名称
    private String ldmc;     // 楼栋名称
    private String unitid;   // 单元
    private String roomid;   // 房间
    private String ldbh;     // 楼栋编号
    /**
     * Public with no accessor, so code reads and writes the token directly.
     */
    public String token;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLXDH() {
        return LXDH;
    }

    public void setLXDH(String LXDH) {
        this.LXDH = LXDH;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getXmadd() {
        return xmadd;
    }

    public void setXmadd(String xmadd) {
        this.xmadd = xmadd;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getLdmc() {
        return ldmc;
    }

    public void setLdmc(String ldmc) {
        this.ldmc = ldmc;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getLdbh() {
        return ldbh;
    }

    public void setLdbh(String ldbh) {
        this.ldbh = ldbh;
    }
}
