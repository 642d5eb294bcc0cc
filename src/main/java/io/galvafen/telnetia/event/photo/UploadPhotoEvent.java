/*
 * Carries a UserPhoto and its related Goods, both stored as given and replaceable through setters.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;

public class UploadPhotoEvent {

    /**
     * Neither argument is checked, so either one may be null.
     */
    public UploadPhotoEvent(UserPhoto userPhoto, Goods goods) {
        this.userPhoto = userPhoto;
        this.goods = goods;
    }

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    private UserPhoto userPhoto;

    private Goods goods;


}
