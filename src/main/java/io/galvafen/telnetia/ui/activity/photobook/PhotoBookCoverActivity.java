/*
 * Lets the user pick a photo book cover from a list passed in as JSON, showing a live preview and
 * a strip of thumbnails. The preview arrives asynchronously: initData posts a ReCoverExpEvent, and
 * the CoverExpEvent that comes back over the bus supplies the page view that is copied into the
 * preview container. Tapping a thumbnail records its position in index and reframes the preview.
 * Save posts a ChangeCoverTypeEvent carrying coverList.get(index) and closes the screen. Thumbnail
 * taps write into mSinglePageView, so they depend on that event having arrived first.
 */
package io.galvafen.telnetia.ui.activity.photobook;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.event.ChangeCoverTypeEvent;
import io.galvafen.telnetia.event.CoverExpEvent;
import io.galvafen.telnetia.event.ReCoverExpEvent;
import io.galvafen.telnetia.template.PhotoBookTpl;
import io.galvafen.telnetia.ui.widget.SmallCoverExpView;
import io.galvafen.telnetia.ui.widget.template.PageView;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * @id_layout activity_photobook_cover
 */
public class PhotoBookCoverActivity extends BaseActivity implements View.OnClickListener {

    private Logger                 logger       = LoggerFactory.getLogger(PhotoBookCoverActivity.class);
    private RelativeLayout         rly_exp_bg;
    private LinearLayout           lly_bgs;
    private TextView               tv_save;
    private SmallCoverExpView      tempView;
    private PageView               mSinglePageView;
    private List<Cover>            coverList    = new ArrayList<Cover>();
    /**
     * Position of the selected cover in coverList after its first entry is dropped; it starts at
     * 0, which matches the thumbnail highlighted at build time.
     */
    private int                    index;

    @Override
    protected void beforeInitView() {
        // Turns off Umeng's automatic per-activity duration tracking for this screen.
        MobclickAgent.openActivityDurationTrack(false);
        setContentView(R.layout.activity_photobook_cover);
        getCoverData();
    }

    @SuppressWarnings("unchecked")
    private void getCoverData() {
        // The covers come as a JSON array in the launching intent; the TypeToken supplies the
        // generic List<Cover> type for deserialization.
        String jsonString = getIntent().getStringExtra("param_cover_list");
        coverList = (List<Cover>) GsonUtils.fromJson(jsonString, new TypeToken<List<Cover>>() {}.getType());
    }

    @Override
    protected void initView() {
        lly_bgs = (LinearLayout) findViewById(R.id.lly_bgs);
        rly_exp_bg = (RelativeLayout) findViewById(R.id.rly_exp_bg);
        tv_save = (TextView) findViewById(R.id.tv_save);
    }

    @Override
    protected void initListener() {
        tv_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 初始化预览封面
        rly_exp_bg.post(new Runnable() {

            @Override
            public void run() {
                // Posted on the preview container so the request runs from the main queue once the
                // view is attached, not during setup.
                BusProvider.getInstance().post(new ReCoverExpEvent());
            }
        });

        // 初始化封面选择器
        lly_bgs.post(new Runnable() {

            @Override
            public void run() {
                // Deferred the same way, so thumbnails are added after lly_bgs is attached.
                initCoverSelector();
            }
        });
    }

    private void initCoverSelector() {
        // The first entry is dropped, and one thumbnail per remaining entry is added in list
        // order; the click handler relies on that order to use a child position as a coverList
        // index. An empty list makes remove(0) throw IndexOutOfBoundsException.
        coverList.remove(0);
        for (Cover cover : coverList) {
            lly_bgs.addView(initSmallCoverExpView(cover));
        }
    }

    private SmallCoverExpView initSmallCoverExpView(final Cover cover) {
        final SmallCoverExpView smallCoverExpView = new SmallCoverExpView(this, cover.getScriptSetting());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Each thumbnail is a 60dp square with a 15dp top gap; width and height override the
        // MATCH_PARENT values given to the constructor.
        lp.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.dp_15), 0, 0);
        lp.width = getResources().getDimensionPixelOffset(R.dimen.dp_60);
        lp.height = getResources().getDimensionPixelOffset(R.dimen.dp_60);
        smallCoverExpView.setLayoutParams(lp);
        smallCoverExpView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped view's position among the children of lly_bgs is used directly as the
                // coverList index.
                index = lly_bgs.indexOfChild(v);
                // tempView tracks the one highlighted thumbnail, so the previous one is cleared
                // before the new one is set.
                if (tempView != null) {
                    tempView.setClick(false);
                }
                smallCoverExpView.setClick(true);
                tempView = smallCoverExpView;
                changeCurrentEFrameData();
            }
        });
        // Highlights the first remaining cover so the initial highlight agrees with index 0;
        // indexOf matches by equals.
        if (coverList.indexOf(cover) == 0) {
            smallCoverExpView.setClick(true);
            tempView = smallCoverExpView;
        }
        return smallCoverExpView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save: // 保存
                save();
                break;
        }
    }

    private void save() {
        // If no thumbnail was tapped, this sends the first remaining cover.
        BusProvider.getInstance().post(new ChangeCoverTypeEvent(coverList.get(index)));
        finish();
    }

    @Subscribe
    public void onCoverExpEvent(CoverExpEvent event) {
        View view = event.getView();
        // The preview is a new non-clickable PageView built from the received view with a 0.9f
        // factor, passed through PhotoBookTpl.processPage before it is added.
        mSinglePageView = new PageView((PageView) view, 0.9f);
        mSinglePageView.setClickable(false);
        rly_exp_bg.addView(PhotoBookTpl.processPage(mSinglePageView));
    }

    private void changeCurrentEFrameData() {
        // mSinglePageView is null until onCoverExpEvent has run.
        mSinglePageView.setCoverFrame(coverList.get(index));
    }
}
