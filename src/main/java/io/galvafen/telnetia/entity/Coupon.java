/*
 * Serializable coupon record that Gson builds through @SerializedName keys. It holds an id, a
 * member code and a name, plus a start and an end time held as DateLong. The type, condition and
 * solution values stay raw strings. The two int constants give numeric coupon kinds, while
 * couponType is a String, so any comparison between them needs a conversion by the caller.
 * toString lists every field and prints the DateLong values through their own toString.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import io.galvafen.library.util.date.DateLong;

import java.io.Serializable;
import java.util.List;

/**
 * Coupon entity
 */
public class Coupon implements Serializable {
    /**
     * Kind codes 0 and 1; no code in this class sets or checks them.
     */
    public static final int TYPE_D_COUPON = 0;
    public static final int TYPE_LIVE_COUPON = 1;

    /**
     * Here the Java field uses snake_case and the JSON key conValue uses camelCase, the reverse of
     * every other field in the class. Renaming either side breaks the match. The accessors keep
     * the underscore, as getCon_value and setCon_value.
     */
    @SerializedName("conValue")
    private List<String> con_value;
    @SerializedName("cpns_id")
    private String cpnsId;
    @SerializedName("memc_code")
    private String memcCode;
    @SerializedName("cpns_name")
    private String cpnsName;
    /**
     * start_time and end_time are decoded into DateLong; this class only stores and returns them
     * and does no time arithmetic.
     */
    @SerializedName("start_time")
    private DateLong startTime;  //优惠券开始时间
    @SerializedName("end_time")
    private DateLong endTime;  //优惠券结束时间
    /**
     * coupon_type arrives as text, so it is not checked here against TYPE_D_COUPON or
     * TYPE_LIVE_COUPON.
     */
    @SerializedName("coupon_type")
    private String couponType;
    @SerializedName("con_attribute")
    private String conAttribute;
    /**
     * solution_type and solution_value arrive as strings, so any numeric use of the value has to
     * be parsed by the caller and fails on non-numeric text.
     */
    @SerializedName("solution_type")
    private String solutionType;
    @SerializedName("solution_value")
    private String solutionValue;

    public List<String> getCon_value() {
        return con_value;
    }

    public void setCon_value(List<String> con_value) {
        this.con_value = con_value;
    }

    public String getConAttribute() {
        return conAttribute;
    }

    public void setConAttribute(String conAttribute) {
        this.conAttribute = conAttribute;
    }

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public DateLong getEndTime() {
        return endTime;
    }

    public void setEndTime(DateLong endTime) {
        this.endTime = endTime;
    }

    public String getSolutionType() {
        return solutionType;
    }

    public void setSolutionType(String solutionType) {
        this.solutionType = solutionType;
    }

    public String getSolutionValue() {
        return solutionValue;
    }

    public void setSolutionValue(String solutionValue) {
        this.solutionValue = solutionValue;
    }

    public DateLong getStartTime() {
        return startTime;
    }

    public void setStartTime(DateLong startTime) {
        this.startTime = startTime;
    }

    public String getCpnsId() {
        return cpnsId;
    }

    public void setCpnsId(String cpnsId) {
        this.cpnsId = cpnsId;
    }

    public String getMemcCode() {
        return memcCode;
    }

    public void setMemcCode(String memcCode) {
        this.memcCode = memcCode;
    }

    public String getCpnsName() {
        return cpnsName;
    }

    public void setCpnsName(String cpnsName) {
        this.cpnsName = cpnsName;
    }

    @Override
    public String toString() {
        return "Coupon{" +
                "con_value=" + con_value +
                ", cpnsId='" + cpnsId + '\'' +
                ", memcCode='" + memcCode + '\'' +
                ", cpnsName='" + cpnsName + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", couponType='" + couponType + '\'' +
                ", conAttribute='" + conAttribute + '\'' +
                ", solutionType='" + solutionType + '\'' +
                ", solutionValue='" + solutionValue + '\'' +
                '}';
    }
}
