/*
 * Response wrapper exposing its list of UploadHistory entries; code and description have no
 * getters.
 */
package io.telnetia.jianyin.dto;

import io.telnetia.jianyin.entity.UploadHistory;

import java.util.List;

public class UploadHistoryDTO {
    private int code;
    private String description;

    private List<UploadHistory> data;

    public List<UploadHistory> getData() {
        return data;
    }
}
