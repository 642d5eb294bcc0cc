/*
 * Receives UploadWorkEvent from the event bus, fixes the work's account id, saves the work
 * locally, then uploads it when the network is connected. If the account id or work id is missing,
 * it first asks the server for a work id. Outcomes flow into onUploadResult, which posts
 * UploadWorkFinishEvent on success or once retries run out, and otherwise starts the upload again.
 * The list mUploadWork counts started and ended uploads, so each finish event can report whether
 * other uploads are still running.
 */
package io.galvafen.telnetia.ui.service;

import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.dto.WorkDTO;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.event.UploadWorkFinishEvent;
import io.galvafen.telnetia.module.WorkModule;
import io.galvafen.telnetia.template.UploadHelper;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.ui.extend.BaseService;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品上传到服务器的助手类.在本地存储后,根据网络连接状态情况上传
 *
 */

public class UploadWorkService extends BaseService {

	/**
	 * Number of retries after the first failure. With 3, a work is attempted at most four times:
	 * failures one to three retry, and the fourth failure gives up.
	 */
	private static final int RETRY_MAX_TIME = 3;
	private Logger logger = LoggerFactory.getLogger(UploadWorkService.class);
	private WorkDao mWorkDao;
	// 上传失败时，重新上传的时间映射表
	private Map<Work, Integer> mReUploadMap ;
	//解决上传显示问题
	private List<Integer> mUploadWork;

	public UploadWorkService() {
		mWorkDao = new WorkDao();
		mReUploadMap = new HashMap<Work, Integer>();
		mUploadWork = new ArrayList<Integer>();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service cannot be bound.
		return null;
	}

	@Subscribe
	public void onNewWork(UploadWorkEvent event) {
		final Work work = event.getWork();
		boolean hasChange = event.isHasChange();
		// Unchanged or empty works are not saved or uploaded. They get a failure finish event
		// straight away.
		if (work == null || StringUtils.isEmpty(work.getContent()) || !hasChange) {
			logger.w("onNewWork work is null " + work);
			BusProvider.getInstance().post(
					new UploadWorkFinishEvent(work, false,!isUploadFinish() ? true : false));
			return;
		}

		// Must run before saveWork so the corrected account id is what gets stored.
		checkWork(work);

		saveWork(work);

		uploadWorkBefore(work);
	}

	/**
	 * 清理未使用的图片
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		PhotoDao.me().clearNotUsedPhotos();
	}

	/**
	 * 检查作品数据是否完整，如果没有登录以后创建的作品，将作者修改为当前登录者
	 */
	private void checkWork(Work work) {
		if (AppContext.me().isLogined()) {
			// An empty id, or one starting with "-" (made while logged out), is replaced by the
			// logged-in account id; other ids are kept.
			if (StringUtils.isEmpty(work.getAccountId())
					|| work.getAccountId().startsWith("-"))
			{
				//如果没有登录作者，或者创建时没有登录
				work.setAccountId(AppContext.me().getLoginData().getAccountinfo().getId());
			}
		}
		logger.d("WorkLocalID:" + work.getLocalId() + " WorkID:"
				+ work.getWorkId() + " AccountID:" + work.getAccountId());
	}

	private void uploadWorkBefore(Work work) {
		// An offline attempt counts as a failure, so it uses up one retry in onUploadResult.
		if (NetworkUtils.isNetworkConnected(getAppContext())) {
			if (StringUtils.isEmpty(work.getAccountId())
					|| StringUtils.isEmpty(work.getWorkId())) {
				loadWorkId(work);
			} else {
				uploadWork(work);
			}
		} else {
			// 条件不满足直接返回失败
			onUploadResult(work, false);
		}
	}

	private void loadWorkId(final Work work) {
		logger.d("loadWorkId " + work);
		WorkModule.getWorkId(new HttpResponseListener() {

			@Override
			public void onSuccess(HttpResponse response) {
				WorkDTO dto = response.convert(WorkDTO.class);
				if (dto == null || dto.result == null) {
					onUploadResult(work, false);
				} else {
					// Both ids come from the server reply, which may replace the account id set by
					// checkWork.
					work.setWorkId(dto.result.work_id);
					work.setAccountId(dto.result.account_info.id);
					uploadWork(work);
				}
			}

			@Override
			public void onFailure(HttpError error) {
				onUploadResult(work, false);
			}
		});
	}

	private void saveWork(Work work) {
		logger.d("saveWork " + work);
		mWorkDao.saveOrUpdate(work);
	}

	public void uploadWork(final Work work) {
		logger.d("uploadWork " + work);
		// Logged-out attempts count as failures and are retried like network failures.
		if (!AppContext.me().isLogined()) {
			onUploadResult(work, false);
			return;
		}
		//设置开始上传值来进行处理上传显示问题
		setStartUploadValue();
		String memberId = work.getAccountId();
		String currentId  = AppContext.me().getLoginData().getAccountinfo().getId();
		if(StringUtils.equals(memberId, currentId))
		{
			postWork(work);

		}else {
			// A work whose owner is not the logged-in account is posted under the temporary
			// login's account id.
			String tempId = AppContext.me().getTempLoginData().getAccountinfo().getId();
			postWorkWithTempId(tempId, work);
		}
	}

	private void postWorkWithTempId(String tempId,final Work work)
	{
		// Here the result is only saved as the work's sync status; onUploadResult is not called on
		// this path.
		WorkModule.postWork(tempId,work, new HttpResponseListener() {

			@Override
			public void onSuccess(HttpResponse response) {
				logger.d("postWorkWithTempId ok " + work.getWorkId());
				//设置完成上传值来进行处理上传显示问题
				setEndUploadValue();

				work.setWorkStatus(SyncStatus.OK);
				mWorkDao.saveOrUpdate(work);
			}

			@Override
			public void onFailure(HttpError error) {
				logger.d("postWorkWithTempId fail " + work.getWorkId());
				//设置完成上传值来进行处理上传显示问题
				setEndUploadValue();

				work.setWorkStatus(SyncStatus.FAIL);
				mWorkDao.saveOrUpdate(work);
			}
		});
	}
	private void postWork(final Work work) {
		WorkModule.postWork(work, new StringHttpListener() {

			@Override
			public void onSuccess(String response) {
				logger.d("postWork ok " + work.getWorkId());
				//设置完成上传值来进行处理上传显示问题
				setEndUploadValue();

				JsonObject jsonObject = GsonUtils.fromJson(response,
						JsonObject.class);
				// Success needs an "error" field equal to 0; any other code shows the server's
				// "msg" as a toast.
				boolean isUpLoad = false;
				try {
					int errorCode = jsonObject.get("error").getAsInt();
					if (errorCode == 0) {
						isUpLoad = true;
					} else {
						isUpLoad = false;
						String msg = jsonObject.get("msg").getAsString();
						if (StringUtils.isNotEmpty(msg)) {
							UIHelper.toastMessageMiddle(getApplicationContext(), msg);
						}
					}
				} catch (NumberFormatException e) {
					isUpLoad = false;
					String msg = jsonObject.get("msg").getAsString();
					if (StringUtils.isNotEmpty(msg)) {
						UIHelper.toastMessageMiddle(getApplicationContext(), msg);
					}
					logger.d("NumberFormatException error");
				} finally {
					// Runs on every path out of the try, so status, storage and the result
					// callback stay in step.
					work.setWorkStatus(isUpLoad ? SyncStatus.OK : SyncStatus.FAIL);
					mWorkDao.saveOrUpdate(work);
					onUploadResult(work, isUpLoad);
				}

			}

			@Override
			public void onFailure(HttpError error) {
				logger.d("postWork fail " + work.getWorkId());
				//设置完成上传值来进行处理上传显示问题
				setEndUploadValue();

				// 条件不满足直接返回失败
				work.setWorkStatus(SyncStatus.FAIL);
				mWorkDao.saveOrUpdate(work);
				// A transport failure goes through the same retry handling as a rejected upload.
				onUploadResult(work, false);
			}
		});
	}

	private void onUploadResult(Work work, boolean isSuccess) {
		if (isSuccess) {
			mReUploadMap.remove(work);
			BusProvider.getInstance().post(
					new UploadWorkFinishEvent(work, true,!isUploadFinish() ? true : false));
			//完成上传后，在服务端检查作品在已发布中的状态
            UploadHelper.checkWorkStatus(work.getWorkId());
		} else // 上传失败，处理重新上传
		{
			// 继续重新上传,知道达到最大上传次数，既放弃上传
			Integer time = mReUploadMap.get(work);
			// A work with no failures so far starts from 0, so its first failure stores 1.
			if (time == null) {
				time = 0;
			}
			++time;
			// 如果达到规定次数全部删除，提示失败
			if (time > RETRY_MAX_TIME) {
				mReUploadMap.remove(work);
				BusProvider.getInstance().post(
						new UploadWorkFinishEvent(work, false,isUploadFinish() ? false : true));
			} else // 重新上传
			{
				mReUploadMap.put(work, time);
				logger.d("start to retry the " + time + " times");
				// Retries right away with no delay, going back through the network and id checks.
				uploadWorkBefore(work);
			}
		}
	}

	//开始上传
	private void setStartUploadValue()
	{
		mUploadWork.add(-1);
	}
	//上传完成末尾
	private void setEndUploadValue()
	{
		mUploadWork.add(1);
	}

	private boolean isUploadFinish()
	{
		// Example: markers -1, +1, -1 sum to -1, so one upload is still in flight and the method
		// returns false.
		int result = 0;
		for(Integer index:mUploadWork)
		{
			result += index;
		}
		return result == 0;
	}
}
