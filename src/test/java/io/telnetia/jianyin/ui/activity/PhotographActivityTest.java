/*
 * Opens PhotographActivity with albumboolean set and checks the launch it makes on creation. That
 * launch is a chooser whose wrapped intent is an image capture, told to write its shot to the URI
 * the media provider returns from insert.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The photograph tab: the camera, or the album, with the shot going into the album.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotographActivityTest {

    @Test
    public void shotIsWrittenToANewAlbumEntry() {
        // insert on this provider returns the given URI with photos.length + 1 appended. With its
        // photos array at the empty starting value, the new entry therefore ends in /1.
        Robolectric.setupContentProvider(UploadPhotosActivityTest.MediaStoreStandIn.class, "media");
        PhotographActivity photograph = Robolectric.buildActivity(PhotographActivity.class,
                new Intent().putExtra("albumboolean", true)).setup().get();

        Intent chooser = shadowOf(photograph).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(Uri.parse("content://media/external/images/media/1"), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
