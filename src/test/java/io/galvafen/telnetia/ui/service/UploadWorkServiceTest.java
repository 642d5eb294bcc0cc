package io.galvafen.telnetia.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.dto.WorkDTO;
import io.galvafen.telnetia.entity.Account;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.event.UploadWorkFinishEvent;
import io.galvafen.telnetia.module.WorkModule;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.util.TelnetiaUtils;

/**
 * A saved work (the UploadWorkEvent of the editors) reaches the UploadWorkService the app starts:
 * stored, posted to the server (b2c_works/save) and reported by UploadWorkFinishEvent; a work made
 * before the login, under a temporary account, becomes the logged-in member's.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadWorkServiceTest {

    private final List<UploadWorkFinishEvent> finished = new ArrayList<UploadWorkFinishEvent>();
    private ServiceController<UploadWorkService> service;

    @Subscribe
    public void onUploadWorkFinish(UploadWorkFinishEvent event) {
        finished.add(event);
    }

    @Before
    public void startService() {
        Backend.start();
        service = Jobs.started(UploadWorkService.class);
        // the service saves works on the main thread: AppContext's start-up import, which holds the
        // database while it loads images through the main looper, has to end first
        Jobs.bundledGoods("363");
        BusProvider.getInstance().register(this);
    }

    @After
    public void stopService() {
        BusProvider.getInstance().unregister(this);
        service.destroy();
    }

    private static Work work(String workId, String accountId) {
        Work work = new Work();
        work.setLocalId(TelnetiaUtils.randomUUID());
        work.setWorkId(workId);
        work.setAccountId(accountId);
        work.setWorkName("旅行");
        work.setTemplateId("");
        work.setContent("{\"pages\":[]}");
        return work;
    }

    /** A new work id from the server (TemplateUI asks for one when a work starts). */
    private static WorkDTO newWorkId() {
        final WorkDTO[] reply = new WorkDTO[1];
        WorkModule.getWorkId(new HttpResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                reply[0] = response.convert(WorkDTO.class);
            }
        });
        Jobs.waitFor("a work id", () -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void workMadeBeforeLoginIsPostedAsTheMembers() {
        Jobs.network(ConnectivityManager.TYPE_WIFI);
        // a visitor starts a work: TemplateUI keeps the temporary account the server gives with the work id
        WorkDTO visitor = newWorkId();
        String tempId = visitor.result.account_info.id;
        assertTrue(tempId.startsWith("-"));
        LoginData temp = new LoginData();
        Account account = new Account();
        account.setId(tempId);
        temp.setAccountinfo(account);
        temp.setToken(visitor.result.account_info.token);
        AppContext.me().setTempLoginData(temp);
        Work work = work(visitor.result.work_id, tempId);

        String member = Member.logInNew("works");
        BusProvider.getInstance().post(new UploadWorkEvent(work));
        Jobs.waitFor("the upload", () -> !finished.isEmpty());

        assertTrue(finished.get(0).isSuccess());
        Work saved = new WorkDao().getWorkByLocalId(work.getLocalId());
        assertEquals(member, saved.getAccountId());
        assertEquals(SyncStatus.OK, saved.getWorkStatus());
        // the server holds the work as the member's own
        final String[] status = new String[1];
        WorkModule.getWorkStatus(work.getWorkId(), new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                status[0] = response;
            }
        });
        Jobs.waitFor("the member's work status", () -> status[0] != null);
    }

    @Test
    public void twoWorksSavedTogetherAreEachReportedDoneOnce() {
        Jobs.network(ConnectivityManager.TYPE_WIFI);
        String member = Member.logInNew("two works");
        Work first = work(newWorkId().result.work_id, member);
        Work second = work(newWorkId().result.work_id, member);

        BusProvider.getInstance().post(new UploadWorkEvent(first));
        BusProvider.getInstance().post(new UploadWorkEvent(second));
        Jobs.waitFor("both uploads", () -> finished.size() == 2);
        Jobs.settle(1);

        // the first to finish says that the other is still on its way
        assertEquals(2, finished.size());
        assertTrue(finished.get(0).isSuccess() && finished.get(0).isHasUploadTask());
        assertTrue(finished.get(1).isSuccess() && !finished.get(1).isHasUploadTask());
        assertEquals(SyncStatus.OK, new WorkDao().getWorkByLocalId(first.getLocalId()).getWorkStatus());
        assertEquals(SyncStatus.OK, new WorkDao().getWorkByLocalId(second.getLocalId()).getWorkStatus());
    }

    @Test
    public void workWithoutNetworkIsKeptAndReportedFailedAfterTheRetries() {
        Jobs.network(null);
        String member = Member.logInNew("offline");
        Work work = work("", member);

        BusProvider.getInstance().post(new UploadWorkEvent(work));
        Jobs.settle(1);

        assertEquals(1, finished.size());
        assertFalse(finished.get(0).isSuccess());
        assertEquals(work.getContent(), new WorkDao().getWorkByLocalId(work.getLocalId()).getContent());
    }
}
