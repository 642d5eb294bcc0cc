/*
 * Bundles a UserPhoto with its Goods and an upload flag. All three are stored as given and can be
 * changed through setters.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;

public class AddPhotoEvent {

    private UserPhoto userPhoto;//图片

    private Goods goods;//商品

    private boolean isUpload;//是否上传

    /**
     * No argument is checked, so a null photo or null goods is stored and then printed as "null"
     * by toString.
     */
    public AddPhotoEvent(UserPhoto userPhoto, Goods goods, boolean isUpload) {
        this.userPhoto = userPhoto;
        this.goods = goods;
        this.isUpload = isUpload;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean upload) {
        isUpload = upload;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }

    @Override
    public String toString() {
        // The output lists goods first, then the photo, then the flag, which is not the order of
        // the constructor's parameters.
        return "AddPhotoEvent{" +
                "goods=" + goods +
                ", userPhoto=" + userPhoto +
                ", isUpload=" + isUpload +
                '}';
    }
}
