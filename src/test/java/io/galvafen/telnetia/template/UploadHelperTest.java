/*
 * Drives photo uploads through the app's event bus against a started UserPhotoService, and checks
 * the outcome in three places: the UploadPhotoResultEvents collected by this test's own
 * subscriber, the PhotoDao records, and the dialogs that Robolectric records. Each test fixes the
 * network type and the Wi-Fi-only setting before it acts. Before a photo is posted, the test
 * resets UploadHelper's asked flag through its static setter, because the declined case shows that
 * a second photo is not asked about again. Results arrive asynchronously, so every assertion waits
 * on Jobs.waitFor first. The service is started and the subscriber registered before each test,
 * and both are undone in reverse order after it.
 */
package io.galvafen.telnetia.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.Settings;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.event.photo.UploadPhotoResultEvent;
import io.galvafen.telnetia.ui.activity.AboutActivity;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.service.Jobs;
import io.galvafen.telnetia.ui.service.UserPhotoService;
import io.galvafen.telnetia.util.TelnetiaUtils;

/**
 * The upload rules of UploadHelper with the UserPhotoService the app starts: on mobile data with
 * "upload on Wi-Fi only" set, a picked photo waits for the user's answer; photos left unuploaded
 * are uploaded again when the main screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadHelperTest {

    /**
     * asked compares this text in full with the dialog's message view, so any change to the
     * wording the app shows makes the waits time out instead of failing at an assertion.
     */
    private static final String ASK = "设备未连接wifi，上传会在连接wifi后自动上传。（设置关闭仅在wifi下上传，可在移动网络下立即上传）";

    /**
     * Collects every result the bus delivers while this test is registered. The tests clear it
     * between phases so that a wait sees only the results of the latest posts.
     */
    private final List<UploadPhotoResultEvent> results = new ArrayList<UploadPhotoResultEvent>();
    /**
     * Kept so that stopService can destroy the same service instance this test started.
     */
    private ServiceController<UserPhotoService> service;

    /**
     * Otto calls this for each UploadPhotoResultEvent posted while the instance is registered.
     */
    @Subscribe
    public void onUploadPhotoResult(UploadPhotoResultEvent event) {
        results.add(event);
    }

    @Before
    public void startService() {
        Backend.start();
        service = Jobs.started(UserPhotoService.class);
        // Registration comes after the service is started, and stopService undoes it before
        // destroying the service.
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopService() {
        BusProvider.getInstance().unregister(this);
        service.destroy();
    }

    /**
     * Builds an unsynced photo record around a real 1600 by 1200 image file. The id takes
     * System.nanoTime so that photos made one after another in a test differ, and the date is the
     * file's last-modified time.
     */
    private static UserPhoto photo(String workId, String workLocalId, String name) throws Exception {
        File file = Jobs.photo(name, 1600, 1200);
        UserPhoto photo = new UserPhoto();
        photo.setId("p" + System.nanoTime());
        photo.setName(name);
        photo.setPath(file.getPath());
        photo.setDate(new DateTime(file.lastModified()));
        photo.setWorkId(workId);
        photo.setWorkLocalId(workLocalId);
        photo.setSyncStatus(SyncStatus.NOT);
        photo.setSense(Sense.PHOTO);
        return photo;
    }

    /**
     * Polls until the latest dialog is showing with exactly this text in its message view, then
     * returns that dialog. A dialog that lacks the view, or shows other text, keeps the wait
     * going.
     */
    private static Dialog asked(String message) {
        Jobs.waitFor("the question " + message, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The null check comes before the cast, so a dialog without the message view does not
            // throw inside the poll.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_dialog2_message) != null
                    && message.equals(((TextView) dialog.findViewById(R.id.tv_dialog2_message)).getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void wifiOnlyAsksBeforeUploadingOnMobileData() throws Exception {
        // Mobile data together with the Wi-Fi-only setting is the case in which posting a photo
        // must raise the question. The asked flag is cleared so that the question does come up.
        Jobs.network(ConnectivityManager.TYPE_MOBILE);
        Settings.setUseWifi(true);
        UploadHelper.setIsAsked(false);
        Robolectric.buildActivity(AboutActivity.class).setup();
        Member.logInNew("wifi");
        String workId = Jobs.newWorkId();

        // declined: the photo waits for Wi-Fi, and the next one waits without asking again
        UserPhoto first = photo(workId, "local-" + workId, "IMG_3001.jpg");
        BusProvider.getInstance().post(new AddPhotoEvent(first, Jobs.bundledGoods("363"), true));
        // The left button declines, so the photo is reported as WAIT_WIFI instead of being
        // uploaded.
        asked(ASK).findViewById(R.id.btn_dialog2_l).performClick();
        Jobs.waitFor("waiting for Wi-Fi", () -> !results.isEmpty());
        assertEquals(UploadStatus.WAIT_WIFI, results.get(0).getUploadStatus());
        results.clear();
        // A second photo, posted while the flag is still set from the first answer, must also get
        // WAIT_WIFI.
        BusProvider.getInstance().post(new AddPhotoEvent(photo(workId, "local-" + workId, "IMG_3002.jpg"), Jobs.bundledGoods("363"), true));
        Jobs.waitFor("waiting for Wi-Fi", () -> !results.isEmpty());
        assertEquals(UploadStatus.WAIT_WIFI, results.get(0).getUploadStatus());
        // The latest recorded dialog is still the first one, which the click closed, so it not
        // showing proves no new question was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Settings.isUseWifi());
        // Declining leaves the record at SyncStatus.NOT, so it stays a candidate for a later
        // upload.
        assertEquals(SyncStatus.NOT, PhotoDao.me().getPhotoById(first.getId()).getSyncStatus());

        // "立即设置" turns the setting off and the waiting photos go up on mobile data
        Settings.setUseWifi(true);
        UploadHelper.setIsAsked(false);
        results.clear();
        UserPhoto third = photo(workId, "local-" + workId, "IMG_3003.jpg");
        BusProvider.getInstance().post(new AddPhotoEvent(third, Jobs.bundledGoods("363"), true));
        // The right button is the answer that turns the Wi-Fi-only setting off.
        asked(ASK).findViewById(R.id.btn_dialog2_r).performClick();
        assertFalse(Settings.isUseWifi());
        // Three OK results are expected: the two photos that were waiting plus the third. They are
        // counted over every event since the last clear, so the wait ends once all three have
        // arrived, in any order.
        Jobs.waitFor("the three uploads", () -> {
            int uploaded = 0;
            for (UploadPhotoResultEvent event : results) {
                uploaded += event.getUploadStatus() == UploadStatus.OK ? 1 : 0;
            }
            return uploaded == 3;
        });
        // Only the first and third photos are read back, because the second photo's id was never
        // kept.
        assertEquals(SyncStatus.OK, PhotoDao.me().getPhotoById(first.getId()).getSyncStatus());
        assertEquals(SyncStatus.OK, PhotoDao.me().getPhotoById(third.getId()).getSyncStatus());
    }

    @Test
    public void anOrderUploadOnMobileDataAsksWhetherToGoOn() {
        Jobs.network(ConnectivityManager.TYPE_MOBILE);
        Settings.setUseWifi(true);
        UploadHelper.setIsAsked(false);
        Robolectric.buildActivity(AboutActivity.class).setup();
        assertFalse(UploadHelper.checkOrderNetwork());
        asked("当前在移动网络下，是否继续上传数据").findViewById(R.id.btn_dialog2_l).performClick();
    }

    @Test
    public void mainScreenResumesTheUploadsLeftUndone() throws Exception {
        // On Wi-Fi no question is asked, so the upload can start as soon as the main screen finds
        // the photo.
        Jobs.network(ConnectivityManager.TYPE_WIFI);
        String member = Member.logInNew("resume");
        Jobs.bundledGoods("363");
        Work work = new Work();
        work.setLocalId(TelnetiaUtils.randomUUID());
        work.setWorkId(Jobs.newWorkId());
        work.setAccountId(member);
        work.setGoodsId("363");
        work.setContent("{\"pages\":[]}");
        new WorkDao().saveOrUpdate(work);
        UserPhoto left = photo(work.getWorkId(), work.getLocalId(), "IMG_3004.jpg");
        // FAIL marks the photo as left undone, and starting the main screen must pick it up.
        left.setSyncStatus(SyncStatus.FAIL);
        PhotoDao.me().saveOrUpdate(left);

        Jobs.refreshGoods();

        Robolectric.buildActivity(MainActivity.class).setup();
        Jobs.waitFor("the resumed upload", () -> !results.isEmpty());

        // The first result must be for this photo and report OK. Afterwards its record has a
        // thumbnail path and SyncStatus.OK.
        assertEquals(left.getId(), results.get(0).getUserPhoto().getId());
        assertEquals(UploadStatus.OK, results.get(0).getUploadStatus());
        assertNotNull(PhotoDao.me().getPhotoById(left.getId()).getThumbPath());
        assertEquals(SyncStatus.OK, PhotoDao.me().getPhotoById(left.getId()).getSyncStatus());
    }
}
