package io.telnetia.jianyin.dto;

/**
 * The ids of the images just registered, in the order they were sent.
 */
public class UploadNotifyDTO {
    private int code;
    private String description;

    private int[] data;

    public int[] getData() {
        return data;
    }
}
