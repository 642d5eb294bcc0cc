/*
 * Lets the user pick photos from the device album in a multi-choice dialog and posts the picks on
 * the event bus. The photo list is read once when the dialog opens, the dialog shows file names,
 * and the checked array shared by both listeners keeps the ticks by index into that list.
 * Cancelling posts nothing.
 */
package io.telnetia.jianyin.ui.tusdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.telnetia.jianyin.event.ImageInfoEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.lasque.tusdk.core.utils.sqllite.ImageSqlHelper;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;

/**
 * 相册多选：列出相册里的照片，选好后以 ImageInfoEvent 发出
 */
public class AlbumMultipleComponentSample {

    public void showSample(Activity activity) {
        final List<ImageSqlInfo> photos = ImageSqlHelper.getPhotoList(activity.getContentResolver());
        // An empty album gets a toast instead of an empty dialog.
        if (photos.isEmpty()) {
            UIHelper.toastMessage(activity, "相册里没有照片");
            return;
        }
        String[] names = new String[photos.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(photos.get(i).path).getName();
        }
        // Starts all false; the same array is the dialog's initial state and is updated by the
        // item listener, so checked[i] always belongs to photos.get(i).
        final boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(activity)
                .setTitle("选择照片")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<ImageSqlInfo> selected = new ArrayList<ImageSqlInfo>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                selected.add(photos.get(i));
                            }
                        }
                        // Posted even when nothing was ticked, so subscribers can receive an empty
                        // list.
                        BusProvider.getInstance().post(new ImageInfoEvent(selected));
                    }
                })
                .show();
    }
}
