/*
 * Holds one delivery address as Gson reads it from the server or as it is edited in the app. The
 * SerializedName keys map the server's snake_case fields, while code and address use their own
 * field names as keys. shipId, shipTel and address have getters only, so they keep whatever the
 * server sent.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A delivery address. shipArea has the form "mainland:<province>/<city>/<district>:<area id>",
 * code is the area id and address the area as shown to the user.
 */
public class Address implements Serializable {

    /**
     * Only Gson sets this field because there is no setter, so an address built in code leaves it
     * null.
     */
    @SerializedName("ship_id")
    private String shipId;
    @SerializedName("ship_name")
    private String shipName;
    @SerializedName("ship_area")
    private String shipArea;
    @SerializedName("ship_addr")
    private String shipAddr;
    @SerializedName("ship_zip")
    private String shipZip;
    @SerializedName("ship_tel")
    private String shipTel;
    @SerializedName("ship_mobile")
    private String shipMobile;
    /**
     * Gson fills the field directly from is_default, so the accessor names isDefault() and
     * setIsDefault() do not change the JSON key.
     */
    @SerializedName("is_default")
    private boolean isDefault;
    private String code;
    private String address;

    public String getShipId() {
        return shipId;
    }

    public String getShipName() {
        return shipName;
    }

    public void setShipName(String shipName) {
        this.shipName = shipName;
    }

    public String getShipArea() {
        return shipArea;
    }

    public void setShipArea(String shipArea) {
        this.shipArea = shipArea;
    }

    public String getShipAddr() {
        return shipAddr;
    }

    public void setShipAddr(String shipAddr) {
        this.shipAddr = shipAddr;
    }

    public String getShipZip() {
        return shipZip;
    }

    public void setShipZip(String shipZip) {
        this.shipZip = shipZip;
    }

    public String getShipTel() {
        return shipTel;
    }

    public String getShipMobile() {
        return shipMobile;
    }

    public void setShipMobile(String shipMobile) {
        this.shipMobile = shipMobile;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Prints every field, phone numbers included, so the text is as sensitive as the address
     * itself.
     */
    @Override
    public String toString() {
        return "Address{" +
                "shipId='" + shipId + '\'' +
                ", shipName='" + shipName + '\'' +
                ", shipArea='" + shipArea + '\'' +
                ", shipAddr='" + shipAddr + '\'' +
                ", shipZip='" + shipZip + '\'' +
                ", shipTel='" + shipTel + '\'' +
                ", shipMobile='" + shipMobile + '\'' +
                ", isDefault=" + isDefault +
                ", code='" + code + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
