/*
 * Static helpers that take a user from a goods item and a template to a laid-out, uploadable photo
 * "work". createWork builds a Work with a random local id and asks WorkModule for a server work
 * id, adopting a temporary account when needed; then it opens photo selection.
 * displayTemplateContent picks a viewer activity from the template's flip effect and orientation,
 * resets the work's content, seeds AppContext's template helper and starts the viewer for a
 * result. setWorkContentData lays user photos into inner pages through PageContext and stores the
 * built JSON on the work; addWork and setPhotoPrintsData post an UploadWorkEvent only after that
 * succeeds. The two register methods attach a single-tap popup menu to a view.
 */
package io.galvafen.telnetia.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.LoginData;
import io.galvafen.telnetia.dto.WorkDTO;
import io.galvafen.telnetia.entity.Account;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.InPage;
import io.galvafen.telnetia.entity.Skus;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.event.FlyPageEvent;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.module.WorkModule;
import io.galvafen.telnetia.ui.activity.calendar.CalendarHCurlActivity;
import io.galvafen.telnetia.ui.activity.calendar.CalendarVCurlActivity;
import io.galvafen.telnetia.ui.activity.card.CardHActivity;
import io.galvafen.telnetia.ui.activity.card.CardVActivity;
import io.galvafen.telnetia.ui.activity.goods.ChangeWorkInfoActivity;
import io.galvafen.telnetia.ui.activity.goods.SelectPhotoActivity1;
import io.galvafen.telnetia.ui.activity.photobook.PhotoBookCurlActivity;
import io.galvafen.telnetia.ui.activity.work.WorkDetailActivity;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.PhotoUtil;
import io.galvafen.library.AppManager;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateUI {

	/**
	 * Written to only when setWorkContentData catches a JSONException.
	 */
	private final static Logger logger = LoggerFactory
			.getLogger(TemplateUI.class);

	/**
	 * Request code passed to startActivityForResult by displayTemplateContent, so the calling
	 * activity can match the viewer's result against it.
	 */
	public static int REFRESH_REQUEST_CODE = 12345;

	/**
	 * 显示编辑模式转场动画
	 * @param currentActivity
     */
	public static void showEditModeTransition(Activity currentActivity) {
		// Android applies overridePendingTransition to the transition just requested, so call this
		// right after startActivity or finish.
		currentActivity.overridePendingTransition(R.anim.abc_fade_in,
				R.anim.abc_fade_out);
	}

	/**
	 * 修改主题色信息
	 */
	public static void modifyTheme(final Activity mContext) {
		// No extras are added, so ChangeWorkInfoActivity gets no work data from this call.
		Intent intent = new Intent(mContext, ChangeWorkInfoActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * 新建/编辑模式首次构造page
	 *
	 * @param pageContext
	 */
	public static boolean buildContent(Activity mContext,
	                                PageContext pageContext) {
		try {
			Work work = pageContext.getWork();
			// The built content replaces whatever the work held; on JSONException the old content
			// stays, a toast is shown and false is returned.
			work.setContent(pageContext.buildContent());
		} catch (JSONException e) {
			UIHelper.toastMessageMiddle(mContext, "合成作品失败！");
			return false;
		}
		return true;
	}

	/**
	 * 构造作品内容并发送上传事件
	 *
	 * @param pageContext
	 */
	public static void addWork(Activity mContext, PageContext pageContext) {
		// Posted only when building succeeded.
		if (buildContent(mContext, pageContext)) {
			// The event carries the same Work instance whose content was just rebuilt.
			BusProvider.getInstance().post(new UploadWorkEvent(pageContext.getWork()));
		}
	}

	/**
	 * 创建作品
	 *
	 * @param workInfo
	 *            标题、简介、主题相关信息
	 * @param goods
	 *            商品
	 * @param tpl
	 *            模板
	 */
	public static void createWork(final Activity mContext,
	                              HashMap<String, String> workInfo, final Goods goods,
	                              final Template tpl) {
		// The loading dialog is hidden in the no-SKU branch below or in onFinish of the work-id
		// request.
		UIHelper.showMaterLoading(mContext, "正在加载中...");
		if (workInfo == null) {
			// Without caller info, the map holds only works_name, taken from the goods title,
			// which then also becomes the work name.
			workInfo = new HashMap<String, String>();
			workInfo.put("works_name", goods.getTitle());
		}
		final Work mWork = new Work();
		// A random local id identifies the work even if the server id request fails.
		mWork.setLocalId(TelnetiaUtils.randomUUID().toString());
		mWork.setWorkName(workInfo.get("works_name"));
		mWork.setWorkInfo(workInfo);
		mWork.setGoodsId(goods.getGoodsId());
		mWork.setTemplateId(tpl.getTemplateId());
		// With no SKUs the flow stops here after a toast; no request is sent and no screen opens.
		if(CollectionUtils.isEmpty(goods.getSkus())){
			UIHelper.hideMaterLoading();
			UIHelper.toastMessageMiddle(mContext, "该商品暂无规格，请选择其他商品");
		}else{
			// A single SKU is preselected; with several SKUs workSkus stays unset.
			if(goods.getSkus().size() == 1){
				mWork.setWorkSkus(goods.getSkus().get(0));
			}
			WorkModule.getWorkId(new HttpResponseListener() {
				@Override
				public void onSuccess(HttpResponse response) {
					WorkDTO workDTO = response.convert(WorkDTO.class);
					// A null DTO or result leaves the work without server work id and account id,
					// but photo selection still opens.
					if (workDTO != null && workDTO.result != null) {
						String accid = workDTO.result.account_info.id;

						// Only when there is neither a login nor a temporary member is the
						// returned account id and token stored in AppContext as temporary login
						// data.
						if (!AppContext.me().isLogined() && !AppContext.me().isTempMemberExist()) {
							if(accid.startsWith("-")) Log.d("TemplateUI_", "tempId_"+accid);

							LoginData loginData = new LoginData();
							Account account = new Account();
							account.setId(workDTO.result.account_info.id);
							loginData.setAccountinfo(account);

							loginData.setToken(workDTO.result.account_info.token);

							AppContext.me().setTempLoginData(loginData);
						}
						mWork.setWorkId(workDTO.result.work_id);
						mWork.setAccountId(workDTO.result.account_info.id);
					}
					// Success and failure both navigate to photo selection, so a network error
					// never blocks creation; it only leaves the ids unset.
					toSelectPhotos(mContext, goods, tpl, mWork);
				}

				@Override
				public void onFailure(HttpError error) {
					toSelectPhotos(mContext, goods, tpl, mWork);

				}

				@Override
				public void onFinish() {
					try {
						// An IllegalArgumentException from hiding the dialog is caught and printed
						// so onFinish cannot throw.
						UIHelper.hideMaterLoading();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * 跳转到选照片界面
	 * @param mContext
	 * @param goods
	 * @param tpl
	 * @param work
     */
	private static void toSelectPhotos(Activity mContext, Goods goods, Template tpl, Work work){
		Intent intent = new Intent();
		intent.setClass(mContext, SelectPhotoActivity1.class);
		intent.putExtra("param_goods", goods);
		intent.putExtra("param_work", work);
		intent.putExtra("param_template", tpl);
		mContext.startActivity(intent);
	}

	/**
	 * 展示模板内容，创建模式与编辑模式
	 *
	 * @param mContext
	 * @param goods
	 *            商品
	 * @param tpl
	 *            模板
	 * @param work
	 *            作品
	 * @param userPhotos
	 *            照片
	 * @param isEditMode
	 *            是否是编辑模式
	 * @param isShowWorkOnly
	 *            是否只显示作品
	 */
	public static void displayTemplateContent(Activity mContext,
	                                          Goods goods, Template tpl, Work work,
	                                          List<UserPhoto> userPhotos,
	                                          boolean isEditMode,
	                                          boolean isShowWorkOnly) {

		// Mapping: "turn_around" opens PhotoBookCurlActivity whatever the orientation; "up_down"
		// and "sideslip" need "horizontal" or "vertical", e.g. "up_down" with "vertical" opens
		// CalendarVCurlActivity. Any other combination toasts and returns before the work or
		// screen is touched.
		String type = tpl.getTemplateInfo().getFlipEffect();
		String orientation = tpl.getTemplateInfo().getOrientation();

		Class clazz;
		if (StringUtils.equals(tpl.getTemplateInfo().getFlipEffect(), "turn_around")) {
			clazz = PhotoBookCurlActivity.class;
		} else if (StringUtils.equals(tpl.getTemplateInfo().getFlipEffect(), "up_down")) {
			//日历
			if (StringUtils.equals(orientation, "horizontal")) {
				clazz = CalendarHCurlActivity.class;
			} else if (StringUtils.equals(orientation, "vertical")) {
				clazz = CalendarVCurlActivity.class;
			} else {
				UIHelper.toastMessageMiddle(mContext, "未知显示类型 " + type + "(" + orientation + ")");
				return;
			}
		} else if (StringUtils.equals(tpl.getTemplateInfo().getFlipEffect(), "sideslip")) {
			//卡片
			if (StringUtils.equals(orientation, "horizontal")) {
				clazz = CardHActivity.class;
			} else if (StringUtils.equals(orientation, "vertical")) {
				clazz = CardVActivity.class;
			} else {
				UIHelper.toastMessageMiddle(mContext, "未知显示类型 " + type + "(" + orientation + ")");
				return;
			}
		} else {
			UIHelper.toastMessageMiddle(mContext, "未知显示类型 " + type + "(" + orientation + ")");
			return;
		}

		// Asks AppManager to finish each viewer class before the new viewer starts, so viewers
		// from earlier calls do not stay stacked underneath.
		AppManager.getInstance().finishActivity(PhotoBookCurlActivity.class);
		AppManager.getInstance().finishActivity(CalendarHCurlActivity.class);
		AppManager.getInstance().finishActivity(CalendarVCurlActivity.class);
		AppManager.getInstance().finishActivity(CardHActivity.class);
		AppManager.getInstance().finishActivity(CardVActivity.class);

		// 清空content
		work.setContent(null);
		// The helper is seeded after the content was cleared, so it sees the work with null
		// content.
		AppContext.me().initTemplateHelper(goods, tpl, work, userPhotos);


		Intent intent = new Intent();
		intent.putExtra("param_work", work);
		intent.putExtra("param_goods", goods);
		intent.putExtra("param_template", tpl);
		intent.putExtra("param_work_edit", isEditMode);
		intent.putExtra("param_show_work_only", isShowWorkOnly);

		final List<UserPhoto> mUserPhotoList = userPhotos;
		// The cast requires the caller's list implementation to be Serializable, otherwise a
		// ClassCastException is thrown here.
		intent.putExtra("param_photos", (Serializable) mUserPhotoList);
		// The viewer receives 1 when opened from WorkDetailActivity and 0 from anywhere else.
		if (mContext instanceof WorkDetailActivity) {
			intent.putExtra("param_from_activity", 1);
		} else {
			intent.putExtra("param_from_activity", 0);
		}

		intent.setClass(mContext, clazz);

		// The current activity is rotated to the template's orientation before the viewer is
		// launched.
		changeToNextOrientation(mContext, orientation);

		mContext.startActivityForResult(intent, REFRESH_REQUEST_CODE);
	}

	/**
	 * Changes only two cases: portrait with "horizontal" becomes landscape, and landscape with
	 * "vertical" becomes portrait. Any other requested value, such as unspecified, is left as it
	 * is.
	 */
	private static void changeToNextOrientation(Activity mContext, String nextTo) {
		int currentOri = mContext.getRequestedOrientation();
		if (currentOri == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && StringUtils.equals(nextTo, "horizontal")) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (currentOri == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && StringUtils.equals(nextTo, "vertical")) {
			mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Shows an 80 dp square popup with one replace action that posts a FlyPageEvent on the bus.
	 * The popup is positioned from the tap point; this replaces any touch listener v already had.
	 */
	public static void registerFlyPageOption(final View v) {
		final View flyPageOptionView = View.inflate(v.getContext(),
				R.layout.widget_flypage_option, null);
		flyPageOptionView.findViewById(R.id.action_group_replace)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BusProvider.getInstance().post(new FlyPageEvent());
					}
				});

		final int width = v.getResources().getDimensionPixelOffset(
                R.dimen.dp_80);
		final int height = v.getResources().getDimensionPixelOffset(
                R.dimen.dp_80);

		final PopupWindow mPopupMore = new PopupWindow(flyPageOptionView, width,
				height);
		// On older Android versions a PopupWindow dismisses on outside touches only when it has a
		// background, hence the drawable wrapping a null bitmap below.
		mPopupMore.setFocusable(true);
		mPopupMore.setTouchable(true);
		mPopupMore.setOutsideTouchable(true);
		mPopupMore.setBackgroundDrawable(new BitmapDrawable(v.getResources(),
				(Bitmap) null));

		final GestureDetector gestureDetector = new GestureDetector(v.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// The popup is offset left by a third of its width and up by half its
						// height; if the dimension resolves to 240 px, a tap at raw (500, 800)
						// places it at (420, 680).
						mPopupMore.showAtLocation(v, Gravity.NO_GRAVITY, (int) e.getRawX()
								- width / 3, (int) e.getRawY() - height / 2);
						return true;
					}
				});

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// The detector decides what the touch consumes; a single tap is confirmed only
				// after the double-tap timeout passes without a second tap.
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});

	}

	/**
	 * Same popup pattern as registerFlyPageOption, 100 by 120 dp, but rotate and replace share the
	 * caller's listener, which must tell them apart by view id.
	 */
	public static void registerPhotoOption(final View v,
	                                       final View.OnClickListener clickListener) {
		final View photoOptionView = View.inflate(v.getContext(),
		                                          R.layout.widget_userphoto_option, null);
		photoOptionView.findViewById(R.id.action_rotate).setOnClickListener(
				clickListener);
		photoOptionView.findViewById(R.id.action_replace).setOnClickListener(
				clickListener);

		final int width = photoOptionView.getResources().getDimensionPixelOffset(
                R.dimen.dp_100);
		final int height = photoOptionView.getResources()
				.getDimensionPixelOffset(R.dimen.dp_120);

		final PopupWindow mPopupMore = new PopupWindow(photoOptionView,
				width, height);
		mPopupMore.setFocusable(true);
		mPopupMore.setTouchable(true);
		mPopupMore.setOutsideTouchable(true);

		mPopupMore.setBackgroundDrawable(new BitmapDrawable(photoOptionView
				.getResources(), (Bitmap) null));

		final GestureDetector gestureDetector = new GestureDetector(v.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						mPopupMore.showAtLocation(v, Gravity.NO_GRAVITY, (int) e.getRawX()
								- width / 3, (int) e.getRawY() - height / 2);
						return true;
					}
				});

		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});
	}

	public static void setPhotoPrintsData(final Context mContext, final Work mWork, final Goods mGoods,
										  final Template mTemplate, final List<UserPhoto> userPhotoList) {
		// The cover comes from the first photo, so the list must not be empty (get(0) throws
		// otherwise). The cover is set even if content building then fails.
		mWork.setCoverImage(new Photo("imageid://" + userPhotoList.get(0).getId()));
		if (!setWorkContentData(mContext, mWork, mGoods, mTemplate, userPhotoList)) {
			return;
		}
		// Posted only when the content was built.
		BusProvider.getInstance().post(new UploadWorkEvent(mWork));

	}


	/**
	 * Only a JSONException becomes false; a NumberFormatException from parsing template sizes, SKU
	 * properties or goods minimum sizes propagates to the caller.
	 */
	public static boolean setWorkContentData(Context mContext, Work mWork,
										  Goods mGoods, Template mTemplate, List<UserPhoto> userPhotoList) {
		try {
			initInPage(mContext, mWork, mGoods, mTemplate, userPhotoList);
		} catch (JSONException e) {
			logger.e("failed to setWorkContentData", e);
			return false;
		}
		return true;
	}

	private static void initInPage(Context mContext, Work mWork,
	                               Goods mGoods, Template mTemplate,List<UserPhoto> userPhotoList)
			throws JSONException {
		// Page numbers start at 0, are passed to calculateInPageContents as the start, and grow by
		// one per inner page.
		int mPageNo = 0;
		//-----------------初始化PageContext----------------------------
		float w = Float.parseFloat(mTemplate.getTemplateInfo()
				.getDesignwInside());
		float h = Float.parseFloat(mTemplate.getTemplateInfo()
				.getDesignhInside());

		PageContext mPageContext = new PageContext(mContext, mWork, mGoods,
				mTemplate, false);

		int skusPages[] = new int[mGoods.getSkus().size()];
		for (int i = 0; i < mGoods.getSkus().size(); i++) {
			// Each SKU's properties must parse as an integer, or a NumberFormatException stops the
			// build.
			skusPages[i] = Integer.parseInt(mGoods.getSkus().get(i).getProperties());
		}

		final List<InPage> inPages = mTemplate.getContent().getInpage();
		List<InPage> inPageContents = PhotoBookTpl.calculateInPageContents(
				mGoods, inPages, userPhotoList, mPageNo, mTemplate.getTemplateInfo());

		Log.e("TAG:", "inPages:" + inPages.size() + " inPageContents:"
				+ inPageContents.size());

		// Page i gets photo i: with 3 photos and 4 pages, the photo elements of the fourth page
		// get no url.
		for (int i = 0; i < inPageContents.size(); i++) {
			InPage inPage = inPageContents.get(i);
			Log.e("TAG:", "inPage:" + inPage.getInpageContent());
			JSONArray leftElements = inPage
					.getInpageContentJSON();

			PageInfo pageInfo = new PageInfo();
			pageInfo.setPageNo(mPageNo);
			pageInfo.setType(PageType.IN);
			pageInfo.setWidth(w);
			pageInfo.setHeight(h);
			pageInfo.setWork(mWork);
			pageInfo.setElements(leftElements);

			// The page's element array is filled in before it is handed to the page context.
			processElementsPhoto(pageInfo, userPhotoList, i, mGoods);
			mPageContext.addInPage(leftElements);
			mPageNo++;

		}

		// The content is built once, after all inner pages have been added.
		mWork.setContent(mPageContext.buildContent());
	}

	/**
	 * 处理条目中的照片元素，没有照片则留空 设置imageurl
	 *
	 *
	 * @param pageInfo
	 * @param userPhotoList
	 * @param mPhotoIndex
	 * @param mGoods
	 * @throws JSONException
	 */
	private static void processElementsPhoto(PageInfo pageInfo,
	                                         List<UserPhoto> userPhotoList, int mPhotoIndex,
	                                         Goods mGoods) throws JSONException {
		// Elements are changed in place, so the changes reach the array the caller later adds to
		// the page context.
		final JSONArray elements = pageInfo.getElements();
		UserPhoto dbUserPhoto;

		if (mPhotoIndex < userPhotoList.size()) {
			dbUserPhoto = userPhotoList.get(mPhotoIndex);
		}

		for (int i = 0; i < elements.length(); i++) {
			JSONObject element = elements.getJSONObject(i);
			// Every element, photo or not, gets a fresh random id that replaces any id from the
			// template.
			element.put("id", TelnetiaUtils.randomUUID().toString());
			// getString throws JSONException when elementType is missing; it propagates to
			// setWorkContentData, which returns false.
			if (StringUtils.equals(element.getString("elementType"), "photo")) {
				// All photo elements on one page receive the same photo, chosen by page index.
				if (mPhotoIndex < userPhotoList.size()) {
					final String imageUri = "imageid://"
							+ userPhotoList.get(mPhotoIndex).getId();
					element.put("url", imageUri);

					// Crop sizes are written only when the goods is not a template display;
					// otherwise only the url is set.
					if (!mGoods.isTemplateDisplay()) {
						Log.e("TAG", "imageUri:" + imageUri + ",cutwidth = "
								+ userPhotoList.get(mPhotoIndex).getWidth()
								+ ",cutheight = "
								+ userPhotoList.get(mPhotoIndex).getHeight());

						final float be = getScaleBe(mGoods,
								userPhotoList.get(mPhotoIndex));
						element.put("cutwidth", (int) (userPhotoList
								.get(mPhotoIndex).getWidth() * be));
						element.put("cutheight", (int) (userPhotoList
								.get(mPhotoIndex).getHeight() * be));
					}

				}
			}
		}
	}

	/**
	 * Returns 1.0 when PhotoUtil.isPicPiOk accepts the photo. Otherwise a landscape photo wider
	 * than the minimum width is scaled to the minimum height, e.g. 4000x3000 with minimum
	 * 2000x1500 gives 1500/3000 = 0.5 and cut size 2000x1500. A portrait photo taller than the
	 * minimum height is scaled to the minimum width.
	 */
	private static float getScaleBe(Goods mGoods, UserPhoto userPhoto) {

		float w = userPhoto.getWidth();
		float h = userPhoto.getHeight();
		// Both minimums are parsed before the photo check, so a non-numeric value throws even for
		// photos that pass.
		float hh = Float.valueOf(mGoods.getMinHeight());
		float ww = Float.valueOf(mGoods.getMinWidth());
		Log.e("TAG", "mGoods.getMinHeight():" + mGoods.getMinHeight()
				+ ",mGoods.getMinWidth() = " + mGoods.getMinWidth());
		Log.e("TAG", "mGoods.getMaxHeight():" + mGoods.getMaxHeight()
				+ ",mGoods.getMaxWidth() = " + mGoods.getMaxWidth());
		float be = 1.0f;

		if (!PhotoUtil.isPicPiOk(userPhoto, mGoods)) {
			// Square photos match neither branch and keep 1.0.
			if (w > h && w > ww) {
				be = hh / h;
			} else if (w < h && h > hh) {
				be = ww / w;
			}

			// A non-positive result, such as from a zero minimum size, falls back to 1.0 so crop
			// sizes never become zero or negative.
			if (be <= 0) {
				be = 1.0f;
			}
		}

		return be;
	}
}
