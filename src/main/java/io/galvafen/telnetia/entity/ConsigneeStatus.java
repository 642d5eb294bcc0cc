/*
 * Serializable entry of a ConsigneeInfo status list, holding a time, a status, a context text and
 * a boolean flag. Gson maps consignee_time and flag_status onto the camel-case fields. The time
 * stays a plain string, so any parsing or ordering by time is left to callers.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsigneeStatus implements Serializable {
    @SerializedName("consignee_time")
    private String consigneeTime;
    private String status;
    private String context;
    /**
     * flagStatus is a primitive boolean, so an absent flag_status key reads as false.
     */
    @SerializedName("flag_status")
    private boolean flagStatus;

    public String getConsigneeTime() {
        return consigneeTime;
    }

    public void setConsigneeTime(String consigneeTime) {
        this.consigneeTime = consigneeTime;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public boolean isFlagStatus() {
        return flagStatus;
    }

    public void setFlagStatus(boolean flagStatus) {
        this.flagStatus = flagStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ConsigneeStatus{" +
                "consigneeTime='" + consigneeTime + '\'' +
                ", status='" + status + '\'' +
                ", context='" + context + '\'' +
                ", flagStatus=" + flagStatus +
                '}';
    }
}
