/*
 * Describes one delivery option: an id and a name under dt_id and dt_name, a has_cod value, a
 * detail text and a money amount. The setters store values as given and check nothing.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 配送方式
 */
public class Delivery {
    @SerializedName("dt_id")
    private String dtId;
    /**
     * hasCod is kept as a String, not a boolean, so whatever text the JSON holds is stored as it
     * is and the caller decides how to read it.
     */
    @SerializedName("has_cod")
    private String hasCod;
    @SerializedName("dt_name")
    private String dtName;
    private String detail;
    /**
     * money is a boxed Double, so an absent key leaves it null, and unboxing it into a double then
     * throws a NullPointerException.
     */
    private Double money;

    public String getDtId() {
        return dtId;
    }

    public void setDtId(String dtId) {
        this.dtId = dtId;
    }

    public String getHasCod() {
        return hasCod;
    }

    public void setHasCod(String hasCod) {
        this.hasCod = hasCod;
    }

    public String getDtName() {
        return dtName;
    }

    public void setDtName(String dtName) {
        this.dtName = dtName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    @Override
    public String toString() {
        return "Delivery{" +
                "dtId='" + dtId + '\'' +
                ", hasCod='" + hasCod + '\'' +
                ", dtName='" + dtName + '\'' +
                ", detail='" + detail + '\'' +
                ", money=" + money +
                '}';
    }
}
