package io.galvafen.telnetia.entity;

/**
 * One ordered work, sent as JSON in the order's objects field. Field names are the JSON keys.
 */
public class OrderObject {

    private String product_id;
    private String goods_id;
    private String quantity;
    private int copies;
    private String obj_ident;
    private String work_id;

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public void setObj_ident(String obj_ident) {
        this.obj_ident = obj_ident;
    }

    public void setWork_id(String work_id) {
        this.work_id = work_id;
    }
}
