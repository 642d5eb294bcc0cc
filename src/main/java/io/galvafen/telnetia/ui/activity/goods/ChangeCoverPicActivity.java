/*
 * Shows the photos held by the shared TemplateHelper as a grid so one can be chosen as a cover.
 * beforeInitView fixes the screen orientation and column count from the template. It then turns
 * the selected photos into SysImageInfo items, padded with blanks to fill the last row. initData
 * later builds a landscape or portrait adapter over that list, using the screen width.
 * actionSelectOnePic posts a SelectedPhotoEvent tagged with the id from the intent and closes the
 * screen.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.ui.adapter.ChangeCoverPicAdapter;
import io.galvafen.telnetia.ui.adapter.ChangeCoverPicHorizontalAdapter;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class ChangeCoverPicActivity extends BaseActivity implements View.OnClickListener {


    private Logger logger = LoggerFactory.getLogger(ChangeCoverPicActivity.class);
    private LinearLayout action_back;
    private ListView list_view;
    private List<UserPhoto> mUserPhotoList;
    private List<SysImageInfo> mSysImageInfoList = new ArrayList<>();
    private Template mTemplate;
    private Goods mGoods;
    private TemplateHelper mTemplateHelper;
    private BaseAdapter adapter;
    /**
     * setScreenOrientation sets this again to 5 for landscape or 3 for portrait, before the list
     * is padded.
     */
    private int column = 5; // 生成多少列

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_change_cover_pic);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        mTemplateHelper = AppContext.me().getTemplateHelper();
        mTemplate = mTemplateHelper.getTemplate();
        mGoods = mTemplateHelper.getGoods();

        // Must run before handleDataBeforeInitView, because the padding uses the column count
        // chosen here.
        setScreenOrientation(mTemplate);

        handleDataBeforeInitView();
    }

    private void handleDataBeforeInitView() {
        mUserPhotoList = mTemplateHelper.getSelectedPhotos();
        // With no photo list the screen shows an error toast and finishes.
        if (mUserPhotoList == null) {
            UIHelper.toastMessageMiddle(this, "获取图片列表错误");
            finish();
            return;
        }
        mSysImageInfoList.clear();
        for (UserPhoto userPhoto : mUserPhotoList) {
            SysImageInfo imageInfo = UserPhoto.toSysImageInfo(userPhoto);
            mSysImageInfoList.add(imageInfo);
        }
        int size = mSysImageInfoList.size();
        logger.d("size:" + size);
        // Pads to a multiple of the column count: 7 photos with 3 columns gives 7 % 3 = 1, so 2
        // empty items are added, making 9.
        if (size % column != 0) {
            for (int i = 0; i < column - (size % column); i++) {
                mSysImageInfoList.add(new SysImageInfo()); // 列数不足时补空数据
            }
        }
        logger.d("mSysImageInfoList.size:" + mSysImageInfoList.size());
    }

    @Override
    protected void initView() {
        action_back = (LinearLayout) findViewById(R.id.action_back);
        list_view = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void initListener() {
        action_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        /**
         * 由于方向的改变导致item的列数也相应发生变化
         */
        list_view.post(new Runnable() {
            @Override
            public void run() {
                // The screen width is handed to the adapter along with the padded list and the
                // goods.
                final int screenWidth = AndroidUtils.getScreenWidth(getAppContext()); // 获取屏幕宽度
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    adapter = new ChangeCoverPicHorizontalAdapter(ChangeCoverPicActivity.this, mSysImageInfoList, mGoods, screenWidth);
                } else {
                    adapter = new ChangeCoverPicAdapter(ChangeCoverPicActivity.this, mSysImageInfoList, mGoods, screenWidth);
                }
                list_view.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 设置Activity屏幕方向 方向关系：横版，横向屏幕，其他，竖版，竖屏
     *
     * @param mTemplate
     */
    private void setScreenOrientation(Template mTemplate) {
        float fScreenWidth = AndroidUtils.getScreenWidth(this);
        float fScreenHeigth = AndroidUtils.getScreenHeight(this);
        // Height over width: a 1080 by 1920 portrait screen gives about 1.78, which passes the
        // 1.33 test below.
        float fScreenLongWidthRatio = fScreenHeigth / fScreenWidth;
        // Landscape is used only when the template is marked "horizontal" and the screen is longer
        // than 4:3 by this ratio; any other case falls back to portrait.
        if (StringUtils.equals(mTemplate.getTemplateInfo().getOrientation(), "horizontal") && fScreenLongWidthRatio > 1.33) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            column = 5;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            column = 3;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    /**
     * 选择一张图片
     */
    public void actionSelectOnePic(UserPhoto userPhoto) {
        // The id from the intent travels with the chosen photo so the event's receiver can match
        // the result to its request.
        String notifyId = getIntent().getStringExtra("param_pic_uuid");
        BusProvider.getInstance().post(new SelectedPhotoEvent(notifyId, userPhoto));
        finish();
    }
}
