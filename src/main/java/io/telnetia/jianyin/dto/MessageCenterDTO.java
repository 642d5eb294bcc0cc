/*
 * Response wrapper exposing its list of MessageCenter entries; code and description have no
 * getters.
 */
package io.telnetia.jianyin.dto;

import io.telnetia.jianyin.entity.MessageCenter;

import java.util.List;

public class MessageCenterDTO {
    private int code;
    private String description;

    private List<MessageCenter> data;

    public List<MessageCenter> getData() {
        return data;
    }
}
