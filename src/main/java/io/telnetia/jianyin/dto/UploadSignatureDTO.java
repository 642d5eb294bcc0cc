/*
 * Response wrapper that exposes only its UploadSignature payload, not code or description.
 */
package io.telnetia.jianyin.dto;

import io.telnetia.jianyin.entity.UploadSignature;

public class UploadSignatureDTO {
    private int code;
    private String description;

    private UploadSignature data;

    public UploadSignature getData() {
        return data;
    }
}
