/*
 * Response wrapper that exposes only its UploadOrder payload.
 */
package io.telnetia.jianyin.dto;

import io.telnetia.jianyin.entity.UploadOrder;

public class UploadOrderDTO {
    private int code;
    private String description;

    private UploadOrder data;

    public UploadOrder getData() {
        return data;
    }
}
