/*
 * Hosts the photo book editor: a two-page ViewPager. Its first page shows a rendered bitmap of the
 * covers, and its second holds a page-curl view over the inner pages; both draw from the shared
 * TemplateHelper taken from AppContext. Loading is staged. initPageData waits in proportion to the
 * page count. On the first load it polls every 750 ms until the work's photo compression is done
 * and then waits another 1200 ms. After that, showData wires a BookPageProvider into the curl
 * view. The curl callbacks go and back move the titleLeft/titleRight page pair by two and rebuild
 * the title, which also decides whether the pager may be swiped back to the cover. Reload and
 * theme changes post a TemplateDestroyEvent, reset the pages and rerun loading without polling.
 */
package io.galvafen.telnetia.ui.activity.photobook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.FullModeEvent;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.event.ThemeChangeEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.TemplateInterface;
import io.galvafen.telnetia.ui.activity.common.TemplatePreviewerActivity;
import io.galvafen.telnetia.ui.activity.work.MengbanActivity;
import io.galvafen.telnetia.ui.fragment.PhotoBookCFragment;
import io.galvafen.telnetia.ui.fragment.PhotoBookFIFragment;
import io.galvafen.telnetia.ui.widget.HandleScrollViewPager;
import io.galvafen.telnetia.ui.widget.curlpage.BookPageProvider;
import io.galvafen.telnetia.ui.widget.curlpage.CurlView;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.telnetia.util.data.MyPreferences;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.adapter.CommonFPagerAdapter;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TimerUtil;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 写真本编辑界面
 */
public class PhotoBookCurlActivity extends BaseFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, TemplateInterface, CurlView.OnPageChangeListener {

	private Logger logger = LoggerFactory.getLogger(PhotoBookCurlActivity.class);

	/**
	 * Static, so it is shared by every instance; it is re-read from preferences in each
	 * beforeInitView and set true once the guide screen is launched.
	 */
	private static boolean activityIsGuided = false; // mb
	private TextView tv_title, action_back;;

	private View view_main_bg;

	private CommonFPagerAdapter mAdapter;
	private HandleScrollViewPager mViewPager;

	/* 封面/封底，即C&F.I：C + 第一页和最后一页 + F...Etc */
	private final int COVER_PAGE_PART_INDEX = 0;
	/**
	 * Adapter position of the inner-page fragment, following the add order in initViewPagerData.
	 */
	private final int IN_PAGE_PART_INDEX = 1;
	private PhotoBookCFragment mPhotoBookCFragment; // 封面/封底
	private PhotoBookFIFragment mPhotoBookFIFragment; // 内页
	private BookPageProvider mCurlPageProvider;

	private Button action_full_mode, action_edit_info, action_buy,
			action_add_product, action_reload;

	private Template mTemplate;
	private Work mWork;
	private Goods mGoods;
	private List<UserPhoto> mSelectedPhotos;
	private PageContext mPageContext;

	private TemplateHelper mTemplateHelper;

	private Runnable mCheckRunnable;

	/**
	 * Page numbers shown in the title for the left and right halves of the open spread; 0/1 is the
	 * first spread and the value cleanPageIndex restores.
	 */
	int titleLeft = 0;
	int titleRight = 1;
	/**
	 * Pages moved per curl, one full spread.
	 */
	int curlCount = 2;
	/**
	 * Besides being shown, this text acts as a marker: go and back compare the title against it to
	 * ignore curl callbacks while the cover part is showing.
	 */
	private String coverTitle;

	public int getTitleRight() {
		return titleRight;
	}

	public TemplateHelper getTemplateHelper() {
		return mTemplateHelper;
	}

	/**
	 * Chooses where getUserSelectedPhoto reads photos from, and is passed to actionBack.
	 */
	private boolean isEditWork = false;
	
	private boolean isShowWorkOnly = false;

	@Override
	public void beforeInitView() {
		setContentView(R.layout.activity_photobook_curl);
		UIHelper.cancelToast();
		// 是否显示MB
		activityIsGuided = MyPreferences.activityIsGuided(this, "is_photo_book");

		mWork = (Work) getIntent().getSerializableExtra("param_work");
		mGoods = (Goods) getIntent().getSerializableExtra("param_goods");

		isEditWork = getIntent().getBooleanExtra("param_work_edit", false);
		isShowWorkOnly = getIntent().getBooleanExtra("param_show_work_only", false);

		mTemplate = (Template) getIntent().getSerializableExtra("param_template");
		mSelectedPhotos = (List<UserPhoto>) getIntent().getSerializableExtra("param_photos");

		mTemplateHelper = AppContext.me().getTemplateHelper();
		// Without a helper nothing can be rendered, so the activity closes before the fields below
		// are set; initPageData repeats this check.
		if (mTemplateHelper == null) {
			finish();
			return;
		}

		int targetHeight = AndroidUtils.getScreenHeight(this);
		AppContext.me().buildTemplateHelper(0, targetHeight, isEditWork);
		mPageContext = mTemplateHelper.getPageContext();
		// Read after buildTemplateHelper and replaces the photo list taken from the intent.
		mSelectedPhotos = mTemplateHelper.getSelectedPhotos();

		// Names the back and front covers together because both belong to the cover part of the
		// pager.
		coverTitle = mGoods.getTitle() + " 封底 / " + mGoods.getTitle() + " 封面";
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewPager.requestLayout();
	}

	@Override
	public void initView() {
		mViewPager = (HandleScrollViewPager) findViewById(R.id.view_pager);
		action_edit_info = (Button) findViewById(R.id.action_edit_info);
		action_full_mode = (Button) findViewById(R.id.action_full_mode);
		action_add_product = (Button) findViewById(R.id.action_add_product);
		action_buy = (Button) findViewById(R.id.action_buy);
		action_reload = (Button) findViewById(R.id.action_reload);
		tv_title = (TextView) findViewById(R.id.tv_title);
		action_back = (TextView) findViewById(R.id.action_back);
		view_main_bg = findViewById(R.id.view_main_bg);

		// The background is decoded at half the screen size in each dimension, and only a non-null
		// bitmap replaces it.
		int width = AndroidUtils.getScreenWidth(this) / 2;
		int height = AndroidUtils.getScreenHeight(this) / 2;
		
		Log.v("logcat", "mTemplate.getTemplateInfo().getEditBgImgUrl()=" + mTemplate.getTemplateInfo().getEditBgImgUrl());
		
		PhotoLoader.load(mTemplate.getTemplateInfo().getEditBgImgUrl(), width, height, new PhotoLoader.OnLoadCallback() {

			@Override
			public void onLoaded(Bitmap bitmap) {
				if (bitmap != null) {
					view_main_bg.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
				}
			}

		});
	}

	@Override
	public void initListener() {
		action_edit_info.setOnClickListener(this);
		action_full_mode.setOnClickListener(this);
		action_add_product.setOnClickListener(this);
		action_buy.setOnClickListener(this);
		action_reload.setOnClickListener(this);
		mViewPager.addOnPageChangeListener(this);
		action_back.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener and the compression poll are stopped before destroyAll so neither can call
		// into the helper afterwards.
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}

		if (mCheckRunnable != null) {
			TimerUtil.killTimer(mCheckRunnable);
		}

		if (mTemplateHelper != null) {
			mTemplateHelper.destroyAll();
		}

		// The GC request goes through the application handler with a 3 s delay, so it runs after
		// this activity is gone.
		AppContext.me().handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				RecycleUtil.delayedSystemGC();
			}
		}, 3000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_back: {
				// isEdited is set when a page edit returns through request 123.
				mTemplateHelper.actionBack(this, isEditWork, isEdited);
				break;
			}

			case R.id.action_buy: {
				mTemplateHelper.actionBuy(this);
				break;
			}

			case R.id.action_add_product: {
				actionAddProduct();
				break;
			}

			case R.id.action_full_mode: {
				actionFullMode();
				break;
			}

			case R.id.action_edit_info: {
				actionEditInfo();
				break;
			}

			case R.id.action_reload: {
				actionReload();
				break;
			}
		}
	}

	@Override
	public void initData() {
		initViewPagerData();
		initPageData(true);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position == COVER_PAGE_PART_INDEX) {
			tv_title.setText(coverTitle);
			// The cover bitmap is refreshed on every visit so edits made in the inner part show
			// up.
			mPhotoBookCFragment.setViewBitmap(mTemplateHelper.getPageBitmapByPosition(COVER_PAGE_PART_INDEX,
					ShowType.ALL));
		}

		else {
			tv_title.setText(mGoods.getTitle() + " " + mPhotoBookFIFragment.getTitle());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void initViewPagerData() {
		Bundle args = new Bundle();
		// Only the inner-page fragment receives the template; the cover fragment just gets the
		// show-only flag.
		args.putSerializable("param_template", mTemplate);

		mPhotoBookCFragment = new PhotoBookCFragment();
		mPhotoBookCFragment.setIsShowWorkOnly(isShowWorkOnly);
		mPhotoBookFIFragment = new PhotoBookFIFragment();
		mPhotoBookFIFragment.setArguments(args);

		mAdapter = new CommonFPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// The order of the adds fixes positions 0 and 1 to match COVER_PAGE_PART_INDEX and
		// IN_PAGE_PART_INDEX.
		mAdapter.add(mPhotoBookCFragment);
		mAdapter.add(mPhotoBookFIFragment);
		mAdapter.notifyDataSetChanged();

		tv_title.setText(coverTitle);
	}

	private void initPageData(final boolean isFirstTime) {
		if (mTemplateHelper == null) {
			finish();
			return;
		}
		
		try {
			UIHelper.showMaterLoading(this, "正在加载，请稍后...");
		} catch (IllegalArgumentException e) {
			// If the loading dialog can't be shown, the stack trace is printed and loading
			// continues.
			e.printStackTrace();
		}

		// The wait grows with the page count, one PAGE_VIEW_DELAYER per page; only the first load
		// goes through the compression poll.
		int delay = mTemplateHelper.getPageCount() * TemplateHelper.PAGE_VIEW_DELAYER;
		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFirstTime) {
					checkThenShowData();
				} else {
					showData();
				}
			}
		}, delay);
	}

	private void checkThenShowData() {
		mCheckRunnable = new Runnable() {

			@Override
			public void run() {
				// Runs immediately and then every 750 ms. When the work's photos are ready, it
				// schedules display and stops its own timer. mCheckRunnable is kept so onDestroy
				// can stop it if readiness never comes.
				boolean isReady = TemplateUtils.isWorkPhotoCompressFinished(mWork.getLocalId());
				logger.d("checkThenShowData:" + isReady);
				if (isReady) {
					delayShowPage();
					TimerUtil.killTimer(this);
				}
			}
		};
		TimerUtil.setInterval(mCheckRunnable, 0, 750);
	}

	private void delayShowPage() {
		// An extra 1200 ms pause after compression reports ready.
		AppContext.me().handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				showData();
			}
		}, 1200);
	}

	private void showData() {
		// Refreshes the cover bitmap, connects the curl view to a new BookPageProvider over the
		// same helper and opens it at index 0. The loading dialog opened in initPageData is closed
		// here.
		mPhotoBookCFragment.setViewBitmap(mTemplateHelper.getPageBitmapByPosition(COVER_PAGE_PART_INDEX,
				ShowType.ALL));
		mCurlPageProvider = new BookPageProvider(mTemplateHelper);
		mPhotoBookFIFragment.getCurlView().setOnPageChangeListener(PhotoBookCurlActivity.this);
		mPhotoBookFIFragment.getCurlView().setPageProvider(mCurlPageProvider);
		mPhotoBookFIFragment.getCurlView().setTemplateHelper(mTemplateHelper);
		mPhotoBookFIFragment.getCurlView().setIsShowWorkOnly(isShowWorkOnly);
		mPhotoBookFIFragment.getCurlView().setCurrentIndex(0);
		UIHelper.hideMaterLoading();
	}

	private void actionEditInfo() {
		TemplateUI.modifyTheme(this);
	}

	@Subscribe
	public void onThemeChangeEvent(ThemeChangeEvent event) {
		// Reference comparison: only an event carrying this exact Work instance triggers a reload.
		if (mWork == event.getWork()) {
			onTemplateDestroy();
			reloadTemplateData();
			logger.d("onThemeChangeEvent");
		}
	}

	private void actionFullMode() {
		// Posted before the previewer starts; the previewer gets the page count and goods.
		BusProvider.getInstance().post(new FullModeEvent());

		// 全频模式
		Intent intent = new Intent();
		intent.putExtra("param_content_pages", mTemplateHelper.getPageCount());
		intent.putExtra("param_goods", mTemplateHelper.getGoods());
		intent.setClass(getAppContext(), TemplatePreviewerActivity.class);
		startActivity(intent);
	}

	private void actionAddProduct() {
		if (AppContext.me().isAccountNotValid(this)) {
			return;
		}

		TemplateUI.addWork(this, mPageContext);
	}

	private void actionReload() {
		// Title numbers are reset first so the reloaded curl view starts from spread 0/1.
		cleanPageIndex();
		onTemplateDestroy();
		reloadTemplateData();
	}

	private void onTemplateDestroy() {
		BusProvider.getInstance().post(new TemplateDestroyEvent());
	}

	private void reloadTemplateData() {
		// Returns to the cover part first, and resets the pages 250 ms later. A failure is logged,
		// and loading is then not rerun.
		mViewPager.setCurrentItem(COVER_PAGE_PART_INDEX);
		mViewPager.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					mTemplateHelper.resetPages();
					initPageData(false);
				} catch (Exception e) {
					logger.e("failed to reloadTemplateData", e);
				}
			}
		}, 250);
	}

	@Override
	public List<UserPhoto> getUserSelectedPhoto() {
		// An edited work reads its photos from the database by the work's local id; otherwise the
		// helper's selection is returned.
		return isEditWork ? PhotoDao.me().getAllByWorkLocalId(mWork.getLocalId()) : mSelectedPhotos;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (123 == requestCode) {
			if (data != null) {
				// Request 123 returns a page position, with -1 meaning none. Position 0 and a
				// position equal to the page count open the cover part; anything else opens the
				// inner part. For example, with 20 pages, 7 goes inner and 20 goes to the cover.
				int position = data.getIntExtra("params_index", -1);
				if (position != -1) {
					UIHelper.showMaterLoading(this, "正在更新,请稍后...");
					TelnetiaUtils.resetPageViewMargin(mTemplateHelper, COVER_PAGE_PART_INDEX);
					if (position != COVER_PAGE_PART_INDEX && position != mTemplateHelper.getPageCount()) {
						slideViewPage(IN_PAGE_PART_INDEX, position);
					} else {
						slideViewPage(COVER_PAGE_PART_INDEX, position);
					}
					isEdited = true;
				}
			}
		} else if (100 == requestCode && resultCode == RESULT_OK) {
			// Request 100 saves the work only when it returns RESULT_OK.
			mTemplateHelper.actionSaveWork(this);
		}
	}

	private void slideViewPage(final int index, final int position) {
		// The pager switches at once; the curl view is positioned 600 ms later. mViewBitmap keeps
		// the refreshed cover bitmap.
		mViewPager.setCurrentItem(index);
		mViewBitmap = mTemplateHelper.getPageBitmapByPosition(COVER_PAGE_PART_INDEX, ShowType.ALL);
		mPhotoBookCFragment.setViewBitmap(mViewBitmap);
		mPhotoBookFIFragment.getCurlView().postDelayed(new Runnable() {

			@Override
			public void run() {
				switch (index) {
					case COVER_PAGE_PART_INDEX: {
						// Cover part: the pager becomes swipeable again and the title numbers go
						// back to 0/1.
						mViewPager.setCanScroll(true);
						mPhotoBookFIFragment.getCurlView().setCurrentIndex(
								BookPageProvider.getIndex(COVER_PAGE_PART_INDEX));
						cleanPageIndex();
						break;
					}
					case IN_PAGE_PART_INDEX: {
						// Inner part: the pager is locked so horizontal drags reach the curl view,
						// and the title numbers are derived from the position.
						mViewPager.setCanScroll(false);
						mPhotoBookFIFragment.getCurlView().setVisibility(View.VISIBLE);
						mPhotoBookFIFragment.getCurlView().setCurrentIndex(BookPageProvider.getIndex(position));
						setPageIndexByPosition(position);
						changeTitle();
						break;
					}
				}
				UIHelper.hideMaterLoading();
			}
		}, 600);
	}

	private void setPageIndexByPosition(int position) {
		// Maps a position to the spread that contains it, with odd positions on the right: 5 gives
		// 4/5, 6 gives 6/7.
		if (position % 2 != 0) {
			titleLeft = position - 1;
			titleRight = position;
		} else {
			titleLeft = position;
			titleRight = position + 1;
		}
	}

	Bitmap mViewBitmap;

	private boolean isEdited = false;

	@Override
	public void onBackPressed() {
		mTemplateHelper.actionBack(this, isEditWork, isEdited);
	}

	/** curl callback */
	@Override
	public void go() {
		// Ignored while the cover title is shown; otherwise advances one spread, e.g. 0/1 to 2/3,
		// and may show the guide.
		if (!StringUtils.equals(tv_title.getText().toString(), coverTitle)) {
			titleLeft += curlCount;
			titleRight += curlCount;
			changeTitle();
			showMb();
		}
	}

	private void showMb()
	{
		// The guide appears only on first arrival at spread 2/3. The Timer fires after 110 ms on
		// its own thread and cancels itself after running.
		if (activityIsGuided == false && titleLeft == 2)
		{
			final Timer timer = new Timer();
			TimerTask  tast = new TimerTask() {
				
				@Override
				public void run() {
					gotoMbActivity();
					timer.cancel();
				}
			};
			timer.schedule(tast, 110);
		}
	}

	private void gotoMbActivity()
	{
		// The flag is persisted and the static flag set before launching, so neither this instance
		// nor later ones open the guide again.
		MyPreferences.setIsGuided(getApplicationContext(), "is_photo_book");
		Intent intent = new Intent(PhotoBookCurlActivity.this, MengbanActivity.class);
		intent.putExtra("isPhofoBook", true);
		intent.putExtra("param_goods_type", mTemplateHelper.getGoods().getGoodsType());
		activityIsGuided = true;
		startActivity(intent);
	}

	/** curl callback */
	@Override
	public void back() {
		// Mirror of go, one spread back, without the guide.
		if (!StringUtils.equals(tv_title.getText().toString(), coverTitle)) {
			titleLeft -= curlCount;
			titleRight -= curlCount;
			changeTitle();
		}

	}

	/** 设置标题. */
	private void changeTitle() {
		String titleLeftString = String.valueOf(titleLeft);
		String titleRightString = String.valueOf(titleRight);
		// The first spread keeps the plain title and lets the pager swipe back to the cover. Other
		// spreads show padded numbers and lock the pager: 4/5 gives "(04/05)". A right page equal
		// to the page count shows 封底, e.g. 20/21 in a 21-page book gives "(20/封底)".
		if (titleLeft == 0 && titleRight == 1) {
			tv_title.setText(mGoods.getTitle() + " " + mPhotoBookFIFragment.getTitle());
			mViewPager.setCanScroll(true);
		} else {
			if (titleRight == mTemplateHelper.getPageCount()) {
				titleRightString = "封底";
			}
			tv_title.setText(mGoods.getTitle() + "  (" + formatNumber(titleLeftString) + "/"
					+ formatNumber(titleRightString) + ")");
			mViewPager.setCanScroll(false);
		}
	}

	private String formatNumber(String number) {
		// Pads only single-character strings: "7" becomes "07", while "12" and "封底" pass
		// unchanged.
		if (number.length() == 1) {
			number = "0" + number;
		}
		return number;
	}

	private void cleanPageIndex() {
		// Restores the first spread, 0/1.
		titleLeft = 0;
		titleRight = 1;
	}
}
