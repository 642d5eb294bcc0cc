package io.galvafen.telnetia.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import io.galvafen.library.Config;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dto.WorkDTO;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.module.WorkModule;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.telnetia.util.data.UpdateGoodsHelper;

/**
 * Support for the tests of the background jobs: the services the app asked the system to start,
 * created as the system would; the network the device is on; photos taken; the bundled goods; a
 * new work id from the stand-in backend; and waiting with the main looper running.
 */
public final class Jobs {

    private Jobs() {
    }

    /** Creates and starts the service from the start request the app made (after AppContext's 200 ms delay). */
    public static <T extends Service> ServiceController<T> started(Class<T> service) {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
        }
        fail("the app did not start " + service.getSimpleName());
        return null;
    }

    /** The device's active network: wifi, mobile data, or none (null). */
    public static void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A JPEG photo of the size in the app's files. */
    public static File photo(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(name.hashCode() & 0xff, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The goods of the id, once AppContext's start-up import of the bundled catalogue is done. */
    public static Goods bundledGoods(String goodsId) {
        waitFor("the bundled catalogue", () -> Config.getInt("hardcode_version_code") != 0);
        Goods goods = GoodsUtil.getGoodsById(goodsId, new GoodsDao(), new GoodsChildDao());
        assertNotNull(goods);
        return goods;
    }

    /**
     * Runs the goods refresh the shop page starts, to its end, while the main looper runs (its
     * image downloads start there), so that a test's own refresh is short.
     */
    public static void refreshGoods() {
        final boolean[] refreshed = new boolean[1];
        new UpdateGoodsHelper().updateGoodsList(RuntimeEnvironment.getApplication(), false, new UpdateGoodsHelper.OnUpdateListener() {
            @Override
            public void onUpdateSuccess() {
            }

            @Override
            public void onUpdateFailure(String msg) {
            }

            @Override
            public void onUpdateFinish() {
                refreshed[0] = true;
            }
        });
        waitFor("the goods refresh", () -> refreshed[0]);
    }

    /** A new work id of the logged-in member (or a new temporary account). */
    public static String newWorkId() {
        final String[] workId = new String[1];
        WorkModule.getWorkId(new HttpResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                workId[0] = response.convert(WorkDTO.class).result.work_id;
            }
        });
        waitFor("a work id", () -> workId[0] != null);
        return workId[0];
    }

    /** The bytes the URL serves. */
    public static byte[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (30 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for the seconds, for things that must not happen. */
    public static void settle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
