package io.telnetia.jianyin.entity;

/**
 * An order work of the user: status 0 still editable, 1 waiting, 2 accepted, 3 done.
 */
public class UploadHistory {
    private int id;
    private String order_sn;
    private int work_id;
    private int status;
    private int max_image_number;

    public int getId() {
        return id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getWork_id() {
        return work_id;
    }

    public int getStatus() {
        return status;
    }

    public int getMax_image_number() {
        return max_image_number;
    }
}
