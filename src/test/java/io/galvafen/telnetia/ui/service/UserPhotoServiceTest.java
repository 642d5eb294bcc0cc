/*
 * Drives UserPhotoService through AddPhotoEvent posts on the Otto bus and checks what comes back.
 * That covers the UploadPhotoResultEvent it posts, the PhotoDao record, the compressed file the
 * photo host serves and the server's view of the work. A static HTTP interceptor, added when the
 * class loads, counts the server's refusal messages so the number of attempts can be checked. Each
 * test first starts the backend and sets Wi-Fi as the active network. The service is then started
 * from the app's own start request, and it is unregistered and destroyed afterwards. The first
 * test follows the success path end to end; the second uses a work id the server has no work for.
 */
package io.galvafen.telnetia.ui.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import io.galvafen.library.Config;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.interceptor.HttpInterceptor;
import io.galvafen.library.core.http.interceptor.HttpInterceptorManager;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.UploadPhotoResultEvent;
import io.galvafen.telnetia.module.WorkModule;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.util.UploadPhotoUtils;

/**
 * A photo picked for a work (the AddPhotoEvent of the photo pickers) reaches the UserPhotoService the
 * app starts: compressed, PUT into the OSS bucket through the Aliyun SDK, registered with the
 * server (upload/save_oss) and reported by UploadPhotoResultEvent; a refused registration is tried
 * again three times.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPhotoServiceTest {

    /** Server refusals of a photo registration for an unknown work, counted as they come back. */
    private static final AtomicInteger refusals = new AtomicInteger();

    static {
        // Added in a static block, so the class load adds it only once; adding it in each test
        // would stack interceptors and count each refusal several times.
        HttpInterceptorManager.getInstance().addInterceptor(new HttpInterceptor() {
            @Override
            public HttpResponse response(HttpResponse response) {
                // Successful responses pass through unchanged.
                return response;
            }

            @Override
            public HttpError error(HttpError httpError) {
                // Only the server's exact refusal message is counted, so other errors leave the
                // counter alone.
                if ("没有相应的作品数据".equals(httpError.getMessage())) {
                    refusals.incrementAndGet();
                }
                // Returning the same error leaves the app's own failure handling as it is.
                return httpError;
            }
        });
    }

    private final List<UploadPhotoResultEvent> results = new ArrayList<UploadPhotoResultEvent>();
    private ServiceController<UserPhotoService> service;

    @Subscribe
    public void onUploadPhotoResult(UploadPhotoResultEvent event) {
        results.add(event);
    }

    @Before
    public void startService() {
        Backend.start();
        // The network is set before the service starts, so the service sees Wi-Fi from its first
        // moment.
        Jobs.network(ConnectivityManager.TYPE_WIFI);
        service = Jobs.started(UserPhotoService.class);
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopService() {
        BusProvider.getInstance().unregister(this);
        service.destroy();
    }

    private static UserPhoto picked(String workId, File file) {
        UserPhoto photo = new UserPhoto();
        // nanoTime gives each picked photo a distinct id within the run, the id PhotoDao later
        // finds it by.
        photo.setId("p" + System.nanoTime());
        photo.setName(file.getName());
        photo.setPath(file.getPath());
        photo.setDate(new DateTime(file.lastModified()));
        photo.setWorkId(workId);
        photo.setWorkLocalId("local-" + workId);
        // The photo starts out as not synced, and the service is expected to move it to OK or
        // FAIL.
        photo.setSyncStatus(SyncStatus.NOT);
        photo.setWidth(1600f);
        photo.setHeight(1200f);
        photo.setSense(Sense.PHOTO);
        return photo;
    }

    @Test
    public void pickedPhotoIsCompressedUploadedAndRegistered() throws Exception {
        Member.logInNew("photos");
        Goods prints = Jobs.bundledGoods("363");
        String workId = Jobs.newWorkId();
        UserPhoto photo = picked(workId, Jobs.photo("IMG_2001.jpg", 1600, 1200));

        BusProvider.getInstance().post(new AddPhotoEvent(photo, prints, true));
        Jobs.waitFor("the upload result", () -> !results.isEmpty());

        assertEquals(1, results.size());
        // assertSame checks that the event carries the very object that was posted.
        assertSame(photo, results.get(0).getUserPhoto());
        assertEquals(UploadStatus.OK, results.get(0).getUploadStatus());
        UserPhoto saved = PhotoDao.me().getPhotoById(photo.getId());
        assertEquals(SyncStatus.OK, saved.getSyncStatus());
        assertEquals(1, saved.getUserPhotoExtra1().getCompressStatus());
        File thumb = new File(saved.getThumbPath());
        assertTrue(thumb.length() > 0);

        // the bucket holds the compressed photo under the work's folder; the photo host serves it
        String key = UploadPhotoUtils.getUploadPicUrl(workId, photo.getId(), Config.getLong("config_server_time"));
        // The served bytes must equal the thumb file, so what was uploaded is the compressed copy
        // rather than the original photo.
        assertArrayEquals(Files.readAllBytes(thumb.toPath()), Jobs.get("http://p3.photo-host.example/" + key));

        // the server knows the photo of the work: a work naming it has all its photos
        Work work = new Work();
        work.setWorkId(workId);
        work.setTemplateId("");
        work.setWorkName("photos");
        work.setContent("{\"photo\":\"imageid://" + photo.getId() + "\"}");
        final String[] state = new String[1];
        WorkModule.postWork(work, new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                WorkModule.checkWorkStatus(work.getWorkId(), new StringHttpListener() {
                    @Override
                    public void onSuccess(String status) {
                        // Reads result.work_data_state from the status JSON.
                        state[0] = JsonParser.parseString(status).getAsJsonObject().getAsJsonObject("result").get("work_data_state").getAsString();
                    }
                });
            }
        });
        Jobs.waitFor("the work's state", () -> state[0] != null);
        assertEquals("complete", state[0]);
    }

    @Test
    public void refusedRegistrationIsRetriedThreeTimesThenReportedNotUploaded() throws Exception {
        Member.logInNew("retries");
        Goods prints = Jobs.bundledGoods("363");
        // 999999999 names no work on the server, so every registration comes back with the refusal
        // message.
        UserPhoto photo = picked("999999999", Jobs.photo("IMG_2002.jpg", 1600, 1200));
        // The counter is static and shared with the other test, so it is reset before this upload.
        refusals.set(0);

        BusProvider.getInstance().post(new AddPhotoEvent(photo, prints, true));
        Jobs.waitFor("the upload result", () -> !results.isEmpty());
        // The two extra seconds after the first result let any further retry or a second result
        // arrive before the counts are checked.
        Jobs.settle(2);

        // Four refusals are the first attempt plus three retries, and yet only one result is
        // posted, reporting NOT.
        assertEquals(4, refusals.get());
        assertEquals(1, results.size());
        assertEquals(UploadStatus.NOT, results.get(0).getUploadStatus());
        assertEquals(SyncStatus.FAIL, PhotoDao.me().getPhotoById(photo.getId()).getSyncStatus());
    }
}
