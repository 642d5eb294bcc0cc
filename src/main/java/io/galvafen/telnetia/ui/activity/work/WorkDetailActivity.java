/*
 * Shows one saved work, looked up in WorkDao by the "param_work_id" extra, together with its goods
 * and template, and offers buy, delete and edit actions. beforeInitView resolves the work, goods
 * and template, and initView fills in the cover, name, price, theme, photo count and update time.
 * checkWorkSyncStatus then sets the edit label and disables buying while any of the work's photos
 * are reported lost. onRestart reloads the work from WorkDao, and onResume repeats the status
 * check once a template view has been opened. A LOCKED work cannot be deleted and opens read-only.
 */
package io.galvafen.telnetia.ui.activity.work;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.WorkLocalStatus;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.dialog.BuyDialog;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class WorkDetailActivity extends BaseActivity implements View.OnClickListener {
	private Logger logger = LoggerFactory.getLogger(WorkDetailActivity.class);

	private TextView tv_name;
	private TextView tv_info;
	private TextView tv_price;
	private TextView tv_theme;
	private TextView tv_photo_num;
	private TextView tv_time;
	private TextView tv_photos_miss;

	private View action_delete;
	private Button action_edit;

	private View action_buy;
	private ImageView iv_pro;
    /**
     * Set when a template view is launched, so onResume rechecks lost photos on return.
     */
    private boolean isUpdateStatus = false;
	private Goods mGoods;
	private Work mWork;
	private Template mTemplate;
	private String mWorkId;
    private WorkDao mWorkDao = new WorkDao();
    private GoodsDao mGoodsDao = new GoodsDao();
    private GoodsChildDao mGoodsChildDao = new GoodsChildDao();
	private PhotoDao mPhotoDao;
	private TemplateDao mTemplateDao = new TemplateDao();

	@Override
	protected void onRestart() {
		super.onRestart();
        mWork = mWorkDao.getWorkByLocalId(mWorkId);
        if (mWork != null)
        {
            loadWorkCover();
            checkWorkSyncStatus();
        }
    }

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_product_details);
		AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
		mWorkId = getIntent().getStringExtra("param_work_id");
        mWork = mWorkDao.getWorkByLocalId(mWorkId);
        // The work must exist here; the goods and template are looked up from its goods id and
        // template id. The template may come back null, which initView handles by hiding the
        // theme.
        mGoods = GoodsUtil.getGoodsById(mWork.getGoodsId(), mGoodsDao, new GoodsChildDao());
        mTemplate = mTemplateDao.getItemByGoodsIdAndTemplateId(mGoods.getGoodsId(), mWork.getTemplateId());
		mPhotoDao = PhotoDao.me();
		logger.d(mWork);
    }

	@Override
	protected void initView() {
		action_delete = findViewById(R.id.action_delete);
		action_edit = (Button) findViewById(R.id.action_edit);
		action_buy = findViewById(R.id.action_buy);
		iv_pro = (ImageView) findViewById(R.id.iv_pro);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		tv_photo_num = (TextView) findViewById(R.id.tv_photo_num);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_photos_miss = (TextView) findViewById(R.id.tv_photos_miss);

		loadWorkCover();
		tv_name.setText(mWork.getWorkName());
		// Unit-priced goods show the price times the photo count: a price of 1.5 with 12 photos
		// shows "1.5 x 12" and a total of 18.0 before NumberUtils.toPretty formats it. Other goods
		// show the SKU price alone, with the SKU properties followed by P.
		if (mGoods.isUnitPrice()) {
			tv_info.setText(getResources().getString(R.string.rmb) + mWork.getWorkSkus().getPrice() + " x " + mWork.getWorkPhotos() + "张");
			StringBuilder sPrice = new StringBuilder(getResources().getString(R.string.rmb));
			sPrice.append(NumberUtils.toPretty(mWork.getWorkSkus().getPrice() * mWork.getWorkPhotos()));
			tv_price.setText(sPrice.toString());
		} else {
			tv_info.setText(mGoods.getTitle() + " " + mWork.getWorkSkus().getProperties() + "P");
			StringBuilder sPrice = new StringBuilder(getResources().getString(R.string.rmb));
			sPrice.append(NumberUtils.toPretty(mWork.getWorkSkus().getPrice()));
			tv_price.setText(sPrice.toString());
		}
		// The theme line shows only when there is a template, its category name is non-empty and
		// the goods display templates; otherwise it is hidden.
		if (mTemplate != null) {
			if (StringUtils.isNotEmpty(mTemplate.getTemplateInfo().getCategoryName()) && mGoods.isTemplateDisplay()) {
				tv_theme.setText(getString(R.string.work_theme, mTemplate.getTemplateInfo().getCategoryName()));
			} else {
                tv_theme.setVisibility(View.GONE);
            }
        } else {
            tv_theme.setVisibility(View.GONE);
        }
        tv_photo_num.setText(getString(R.string.work_photos, mWork.getWorkPhotos()));
        tv_time.setText(getString(R.string.work_update_at, mWork.getUpdateAt().toDate()));
    }

	/**
	 * Falls back to the default drawable when the work or its cover image is missing.
	 */
	private void loadWorkCover() {
		if (mWork != null && iv_pro != null && mWork.getCoverImage() != null) {
			setImage(iv_pro, mWork);
		} else {
			iv_pro.setImageResource(R.drawable.ic_default_pic);
		}
	}

	private void setImage(ImageView iv, Work item) {
		String url = TemplateUtils.getImagePathByUri(item.getCoverImage().getUrl());
        // A null rotation on the cover is treated as 0 degrees.
        float rotation = 0;
        if (item.getCoverImage().getRotation() != null) {
            rotation = item.getCoverImage().getRotation().floatValue();
        }
        PhotoLoader.displayNoCacheRes(url, R.drawable.ic_default_pic, rotation, iv);
    }

    @Override
    protected void initListener()
    {
		action_delete.setOnClickListener(this);
		action_edit.setOnClickListener(this);
        action_buy.setOnClickListener(this);

    }

	@Override
	protected void initData() {
		// setOnClickListener makes a view clickable. Running the status check here, after
		// initListener has run, keeps setClickable(false) from being undone.
		checkWorkSyncStatus();
	}

	/**
	 * Recomputes the edit label and lost-photo state from the current mWork. It is called on first
	 * load, after onRestart reloads the work, and from onResume after a template view.
	 */
	private void checkWorkSyncStatus() {
		initEditButton();
		tv_photos_miss.setVisibility(View.GONE);
		int count = TemplateUtils.getWorkLostPhotoCount(mWork.getLocalId());
		// With 3 lost photos the warning shows the count 3, and the buy button turns gray and
		// stops responding. With 0 the warning is hidden and buying is re-enabled.
		if (count != 0) {
			tv_photos_miss.setText("共有" + count + "张图片丢失，请重新选择图片");
			tv_photos_miss.setVisibility(View.VISIBLE);
			action_buy.setBackgroundResource(R.drawable.button_gray_login_selector);
			action_buy.setClickable(false);
		} else {
			tv_photos_miss.setVisibility(View.GONE);
			action_buy.setBackgroundResource(R.drawable.button_darkpink_selector);
			action_buy.setClickable(true);
		}
	}

    private void initEditButton()
    {
        // Goods that display templates with an unlocked work get the first label, matching the
        // editWork path in onClick. Every other case gets the second label, matching the preview
        // paths.
        if (mGoods.isTemplateDisplay() && workCanDelete(mWork))
        {
            action_edit.setText("继续编辑");
        }
        else
        {
            action_edit.setText("预  览");
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.action_buy:
            {
                // goods "363" goes straight to buying without the confirm dialog
                if (StringUtils.equals(mGoods.getGoodsId(), "363"))
                {
                    tobuy();
                }
                else
                {
                    // Other goods confirm through BuyDialog; only its buy callback proceeds, and
                    // editBack does nothing.
                    BuyDialog buyDialog = new BuyDialog(this, new BuyDialog.BuyDialogListener() {
                        @Override
                        public void editBack() {
                        }

                        @Override
                        public void buy() {
                            tobuy();

                        }
                    });
                    buyDialog.show();
                }
            }
                break;

            case R.id.action_delete:
                showDelSure();
                break;

            case R.id.action_edit:
                // Goods without template display show the plain photo list in ShowPhotosActivity.
                // Template goods open the template view read-only for a LOCKED work and editable
                // otherwise.
                if (!mGoods.isTemplateDisplay())
                {
                    showPhotoList();
                }
                else if (!workCanDelete(mWork))
                {
                    showWorkOnly();
                }
                else
                {
                    editWork();
                }
                break;

            default:
                break;
        }

	}

    private void tobuy()
    {
        // Goods that are no longer marketable stop here with a toast. Otherwise OrderInfoActivity
        // gets the work's local id and the goods.
        if (!mGoods.isMarketable())
        {
            UIHelper.toastMessage(this, "该商品已下架，无法购买");
            return;
        }
        else
        {
            Intent intent = new Intent();
            intent.setClass(this, OrderInfoActivity.class);
            intent.putExtra("param_work_local_id", mWork.getLocalId());
            intent.putExtra("param_goods", mGoods);
            startActivity(intent);
        }
    }

	private void showPhotoList() {
		Intent intent = new Intent(this, ShowPhotosActivity.class);
		intent.putExtra("param_work_id", mWork.getLocalId());
        intent.putExtra("param_goods", mGoods);
        startActivity(intent);
    }

	private void showWorkOnly() {
		logger.d(mWork);
        logger.d("mWork：" + mWork.getContent());
        isUpdateStatus = true;
        // Differs from editWork only in the last argument, true here and false there; this path is
        // taken for LOCKED works.
        TemplateUI.displayTemplateContent(this, mGoods, mTemplate, mWork, null, true, true);
    }

	private void showDelSure() {
		TipDialog tipDialog = new TipDialog(this, new TipDialog.TipDialogListener() {
			@Override
			public void clickR() {
				// The lock is checked again on confirm, so a LOCKED work is kept and only a toast
				// is shown. A removed work finishes the screen with RESULT_OK.
				if (!workCanDelete(mWork)) {
					UIHelper.toastMessageMiddle(WorkDetailActivity.this, "已提交订单的作品不可删除");
				} else {
					mWorkDao.remove(mWork);
					UIHelper.toastMessageMiddle(getAppContext(), "作品已删除");
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void clickM() {

			}

			@Override
			public void clickL() {

			}
		}, TipDialog.CountBtn.TWO);
		tipDialog.show();
		tipDialog.setBtnContent("取消", "确定");
		tipDialog.setMessage("确定删除该作品?");
	}

	/**
	 * Only WorkLocalStatus.LOCKED blocks deletion; the same test decides between editing and
	 * read-only viewing.
	 */
	private boolean workCanDelete(Work mWork) {
		return mWork.getWorkLocalStatus() != WorkLocalStatus.LOCKED;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After any configuration change delivered here, portrait is requested again one second
		// later on the app's shared handler.
		AppContext.handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isUpdateStatus && mWork != null) {
			checkWorkSyncStatus();
		}
	}

	private void refreshCoverImage() {
		mWork = mWorkDao.getWorkByLocalId(mWorkId);
		loadWorkCover();
		setResult(RESULT_OK);
	}

	private void editWork() {
		logger.d(mWork);
        logger.d("mWork：" + mWork.getContent());
        isUpdateStatus = true;
        TemplateUI.displayTemplateContent(this, mGoods, mTemplate, mWork, null, true, false);
    }
}
