/*
 * Carries a single UserPhoto that is given at construction and can be replaced through the setter.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.entity.UserPhoto;

public class PhotoChangeEvent {

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }

    private UserPhoto userPhoto;

    public PhotoChangeEvent(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }
}
