/*
 * Holds a payment id and name as two strings; without annotations Gson matches the JSON keys payid
 * and payname, and OrderDetailResult embeds an instance under payinfo.
 */
package io.galvafen.telnetia.entity;

import java.io.Serializable;

public class PayInfo  implements Serializable {
    private String payid;
    private String payname;

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    public String getPayname() {
        return payname;
    }

    public String getPayid() {
        return payid;
    }

    @Override
    public String toString() {
        return "PayInfo{" +
                "payid='" + payid + '\'' +
                ", payname='" + payname + '\'' +
                '}';
    }
}
