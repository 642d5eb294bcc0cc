package io.galvafen.telnetia.entity;

/**
 * Extras of a push notification: the page to open and, for an order page, the order id.
 */
public class JPushExtras {

    private String pageCode;
    private String orderId;

    public String getPageCode() {
        return pageCode;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "JPushExtras{" +
                "pageCode='" + pageCode + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }
}
