/*
 * Reports an UploadStatus, which may be tied to the UserPhoto it concerns. Both fields can be
 * changed through setters.
 */
package io.galvafen.telnetia.event.photo;

import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.entity.UserPhoto;

public class UploadPhotoResultEvent {

    private UserPhoto userPhoto;

    private UploadStatus uploadStatus;

    /**
     * In this status-only form userPhoto stays null, so getUserPhoto() returns null for events
     * built this way.
     */
    public UploadPhotoResultEvent(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    /**
     * This form sets both the photo and the status.
     */
    public UploadPhotoResultEvent(UserPhoto userPhoto, UploadStatus uploadStatus) {
        this.userPhoto = userPhoto;
        this.uploadStatus = uploadStatus;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(UploadStatus uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public UserPhoto getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(UserPhoto userPhoto) {
        this.userPhoto = userPhoto;
    }
}
