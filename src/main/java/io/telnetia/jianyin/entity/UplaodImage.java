/*
 * Pairs an order work image's numeric id with its image URL, as returned by the image-related
 * order endpoints.
 */
package io.telnetia.jianyin.entity;

public class UplaodImage {
    /**
     * An int, so when this id is absent it reads as 0, not null.
     */
    private int order_work_image_id;

    private String image_url;

    public int getOrder_work_image_id() {
        return order_work_image_id;
    }

    public void setOrder_work_image_id(int order_work_image_id) {
        this.order_work_image_id = order_work_image_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
