/*
 * Holds one delivery address in two sets of fields. The public fields can be read and written
 * directly. The private fields have setters only, so this class itself never reads them back. The
 * two sets overlap in meaning, such as tel, phone and telephone.
 */
package bean;

/**
 * 收货地址，字段名与后台返回一致
 */
public class AddressBean {
    public String id;
    public String deliveryName; // 收件人
    public String tel;          // 联系电话
    public String userAddr;     // 收货地址
    /**
     * Kept as a string, so compare it with "0" as text rather than as a number.
     */
    public String addrType;     // 0 普通地址，其他为默认地址

    private String name;
    private String address;
    /**
     * An int field, so it is 0 whenever nothing has set it.
     */
    private int moren;          // 1 默认地址
    private String phone;
    private String sname;       // 省
    private String telephone;
    private String ssname;      // 市
    private String xname;       // 区县
    private String userid;
    private String zipcode;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMoren(int moren) {
        this.moren = moren;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setSsname(String ssname) {
        this.ssname = ssname;
    }

    public void setXname(String xname) {
        this.xname = xname;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
