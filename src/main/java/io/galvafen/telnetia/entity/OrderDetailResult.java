/*
 * Holds an order's detail as read from JSON with Gson: id, money amounts, status strings, creation
 * time, and nested objects for consignee, shipping, payment, tax, totals and goods. Fields with
 * @SerializedName take snake_case keys; the rest, such as orderStatus, payStatus and shipStatus,
 * are matched by their exact field names. Every field is plain data set through its setter or by
 * Gson, and toString prints all of them.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import io.galvafen.library.util.date.DateLong;

import java.io.Serializable;

/**
 * Java serialization of an instance needs every non-null nested object, such as its Shipping and
 * PayInfo values, to be Serializable too, or writeObject throws NotSerializableException.
 */
public class OrderDetailResult implements Serializable {

    @SerializedName("order_id")
    private String orderId;

    /**
     * Amounts are strings as sent, including payed and notPayed, so parse them before any
     * arithmetic.
     */
    @SerializedName("total_amount")
    private String totalAmount;

    /**
     * No annotation, so Gson reads the key payed; notPayed below instead comes from not_payed.
     */
    private String payed;

    @SerializedName("not_payed")
    private String notPayed;

    private String orderStatus;

    private String payStatus;

    private DateLong createtime;

    private String shipStatus;

    /**
     * Both consignee and consigneeInfo exist, read from the keys consignee and consignee_info;
     * they are separate objects, and setting one leaves the other unchanged.
     */
    private Consignee consignee;

    private Shipping shipping;

    /**
     * Read from the key payinfo; holds the payid and payname strings.
     */
    private PayInfo payinfo;

    private TaxInfo taxinfo;

    private Total total;

    /**
     * Read from member_id unchanged; the name keeps its underscore, so no annotation is needed.
     */
    private String member_id;

    private GoodsInfo goodsinfo;

    private String memo;

    /**
     * Stays null when the JSON lacks the key, as do the other object and string fields here.
     */
    @SerializedName("share_money_tips")
    private String shareMoneyTips;

    @SerializedName("consignee_info")
    private ConsigneeInfo consigneeInfo;

    private String payment_id;

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getShareMoneyTips() {
        return shareMoneyTips;
    }

    public void setShareMoneyTips(String shareMoneyTips) {
        this.shareMoneyTips = shareMoneyTips;
    }

    public Consignee getConsignee() {
        return consignee;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setConsignee(Consignee consignee) {
        this.consignee = consignee;
    }

    public DateLong getCreatetime() {
        return createtime;
    }

    public void setCreatetime(DateLong createtime) {
        this.createtime = createtime;
    }

    public GoodsInfo getGoodsinfo() {
        return goodsinfo;
    }

    public void setGoodsinfo(GoodsInfo goodsinfo) {
        this.goodsinfo = goodsinfo;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public ConsigneeInfo getConsigneeInfo() {
        return consigneeInfo;
    }

    public void setConsigneeInfo(ConsigneeInfo consigneeInfo) {
        this.consigneeInfo = consigneeInfo;
    }

    public String getNotPayed() {
        return notPayed;
    }

    public void setNotPayed(String notPayed) {
        this.notPayed = notPayed;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayed() {
        return payed;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public PayInfo getPayinfo() {
        return payinfo;
    }

    public void setPayinfo(PayInfo payinfo) {
        this.payinfo = payinfo;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public Shipping getShipping() {
        return shipping;
    }

    public void setShipping(Shipping shipping) {
        this.shipping = shipping;
    }

    public String getShipStatus() {
        return shipStatus;
    }

    public void setShipStatus(String shipStatus) {
        this.shipStatus = shipStatus;
    }

    public TaxInfo getTaxinfo() {
        return taxinfo;
    }

    public void setTaxinfo(TaxInfo taxinfo) {
        this.taxinfo = taxinfo;
    }

    public Total getTotal() {
        return total;
    }

    public void setTotal(Total total) {
        this.total = total;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * Nested objects are printed through their own toString, so PayInfo and Shipping show their
     * fields here.
     */
    @Override
    public String toString() {
        return "OrderDetailResult{" +
                "orderId='" + orderId + '\'' +
                ", totalAmount='" + totalAmount + '\'' +
                ", payed='" + payed + '\'' +
                ", notPayed='" + notPayed + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", payStatus='" + payStatus + '\'' +
                ", createtime=" + createtime +
                ", shipStatus='" + shipStatus + '\'' +
                ", consignee=" + consignee +
                ", shipping=" + shipping +
                ", payinfo=" + payinfo +
                ", taxinfo=" + taxinfo +
                ", total=" + total +
                ", member_id='" + member_id + '\'' +
                ", goodsinfo=" + goodsinfo +
                ", memo='" + memo + '\'' +
                ", shareMoneyTips='" + shareMoneyTips + '\'' +
                ", consigneeInfo=" + consigneeInfo +
                ", payment_id='" + payment_id + '\'' +
                '}';
    }
}
