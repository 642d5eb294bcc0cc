package io.galvafen.telnetia.entity;

import java.io.Serializable;

/**
 * Receiver of an order, as the order detail returns it.
 */
public class Consignee implements Serializable {

    private String area;
    private String addr;
    private String mobile;
    private String name;

    public String getArea() {
        return area;
    }

    public String getAddr() {
        return addr;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }
}
