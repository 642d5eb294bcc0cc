/*
 * Collects the order form as plain strings: the receiver (area, addr, zip, name, mobile), the
 * shipping choice, version, coupon, memo and the goods list as text. Callers fill it through
 * setters and read it back through getters one field at a time. No value is checked or converted
 * here, so each goes out exactly as it was set.
 */
package io.galvafen.telnetia.entity;

/**
 * The form sent to create an order or to check its price. objects is the JSON list of
 * OrderObject. Fields without a setter are never filled and go out as "null".
 */
public class Order {

    private String area;
    private String addr;
    private String zip;
    private String name;
    private String mobile;
    private String shippingId;
    /**
     * tel, day, special and time have getters but no setters, so they stay null on every Order.
     */
    private String tel;
    private String day;
    private String special;
    private String time;
    private String version;
    /**
     * The five payment fields also lack setters and so always stay null.
     */
    private String paymentCurrency;
    private String paymentPayAppId;
    private String paymentIsTax;
    private String paymentTexType;
    private String paymentTaxContent;
    /**
     * coupon and memo have setters, but nothing requires them, and an unset one stays null.
     */
    private String coupon;
    private String memo;
    /**
     * Must already be JSON text when setObjects is called, because this class stores the string
     * and never parses or checks it.
     */
    private String objects;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getShippingId() {
        return shippingId;
    }

    public void setShippingId(String shippingId) {
        this.shippingId = shippingId;
    }

    public String getTel() {
        return tel;
    }

    public String getDay() {
        return day;
    }

    public String getSpecial() {
        return special;
    }

    public String getTime() {
        return time;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public String getPaymentPayAppId() {
        return paymentPayAppId;
    }

    public String getPaymentIsTax() {
        return paymentIsTax;
    }

    public String getPaymentTexType() {
        return paymentTexType;
    }

    public String getPaymentTaxContent() {
        return paymentTaxContent;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getObjects() {
        return objects;
    }

    public void setObjects(String objects) {
        this.objects = objects;
    }
}
