/*
 * Holds one order as Gson parses it from the list reply, plus three display fields that keep their
 * defaults (null, false, false) until the list screen sets them. Only orderId and shareMoneyTips
 * need SerializedName, and the rest use their field names as keys.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import io.galvafen.library.util.date.DateLong;

import java.util.List;

/**
 * One order of the order list. status, payStatus and shipStatus are the server's texts;
 * orderStatus, needPay and showRedDot are worked out by the list screen from them.
 */
public class OrderData {

    @SerializedName("order_id")
    private String orderId;
    private String status;
    private String payStatus;
    private String shipStatus;
    private String amount;
    private String itemnum;
    /**
     * Only the Gson in GsonUtils converts this field, because that is where the DateLong adapter
     * is registered.
     */
    private DateLong createtime;
    @SerializedName("share_money_tips")
    private String shareMoneyTips;
    /**
     * Gson leaves this null when the reply has no item key.
     */
    private List<OrderItem> item;

    /**
     * These three are not in the reply and stay null or false until they are set. Nothing here
     * derives them from status, payStatus or shipStatus.
     */
    private String orderStatus;
    private boolean needPay;
    private boolean showRedDot;

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getShipStatus() {
        return shipStatus;
    }

    public String getAmount() {
        return amount;
    }

    public String getItemnum() {
        return itemnum;
    }

    public DateLong getCreatetime() {
        return createtime;
    }

    public String getShareMoneyTips() {
        return shareMoneyTips;
    }

    public List<OrderItem> getItem() {
        return item;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }
}
