/*
 * Pairs a consignee number with a list of ConsigneeStatus entries, read by Gson from the keys
 * consignee_num and consignee_status. The setter stores the given list reference and the getter
 * returns it, so edits made through either change this object. toString prints each entry through
 * ConsigneeStatus.toString.
 */
package io.galvafen.telnetia.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 物流轨迹
 */
public class ConsigneeInfo implements Serializable {
    @SerializedName("consignee_num")
    private String consigneeNum;
    @SerializedName("consignee_status")
    private List<ConsigneeStatus> consigneeStatus;

    public String getConsigneeNum() {
        return consigneeNum;
    }

    public void setConsigneeNum(String consigneeNum) {
        this.consigneeNum = consigneeNum;
    }

    public List<ConsigneeStatus> getConsigneeStatus() {
        return consigneeStatus;
    }

    public void setConsigneeStatus(List<ConsigneeStatus> consigneeStatus) {
        this.consigneeStatus = consigneeStatus;
    }

    @Override
    public String toString() {
        return "ConsigneeInfo{" +
                "consigneeNum='" + consigneeNum + '\'' +
                ", consigneeStatus=" + consigneeStatus +
                '}';
    }
}
