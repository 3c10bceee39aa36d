/*
 * Carries one order. Public fields hold the order data, including its orderItems. Private fields
 * with getters and setters hold a second set of values for a group-purchase view. It implements
 * Serializable, and so does its inner orderItem class. pin is the only field given a starting
 * value; it starts as an empty list that setPin appends to.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyOrderBean implements Serializable {

    public String id;
    public String orderNo; // 订单编号
    public int goodsSum; // 商品总数
    /**
     * Boxed Doubles stay null when absent, so callers must check before unboxing.
     */
    public Double totalPrice; // 商品总额
    public Double expressFee; // 配送费用
    public String tradeInfo; // 交易信息
    public String buyerId; // 买家ID
    public String buyerMsg; // 买家留言
    public String buyerName; // 买家姓名
    public String buyerTel; // 买家电话
    public String buyerAddr; // 买家地址，用户姓名 电话 地址的拼成字符串
    public String sendId; // 派送人ID
    public String sendInfo; // 派送人信息
    public String sendTime; // 送达时间
    public String orderTime; //订单创建时间
    public String residentialId; // 小区id
    /**
     * Only 0, 1 and 2 are described: normal, cancelled, completed.
     */
    public int status; // 状态 0正常 1已取消 2已完成
    public String deliveryId; // 快递公司id,只有当派送人为快递公司时使用
    public String realityPrice; // 实际支付费用
    public String payTime; // 支付时间
    public boolean canRemind;
    /**
     * Null until assigned, unlike pin.
     */
    public List<orderItem> orderItems; // 订单商品
    /**
     * Starts empty rather than null, so getPin never returns null unless the list is replaced by
     * reflection.
     */
    private List<Order_Whole_Bean> pin = new ArrayList<>();
    private Double carriage;//运费
    /**
     * Capitalised field name; it is read and written only through getState and setState.
     */
    private String State;
    public String residentialName;
    private Double total_mpney;
    private String number;
    private String address;// 收货人地址
    private String contact;// 收货人
    private String tel;//收货人电话
    private int pinnumber;//拼图数量
    private String payopt;//付款选项
    public String endTime;//截至时间
    private String ordernum;//订单号码
    private String subdtstr;//拼团提交时间
    private String senddtstr;//订单完成来
    private String paydtstr;//拼团支付时间
    private String complatedtstr;//拼图完成时间

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPinnumber() {
        return pinnumber;
    }

    public void setPinnumber(int pinnumber) {
        this.pinnumber = pinnumber;
    }

    public Double getTotal_mpney() {
        return total_mpney;
    }

    public void setTotal_mpney(Double total_mpney) {
        this.total_mpney = total_mpney;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Double getCarriage() {
        return carriage;
    }

    public void setCarriage(Double carriage) {
        this.carriage = carriage;
    }

    public String getComplatedtstr() {
        return complatedtstr;
    }

    public void setComplatedtstr(String complatedtstr) {
        this.complatedtstr = complatedtstr;
    }

    public String getSenddtstr() {
        return senddtstr;
    }

    public void setSenddtstr(String senddtstr) {
        this.senddtstr = senddtstr;
    }

    public String getPaydtstr() {
        return paydtstr;
    }

    public void setPaydtstr(String paydtstr) {
        this.paydtstr = paydtstr;
    }

    public String getPayopt() {
        return payopt;
    }

    public void setPayopt(String payopt) {
        this.payopt = payopt;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public String getState() {
        return State;
    }

    public String getSubdtstr() {
        return subdtstr;
    }

    public void setSubdtstr(String subdtstr) {
        this.subdtstr = subdtstr;
    }

    public void setState(String state) {
        State = state;
    }

    /**
     * Returns the live list, so changes the caller makes to it change this bean.
     */
    public List<Order_Whole_Bean> getPin() {
        return pin;
    }

    /**
     * Appends instead of replacing, so two calls with the same bean store it twice.
     */
    public void setPin(Order_Whole_Bean pin) {
        this.pin.add(pin);
    }

    /**
     * A non-static inner class: each orderItem keeps a reference to its enclosing MyOrderBean, and
     * serializing an item also serializes that order.
     */
    public class orderItem implements Serializable{
        public String id;
        public String orderId; // 所属订单
        public String goodsId; // 商品id
        public String productCode; // 商品编号
        public String title; // 商品标题
        public String picPath; // 图片地址
        public Double price; // 价格
        public Double marketPrice; // 市场价格
        public int num; // 数量
    }
}
