// Stand-in for the TuSdk camera and filter SDK (not served by Maven Central): the album, which
// reads the images the device's media store holds, newest first.
package org.lasque.tusdk.core.utils.sqllite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import org.lasque.tusdk.core.struct.TuSdkSize;

import java.util.ArrayList;

public class ImageSqlHelper {

    public static ArrayList<ImageSqlInfo> getPhotoList(ContentResolver resolver) {
        ArrayList<ImageSqlInfo> list = new ArrayList<ImageSqlInfo>();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ImageSqlInfo info = new ImageSqlInfo();
                info.path = cursor.getString(0);
                info.size = new TuSdkSize(cursor.getInt(1), cursor.getInt(2));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
