/*
 * Response wrapper exposing its list of UplaodImage entries; code and description have no getters.
 */
package io.telnetia.jianyin.dto;

import io.telnetia.jianyin.entity.UplaodImage;

import java.util.List;

public class UploadImageDTO {
    private int code;
    private String description;

    private List<UplaodImage> data;

    public List<UplaodImage> getData() {
        return data;
    }
}
