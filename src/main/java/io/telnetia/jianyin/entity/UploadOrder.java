package io.telnetia.jianyin.entity;

/**
 * The order work that photos are uploaded for (id is its order_work_id).
 */
public class UploadOrder {
    private int id;
    private String order_sn;
    private int work_id;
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

    public int getMax_image_number() {
        return max_image_number;
    }
}
