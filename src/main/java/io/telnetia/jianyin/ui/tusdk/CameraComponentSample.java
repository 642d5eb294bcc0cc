/*
 * Opens the system camera with the shot written into a new album entry; with albumboolean set, a
 * chooser also offers picking from the album. A device with no app for the intent gets a toast
 * instead of a crash.
 */
package io.telnetia.jianyin.ui.tusdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import io.galvafen.library.common.UIHelper;

/**
 * 拍摄：打开相机，照片存入相册；albumboolean 为 true 时也可以改选相册
 */
public class CameraComponentSample {

    private boolean albumboolean;

    public void setAlbumboolean(boolean albumboolean) {
        this.albumboolean = albumboolean;
    }

    public void showSample(Activity activity) {
        // The shot is written to a new entry of the album, where the upload screens pick photos.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
        if (albumboolean) {
            // The pick intent goes in EXTRA_INITIAL_INTENTS, so it appears as an extra choice next
            // to the camera apps.
            intent = Intent.createChooser(intent, "拍摄")
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)});
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UIHelper.toastMessage(activity, "没有可用的相机");
        }
    }
}
