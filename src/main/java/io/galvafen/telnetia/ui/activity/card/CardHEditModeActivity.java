/*
 * Hosts the edit mode for a template work, paging through the shared TemplateHelper's pages in a
 * ViewPager. The buttons and the page counter shown depend on the selected page's type, and a side
 * list of backgrounds slides in from the left on demand. Autosave starts with AlarmUtils when the
 * screen is set up and is cancelled in onDestroy. Saving, or pressing back, updates the work data
 * and returns the current page as "params_index" with RESULT_OK. Each page selection also posts a
 * FollowEvent of type "postcard" on the bus.
 */
package io.galvafen.telnetia.ui.activity.card;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.BackgroundDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.event.FlyPageEvent;
import io.galvafen.telnetia.event.FollowEvent;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.adapter.BackgroundAdapter;
import io.galvafen.telnetia.ui.adapter.CardEditModeAdapter;
import io.galvafen.telnetia.util.AlarmUtils;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

/**
 * 修改模版页面
 */
public class CardHEditModeActivity extends BaseActivity implements View.OnClickListener {
	private Logger logger = LoggerFactory.getLogger(CardHEditModeActivity.class);
	private String goodsType;
	private TextView tv_change_bg;
	private ListView lv_rail;
	private TextView tv_change_group;
	private TextView tv_save;
	private TextView tv_title;
	private TemplateHelper mTemplateHelper;
	private BackgroundAdapter mBackgroundAdapter;

	/**
	 * Page to open first, read from "param_work_page" with -1 when the extra is absent; only
	 * values above 0 move the pager, so 0 and -1 both start on the first page.
	 */
	private int mIndex;
	/**
	 * Tracks whether lv_rail is showing; showBackground and hideBackground check it so the slide
	 * animation is not replayed on a view already in that state.
	 */
	private boolean isShowBackground = false;
	/**
	 * Set by loadBackgrounds; on normal pages the change-background button is only made visible
	 * when this is true.
	 */
	private boolean hasBackground = false;
	private CardEditModeAdapter adapter;
	private AlarmUtils alarmUtils;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_card_h_edit_mode);
		mIndex = getIntent().getIntExtra("param_work_page", -1);

		mTemplateHelper = AppContext.me().getTemplateHelper();
		goodsType = mTemplateHelper.getGoods().getGoodsType();
		logger.d("mIndex:" + mIndex);

		// Work data is brought up to date before the pages are built; actionSave calls the same
		// update again on exit.
		AppContext.me().getTemplateHelper().updateWorkData();
		alarmUtils = new AlarmUtils(this, new Handler());
		// Autosave fires every 60000 ms (one minute) until onDestroy cancels it.
		alarmUtils.startSaveAuto(60000L);
	}

	@Override
	protected void initView() {
		lv_rail = (ListView) findViewById(R.id.lv_rail);
		// vp_edit is a field declared further down the class, next to actionSave.
		vp_edit = (ViewPager) findViewById(R.id.vp_edit);
		tv_save = (TextView) findViewById(R.id.tv_save);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_change_bg = (TextView) findViewById(R.id.tv_change_bg);
		tv_change_group = (TextView) findViewById(R.id.tv_change_group);
	}

	@Override
	protected void initListener() {
		tv_save.setOnClickListener(this);
		tv_change_bg.setOnClickListener(this);
		tv_change_group.setOnClickListener(this);

		vp_edit.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				showByType(position);
				// Other bus subscribers get the selected position with the "postcard" type so they
				// can follow this pager.
				BusProvider.getInstance().post(new FollowEvent(position, "postcard"));
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The rail is closed as soon as a swipe settles, so it is not left open over a
				// different page.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					hideBackground();
				}
			}
		});
	}

	private void loadBackgrounds() {
		mBackgroundAdapter = new BackgroundAdapter(this, lv_rail, R.layout.item_bg_card_h);
		Goods goods = mTemplateHelper.getGoods();
		// Backgrounds are looked up by the goods id together with the template's category id.
		List<TemplateBg> templateBgs = new BackgroundDao().getByGoodsIdAndCategoryId(goods.getGoodsId(), mTemplateHelper.getTemplate().getTemplateInfo().getCategoryId());
		if (CollectionUtils.isNotEmpty(templateBgs)) {
			String goodsId = mTemplateHelper.getGoods().getGoodsId();
			String templateId = mTemplateHelper.getTemplate().getTemplateId();
			// The template's default background goes in first at index 0, ahead of the stored
			// ones; it is only added when at least one stored background exists.
			mBackgroundAdapter.add(TemplateUtils.getDefaultTemplateBg(goodsId, templateId));
			mBackgroundAdapter.addAll(templateBgs);

			hasBackground = true;
		} else {
			hasBackground = false;
		}

		// The adapter is attached even when empty, and then hasBackground stays false.
		lv_rail.setAdapter(mBackgroundAdapter);
		logger.d("loadBackgrounds:" + mBackgroundAdapter.getCount());
	}

	@Override
	protected void initData() {
		adapter = new CardEditModeAdapter(this, mTemplateHelper, true);
		vp_edit.setAdapter(adapter);
		// The posted refresh runs after the current UI pass, re-binding the pages once the pager
		// has its adapter.
		vp_edit.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
		loadBackgrounds();

		if (mIndex > 0) {
			vp_edit.setCurrentItem(mIndex);
			showByType(mIndex);
		} else {
			showByType(0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void showBackground() {
		if (isShowBackground == false) {
			// Slides the rail from one full own width off to the left (-1) into place (0) over 300
			// ms.
			TranslateAnimation mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);

			mShowAction.setDuration(300);
			lv_rail.startAnimation(mShowAction);
			lv_rail.setVisibility(View.VISIBLE);
			isShowBackground = true;
		}
	}

	private void hideBackground() {
		if (isShowBackground == true) {
			// Reverse slide to the left; the view is set GONE right after the animation starts.
			TranslateAnimation mShowAction = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					-1f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);

			mShowAction.setDuration(300);
			lv_rail.startAnimation(mShowAction);
			lv_rail.setVisibility(View.GONE);

			isShowBackground = false;
		}
	}

	/**
	 * 根据页面类型显示对应的操作按钮和页码
	 */
	private void showByType(int position) {
		// Positions at or past the page count leave the controls unchanged.
		if (position < mTemplateHelper.getPageCount()) {
			PageInfo pageInfo = mTemplateHelper.getPageInfoByPosition(position);

			if (pageInfo.getType() == PageType.COVER) {
				tv_change_group.setVisibility(View.GONE);
				tv_change_bg.setVisibility(View.GONE);
				tv_title.setVisibility(View.GONE);
			} else if (pageInfo.getType() == PageType.FLY) {
				// Fly pages hide the change-group button for the template types "life" and
				// "paternity" and show it for every other type.
				if (StringUtils.equals("life", mTemplateHelper.getTemplate()
					.getType())
					|| StringUtils.equals("paternity", mTemplateHelper.getTemplate()
						.getType())) {
					tv_change_group.setVisibility(View.GONE);
				} else {
					tv_change_group.setVisibility(View.VISIBLE);
				}
				tv_change_bg.setVisibility(View.GONE);
				tv_title.setVisibility(View.GONE);
			} else {
				tv_change_group.setVisibility(View.GONE);
				tv_title.setVisibility(View.VISIBLE);

				if (hasBackground) {
					tv_change_bg.setVisibility(View.VISIBLE);
				}
				// The counter skips the cover and fly pages; for example, 1 cover + 1 fly gives
				// front 2, position 2 shows index 1, and with 10 pages count is 8, giving "1/8".
				int front = mTemplateHelper.getCoverPageNo() + mTemplateHelper.getFlyPageNo();
				int index = position - front + 1;
				int count = mTemplateHelper.getPageCount() - front;
				tv_title.setText(index + "/" + count);
				logger.d("front:" + front + " index:" + index + " count:" + count);
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		RecycleUtil.delayedSystemGC();
		if (alarmUtils != null) {
			alarmUtils.cancelSaveAuto();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save:
			actionSave();
			break;
		case R.id.tv_change_group:
			// The change-group button only posts a FlyPageEvent; the page group itself is changed
			// by whichever subscriber handles it.
			BusProvider.getInstance().post(new FlyPageEvent());
			break;
		case R.id.tv_change_bg:
			if (isShowBackground) {
				hideBackground();
			} else {
				showBackground();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not just close; it goes through the same save-and-return path as the save
		// button.
		actionSave();
	}

	private ViewPager vp_edit;

	private void actionSave() {
		mTemplateHelper.updateWorkData();

		// The pager is hidden before the result is set and the activity finishes; the edit-mode
		// transition is applied after finish.
		vp_edit.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.putExtra("params_index", vp_edit.getCurrentItem());
		setResult(RESULT_OK, intent);
		finish();

		TemplateUI.showEditModeTransition(this);
	}
}
