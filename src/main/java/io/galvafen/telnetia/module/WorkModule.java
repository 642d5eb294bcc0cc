/*
 * Sends work-related POST requests to the shop's member and works endpoints, and also copies a
 * stored work locally through WorkDao. Each network method builds an HttpRequest, adds account id
 * and token from AppContext login data where the endpoint needs them, and passes it with the
 * caller's listener to the shared HttpFactory service. getWorkId can run with a real login, a
 * temporary member or neither, while postWork, getWorkStatus and cloneWork read the logged-in
 * account directly. cloneWork asks the server to copy a work, and cloneLocalWork copies the stored
 * Work entity on the device.
 */
package io.galvafen.telnetia.module;

import android.util.Log;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.core.http.HttpFactory;
import io.galvafen.library.core.http.base.HttpListener;
import io.galvafen.library.core.http.request.HttpMethod;
import io.galvafen.library.core.http.request.HttpRequest;
import io.galvafen.library.util.CloneUtil;
import io.galvafen.library.util.StringUtils;

/**
 * Generate works request
 * 
 */
public class WorkModule {

    /**
     * 获取WorkId
     */
    public static void getWorkId(HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_member/get_temp_work_id", HttpMethod.POST);
        // Credentials come from the real login when present, otherwise from the temporary member;
        // if neither exists the request is sent with no account fields.
        if(AppContext.me().isLogined()){
            LoginData loginData = AppContext.me().getLoginData();
            httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
            httpRequest.addTextBody("account_token", loginData.getToken());
        }else if(AppContext.me().isTempMemberExist()){
            Log.d("WorkModule", "set_tempLoginData");
            LoginData loginData = AppContext.me().getTempLoginData();
            httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
            httpRequest.addTextBody("account_token", loginData.getToken());
        }
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 向服务器提交作品
     * @param work
     */
    public static void postWork(Work work, HttpListener httpListener) {
        String workCoverId = "";
        if (work.getCoverImage() != null && StringUtils.isNotEmpty(work.getCoverImage().getUrl())) {
            workCoverId = work.getCoverImage().getUrl().replaceAll("imageid://", "");
        }
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_works/save", HttpMethod.POST);
        // getLoginData is dereferenced without a check, so this overload needs a logged-in user.
        LoginData loginData = AppContext.me().getLoginData();
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        httpRequest.addTextBody("account_token", loginData.getToken());
        httpRequest.addTextBody("work_cover_id", workCoverId);
        httpRequest.addTextBody("template_id", work.getTemplateId());
        httpRequest.addTextBody("work_id", work.getWorkId());
        httpRequest.addTextBody("work_name", work.getWorkName());
        httpRequest.addTextBody("content", work.getContent());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 没有登录之前制作的作品上传的接口
     * @param work
     */
    public static void postWork(String tempMemberId, Work work, HttpListener httpListener) {
        String workCoverId = "";
        // Cover id derivation matches the other postWork overload exactly.
        if (work.getCoverImage() != null && StringUtils.isNotEmpty(work.getCoverImage().getUrl())) {
            workCoverId = work.getCoverImage().getUrl().replaceAll("imageid://", "");
        }
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_works/save", HttpMethod.POST);
        LoginData loginData = AppContext.me().getLoginData();
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        // The temporary member id is sent alongside the logged-in account's id and token, so both
        // identities reach the same save endpoint in one request.
        httpRequest.addTextBody("tmp_account_id", tempMemberId);
        httpRequest.addTextBody("account_token", loginData.getToken());
        httpRequest.addTextBody("work_cover_id", workCoverId);
        httpRequest.addTextBody("template_id", work.getTemplateId());
        httpRequest.addTextBody("work_id", work.getWorkId());
        httpRequest.addTextBody("work_name", work.getWorkName());
        httpRequest.addTextBody("content", work.getContent());
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 查看作品状态
     */
    public static void getWorkStatus(String workId, HttpListener httpListener) {
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_works/get_status", HttpMethod.POST);
        // Like postWork, this reads login data unchecked and sends account id and token with the
        // work id.
        LoginData loginData = AppContext.me().getLoginData();
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        httpRequest.addTextBody("account_token", loginData.getToken());
        httpRequest.addTextBody("work_id", workId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * 复制作品
     * @param workId
     * @param httpListener
     */
    public static void cloneWork(String workId, HttpListener httpListener) {
        // This copies the work on the server only; cloneLocalWork makes the separate copy in local
        // storage.
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_works/cloneWork", HttpMethod.POST);
        LoginData loginData = AppContext.me().getLoginData();
        httpRequest.addTextBody("account_id", loginData.getAccountinfo().getId());
        httpRequest.addTextBody("account_token", loginData.getToken());
        httpRequest.addTextBody("work_id", workId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }

    /**
     * Clone local work
     * @param workId
     * @return The new cloned work
     */
    public static Work cloneLocalWork(String workId, String newWorkId) {
        WorkDao workDao = new WorkDao();
        // Returns null when no stored work has this id, and nothing is written in that case.
        Work work = workDao.getWorkById(workId);
        if (work != null) {
            Work newWork = CloneUtil.clone(work);
            // The clone receives a fresh random local id and the caller's newWorkId before saving,
            // so it does not carry the source work's ids.
            newWork.setLocalId(TelnetiaUtils.randomUUID());
            newWork.setWorkId(newWorkId);
            workDao.saveOrUpdate(newWork);
            return newWork;
        } else {
            return null;
        }
    }
    /**
     * 检测作品状态
     */
    public static void checkWorkStatus(String workId, HttpListener httpListener) {
        // Unlike getWorkStatus, this sends only the work id with no account credentials, and
        // targets the work_status endpoint.
        HttpRequest httpRequest = new HttpRequest("http://www.shop.example/index.php/openapi/b2c_works/work_status", HttpMethod.POST);
        httpRequest.addTextBody("work_id", workId);
        HttpFactory.getHttpService().sendRequest(httpRequest, httpListener);
    }    
    
}
