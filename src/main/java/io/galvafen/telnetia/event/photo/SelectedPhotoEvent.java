/*
 * Pairs a string id with a UserPhoto, storing both as given and allowing either to be replaced.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.entity.UserPhoto;

public class SelectedPhotoEvent {
    /**
     * The second argument is stored in the userPhoto field.
     */
    public SelectedPhotoEvent(String id, UserPhoto sysImageInfo) {
        this.id = id;
        this.userPhoto = sysImageInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;
    private UserPhoto userPhoto;

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }
}
