/*
 * Carries a replacement photo, the photo it replaces, the related Goods and an upload flag. All of
 * them are stored as given and can be changed through setters.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;

public class ReplacePhotoEvent {

    private UserPhoto newPhoto;//新图片

    private UserPhoto oldPhoto;//被替换的图片

    private Goods goods;//商品

    private boolean isUpload;//是否上传

    /**
     * The new photo comes before the old one, which is the reverse of NewPhotoEvent, so swapping
     * the arguments silently inverts the replacement.
     */
    public ReplacePhotoEvent(UserPhoto newPhoto, UserPhoto oldPhoto, Goods goods, boolean isUpload) {
        this.newPhoto = newPhoto;
        this.oldPhoto = oldPhoto;
        this.goods = goods;
        this.isUpload = isUpload;
    }

    public boolean isUpload() {
        return isUpload;
    }

    /**
     * Writes the isUpload field, which isUpload() reads back.
     */
    public void setIsUpload(boolean upload) {
        isUpload = upload;
    }

    public UserPhoto getNewPhoto() {
        return newPhoto;
    }

    public void setNewPhoto(UserPhoto newPhoto) {
        this.newPhoto = newPhoto;
    }

    public UserPhoto getOldPhoto() {
        return oldPhoto;
    }

    public void setOldPhoto(UserPhoto oldPhoto) {
        this.oldPhoto = oldPhoto;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }
}
