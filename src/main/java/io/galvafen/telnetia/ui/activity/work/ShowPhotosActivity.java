/*
 * Previews the photos of a work in a ShowPhotosAdapter list and sends the user on to ordering,
 * saving or the home screen. beforeInitView picks one of two modes from the "sign_in" extra. With
 * "sign_photo_make" it takes the work, template and selected photos straight from the intent and
 * sets isFromMake; with any other value it loads the work from WorkDao and its photos from
 * PhotoDao by local id. Either way the list is padded with nulls to a multiple of column before
 * initData hands it to the adapter. In make mode the buy, save and back paths store the selection
 * through TemplateUI.setPhotoPrintsData, and logged-out users are sent to LoginActivity with
 * request code 100.
 */
package io.galvafen.telnetia.ui.activity.work;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.login.LoginActivity;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.adapter.ShowPhotosAdapter;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.fragment.ProductFragment;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotosActivity extends BaseActivity {

	private Logger logger = LoggerFactory.getLogger(ShowPhotosActivity.class);
	private ListView list_view;
    private List<UserPhoto> mPhotos = new ArrayList<>();
    private List<UserPhoto> mSelectPhotos = new ArrayList<>();
	private TextView tv_title;
	private Button action_buy;
	private Button action_save;
	private Work mWork;
	private Goods mGoods;
	private Template mTemplate;
	private String workLocalId;
	private WorkDao mWorkDao = new WorkDao();
    private PhotoDao mPhotoDao = PhotoDao.me();
    private TemplateHelper mTemplateHelper;
    /**
     * Items per row; addNullView pads the list to a multiple of this.
     */
    private int column = 4;

	/**
	 * True only when the screen is opened with the "sign_photo_make" sign. It controls the save
	 * button, the title format and the back-button flow.
	 */
	private boolean isFromMake = false;
	private View rl_buy;
	private ShowPhotosAdapter adapter;

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_change_cover_pic);
		AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
		String sign = "";
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("sign_in"))) {
			sign = getIntent().getStringExtra("sign_in");
		}
		mTemplateHelper = AppContext.me().getTemplateHelper();
        // Read in both modes, so every caller passes param_goods.
        mGoods = (Goods) getIntent().getExtras().get("param_goods");
		if (StringUtils.equals("sign_photo_make", sign)) {
			mWork = (Work) getIntent().getExtras().get("param_work");
			workLocalId = mWork.getLocalId();
			mTemplate = (Template) getIntent().getExtras().get("param_template");
            mSelectPhotos = (List<UserPhoto>) getIntent().getExtras().get("param_photos");
			isFromMake = true;
		} else {
			// In this branch mSelectPhotos stays the empty list it was initialised with, so only
			// the DAO photos end up in mPhotos.
			workLocalId = getIntent().getStringExtra("param_work_id");
			mWork = mWorkDao.getWorkByLocalId(workLocalId);
			try {
				loadWorkPhotos();
			} catch (Exception e) {
				logger.e("failed to parsePhotos", e);
			}
		}
		// Real photos go first, then the null padding. The padding count is taken from the list
		// passed in, which is mPhotos after the real photos are added.
		mPhotos.addAll(mSelectPhotos);
        addNullView(mPhotos);
	}

	@Override
	protected void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		list_view = (ListView) findViewById(R.id.list_view);
		rl_buy = findViewById(R.id.rl_buy);
		action_buy = (Button) findViewById(R.id.action_buy);
		action_save = (Button) findViewById(R.id.action_photo_save);

		// The save button exists only in make mode; preview mode keeps just buy and back.
		action_save.setVisibility(isFromMake ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initListener() {
		action_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In make mode the current selection is stored through TemplateUI before the order
				// screen is given the work's local id.
				if (isFromMake) {
                    TemplateUI.setPhotoPrintsData(ShowPhotosActivity.this, mWork, mGoods, mTemplate, mSelectPhotos);
				}
				Intent intent = new Intent();
				intent.putExtra("param_goods", mGoods);
				intent.putExtra("param_work_local_id", mWork.getLocalId());
                intent.putExtra("param_template", mTemplate);
                intent.setClass(ShowPhotosActivity.this, OrderInfoActivity.class);
                startActivityForResult(intent, TemplateUI.REFRESH_REQUEST_CODE);
			}
		});

		action_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a login. Without one the user is sent to LoginActivity and nothing
				// is stored.
				if (AppContext.me().isLogined()) {
                    TemplateUI.setPhotoPrintsData(ShowPhotosActivity.this, mWork, mGoods, mTemplate, mSelectPhotos);
					showNextDoDialog(ShowPhotosActivity.this, "成功保存到购物车，接下来？");
				} else {
					Intent intent = new Intent(ShowPhotosActivity.this, LoginActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});

		findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBack();
			}
		});
	}

	/**
	 * Shared by the toolbar back button and onBackPressed. In make mode, a work already in WorkDao
	 * skips the prompt and goes through doNextIsSaved, while an unsaved one shows the save dialog.
	 * Preview mode just returns RESULT_OK.
	 */
	private void doBack() {
		if (isFromMake) {
			if (hasSaveWork(workLocalId)) {
				doNextIsSaved(this);
			} else {
				showGoodsDialog(this, "是否保存作品？");
			}
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void initData() {
		adapter = new ShowPhotosAdapter(this, mPhotos);
		list_view.setAdapter(adapter);
		if (isFromMake) {
			int minP = mTemplate.getTemplateInfo().getMinPhotos();
			int maxP = mTemplate.getTemplateInfo().getMaxPhotos();
			StringBuilder sTitle = new StringBuilder(mGoods.getTitle());
			// For example, 10 selected photos with limits 20 and 40 give "Title (10/20-40)".
			sTitle.append(" (" + mSelectPhotos.size() + "/" + minP + "-" + maxP + ")");
			tv_title.setText(sTitle.toString());
		} else {
			tv_title.setText("相片预览");
		}
	}

	private void loadWorkPhotos() {
        // Replaces the list object rather than adding to it. This runs before the padding in
        // beforeInitView, so the nulls land on the new list.
        mPhotos = mPhotoDao.getAllByWorkLocalId(mWork.getLocalId());

	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * A work counts as saved when WorkDao can find it by local id.
	 */
	private boolean hasSaveWork(String workLocalId) {
		Work work = mWorkDao.getWorkByLocalId(workLocalId);
		return work != null;
	}

	/**
	 * Both clickL and clickR return to MainActivity with CLEAR_TOP and finish this screen. clickR
	 * also opens the ProductFragment page. clickM does nothing.
	 */
	private void showNextDoDialog(final Activity activity, String content) {
		TipDialog tipDialog = new TipDialog(activity, new TipDialog.TipDialogListener() {
			@Override
			public void clickR() {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("param_home_page", ProductFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}

			@Override
			public void clickM() {

			}

			@Override
			public void clickL() {
				Intent intent = new Intent(activity, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		}, TipDialog.CountBtn.THREE);
		tipDialog.show();
		tipDialog.setBtnContent("返回首页", "去购物车", "继续冲印");
		tipDialog.setMessage(content);
	}

	/**
	 * Left does nothing here, and middle returns RESULT_OK and closes without storing. Right
	 * follows the same store-or-login path as an already saved work.
	 */
	private void showGoodsDialog(final Activity activity, String content) {
		TipDialog tipDialog = new TipDialog(activity, new TipDialog.TipDialogListener() {
			@Override
			public void clickL() {
			}

			@Override
			public void clickM() {
				activity.setResult(RESULT_OK);
				activity.finish();
			}

			@Override
			public void clickR() {
				doNextIsSaved(activity);
			}
		}, TipDialog.CountBtn.THREE);
		tipDialog.show();
		tipDialog.setBtnContent("取消", "保存作品", "重选图片");
		tipDialog.setMessage(content);
	}

	/**
	 * Stores the selection and jumps to MainActivity showing ProductFragment, clearing the
	 * activities above it. Logged-out users go to login instead and stay on this screen.
	 */
	private void doNextIsSaved(Activity activity) {
		if (AppContext.me().isLogined()) {
			TemplateUI.setPhotoPrintsData(ShowPhotosActivity.this, mWork, mGoods, mTemplate, mSelectPhotos);
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("param_home_page", ProductFragment.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.finish();
		} else {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivityForResult(intent, 100);
		}
	}

    /**
     * Pads with nulls until the size is a multiple of column. With 6 photos and column 4, 6 % 4 =
     * 2, so 4 - 2 = 2 nulls are added for 8 items; 8 photos add none, and an empty list stays
     * empty. The count comes from m, but the nulls are always appended to mPhotos.
     */
    private void addNullView(List<UserPhoto> m)
    {
        int size = m.size();

        logger.d("size:" + size);

        if (size % column != 0)
        {
            for (int i = 0; i < (column - size % column); i++)
            {
                mPhotos.add(null);
            }
        }
    }

}
