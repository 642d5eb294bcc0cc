/*
 * Drives the works tab's order flow end to end. The order screen rejects bad numbers, and a valid
 * one opens UploadPhotosActivity, whose album dialog lists the rows MediaStoreStandIn returns for
 * the files the @Before method writes. After the uploads, a second upload screen opened with
 * iswork reads the work back, and its object URLs are fetched over HTTP to compare their bytes
 * with the files. Submitting finishes the upload screen, and the order screen's history then shows
 * the one work.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;
import io.telnetia.jianyin.Settings;

/**
 * From the works tab: an order number, photos from the album uploaded for its work (to the COS
 * bucket, then registered), the work submitted, the upload history.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotosActivityTest {

    /** The device's media store, holding the photos the test took. */
    public static class MediaStoreStandIn extends ContentProvider {
        static File[] photos = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every row has three values, path, 800 and 600, whatever the URI, selection,
            // arguments or sort order. MatrixCursor.addRow throws unless the caller's projection
            // has exactly three columns, which are matched in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File photo : photos) {
                cursor.addRow(new Object[]{photo.getPath(), 800, 600});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is one past the photos: with the two test photos the returned URI
            // ends in /3. Nothing is stored, so a later query does not list the new row.
            return Uri.withAppendedPath(uri, String.valueOf(photos.length + 1));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed or changed here; delete and update both report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Creates the parent folder first, which Camera/IMG_0001.jpg needs, then writes the content as
     * UTF-8 bytes.
     */
    private File photo(String name, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Before
    public void photos() throws Exception {
        // two albums, each with its own IMG_0001.jpg
        MediaStoreStandIn.photos = new File[]{photo("Camera/IMG_0001.jpg", "second photo"), photo("IMG_0001.jpg", "first photo")};
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /**
     * Reads the whole body in 4096-byte chunks. read gives -1 at the end, which stops the loop.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void orderNumberPhotosSubmitHistory() throws Exception {
        Screens.login(Screens.newPhone());
        Settings.setFirstOpen(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.findViewById(R.id.image_product).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.forgetStarted(main);
        main.findViewById(R.id.action_order_upload).performClick();
        final OrderInformationActivity order = Screens.open(Screens.nextStarted(main));

        // the mistakes the screen and the backend check for
        order.findViewById(R.id.informmation_upload).performClick();
        // With the number field empty, the screen refuses at once with this toast. E404 below
        // passes that check and then gets the backend's refusal.
        assertEquals("订单号和作品号不能为空！！！", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.informmation_number)).setText("E404");
        order.findViewById(R.id.informmation_upload).performClick();
        Screens.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "订单不存在，请检查订单号".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        ((EditText) order.findViewById(R.id.informmation_number)).setText("E20261216000001");
        order.findViewById(R.id.informmation_upload).performClick();
        Screens.waitFor("the upload screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the launch recorded, so nextStarted can take it
                // afterwards.
                return shadowOf(order).peekNextStartedActivity() != null;
            }
        });
        final UploadPhotosActivity upload = Screens.open(Screens.nextStarted(order));
        assertEquals("订单号: E20261216000001", ((TextView) upload.findViewById(R.id.upload_photos_num)).getText().toString());

        // nothing uploaded yet: the album opens by itself; pick both photos
        Screens.waitFor("the album", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog album = ShadowAlertDialog.getLatestAlertDialog();
        ListView photos = album.getListView();
        // The list shows both rows from the provider's query. Clicking items 0 and 1 checks both
        // before the positive button confirms.
        assertEquals(2, photos.getAdapter().getCount());
        shadowOf(album).clickOnItem(0);
        shadowOf(album).clickOnItem(1);
        album.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final TextView already = (TextView) upload.findViewById(R.id.upload_photos_already);
        final RecyclerView grid = (RecyclerView) upload.findViewById(R.id.upload_photos_recyclerview);
        Screens.waitFor("both photos uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts must hold: the grid has one item more than the two uploaded photos,
                // and the counter reads 2 of 20.
                return grid.getAdapter().getItemCount() == 3 && "已上传2/20张照片".equals(already.getText().toString());
            }
        });

        // the bucket holds the photos' bytes, and the work lists them
        final UploadPhotosActivity again = Screens.open(new Intent(upload.getIntent()).putExtra("iswork", true));
        final RecyclerView againGrid = (RecyclerView) again.findViewById(R.id.upload_photos_recyclerview);
        // This screen was built from a copy of the upload screen's intent, which keeps the order
        // number, with iswork added. Its grid must also reach three items once the work's photos
        // are loaded.
        Screens.waitFor("the work's photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return againGrid.getAdapter().getItemCount() == 3;
            }
        });
        String object = getImageUrl(again, 0);
        assertTrue(object, object.startsWith("http://gz.file.myqcloud.com/files/v2/"));
        String first = new String(get(object), "UTF-8");
        String second = new String(get(getImageUrl(again, 1)), "UTF-8");
        // The order of the two URLs is not fixed, so the fetched texts are sorted before the
        // comparison; "first photo" sorts before "second photo".
        assertArrayEquals(new String[]{"first photo", "second photo"},
                first.compareTo(second) < 0 ? new String[]{first, second} : new String[]{second, first});
        again.finish();

        // submit
        upload.findViewById(R.id.upload_photos_start).performClick();
        // btn_dialog2_r confirms the submit. The condition passes once the upload screen is
        // finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog2_r).performClick();
        Screens.waitFor("the submission", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.isFinishing();
            }
        });
        assertEquals("照片提交成功！您可在“历史照片查询”页面中查询进度。", ShadowToast.getTextOfLatestToast());

        // the history
        Screens.forgetStarted(order);
        // The order screen's earlier launch of the upload screen was forgotten just before this
        // click, so nextStarted returns the history screen.
        order.findViewById(R.id.informmation_history).performClick();
        HistoryPhotosActivity history = Screens.open(Screens.nextStarted(order));
        final ListView rows = (ListView) history.findViewById(R.id.history_listview);
        Screens.waitFor("the history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        // A null convertView makes the adapter build a new row for position 0, whose labels are
        // then read.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("单号:E20261216000001", ((TextView) row.findViewById(R.id.history_order_number)).getText().toString());
        assertEquals("序号:作品1", ((TextView) row.findViewById(R.id.history_order_serial)).getText().toString());
        assertEquals("等待接单", ((TextView) row.findViewById(R.id.history_order_continue)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.history_order_detel).getVisibility());
    }

    /** The image_url of the photo the upload screen shows at the position (its list, by reflection). */
    @SuppressWarnings("unchecked")
    private static String getImageUrl(UploadPhotosActivity activity, int position) throws Exception {
        // Reads the activity's private list field by name, so renaming that field or changing its
        // element type breaks this helper. list.get throws when position is past the end.
        java.lang.reflect.Field field = UploadPhotosActivity.class.getDeclaredField("list");
        field.setAccessible(true);
        java.util.List<io.telnetia.jianyin.entity.UplaodImage> list = (java.util.List<io.telnetia.jianyin.entity.UplaodImage>) field.get(activity);
        assertNotNull(list);
        return list.get(position).getImage_url();
    }
}
