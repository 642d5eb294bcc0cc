/*
 * Shows the home tab: a list of goods read from the local goods DAO, headed by an auto-scrolling
 * banner of ad images with indicator dots, plus a message badge and a title-bar red point.
 * initView builds the list header and the pager, initListener wires the clicks and dot updates,
 * and initData fills the list and banner, so it assumes initView has already found lv_goods and
 * the pager. Ad JSON, whether cached in Config or freshly fetched, goes through handleAdInfo,
 * which rebuilds the carousel, pageViews and points lists together through initPage and addPoint.
 * Badge state arrives through Otto @Subscribe handlers.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.Constants;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dto.AdInformationDTO;
import io.galvafen.telnetia.entity.Adinfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.event.RedPointEvent;
import io.galvafen.telnetia.event.RedPointMsgEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.module.CommonModule;
import io.galvafen.telnetia.ui.activity.BannerWebActivity;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.goods.GoodsDetailsActivity;
import io.galvafen.telnetia.ui.activity.login.LoginActivity;
import io.galvafen.telnetia.ui.adapter.GoodListAdapter;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.data.Data2DbHelper;
import io.galvafen.telnetia.util.data.UpdateGoodsHelper;
import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.adapter.LoopPageAdapter;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ui.AutoScrollViewPager;

@Deprecated
public class HomeFragment extends MainFragment {

    private Logger logger = LoggerFactory.getLogger(HomeFragment.class);
    private TextView mTvMsgRed;

    private LinearLayout lly_point;
    private RelativeLayout rly_announcement;
    private ListView lv_goods;

    private GoodListAdapter adapter;
    private GoodsDao mGoodsDao = new GoodsDao();
    private Data2DbHelper mData2DbHelper = new Data2DbHelper();

    /**
     * Built over pageViews; handleAdInfo changes that list and then calls notifyDataSetChanged on
     * this adapter.
     */
    private LoopPageAdapter viewAdapter;
    //viewpage 页面集合
    private List<View> pageViews = new ArrayList<>();
    //图片轮播器
    private AutoScrollViewPager viewPage;
    //点集合
    private List<ImageView> points = new ArrayList<>();
    /**
     * Static, so it outlives this fragment instance: once one goods update succeeds, later
     * instances in the same process skip the network check.
     */
    private static boolean isCheckUpdated = false;
    //主页数据模型
    private List<Adinfo> carousel = new ArrayList<>();
    /**
     * Only the first handleAdInfo call on an instance plays the slide-in animation.
     */
    private boolean isFirst = true;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        mTvMsgRed = (TextView) getView().findViewById(R.id.tv_red_point_msg);
        lv_goods = (ListView) getView().findViewById(R.id.lv_goods);
        View headView = getActivity().getLayoutInflater().inflate(R.layout.fragment_home_goods_header_view, null);
        // The header goes in before initData calls setAdapter, which older ListView versions
        // require.
        lv_goods.addHeaderView(headView);

        rly_announcement = (RelativeLayout) headView.findViewById(R.id.rly_announcement);
        viewPage = (AutoScrollViewPager) headView.findViewById(R.id.vp_advert);
        lly_point = (LinearLayout) headView.findViewById(R.id.lly_point);
        viewAdapter = new LoopPageAdapter(pageViews);
        viewPage.setAdapter(viewAdapter);

        //设置宽和高
        int width = AndroidUtils.getScreenWidth(getActivity());
        // The width is fixed to the screen width, and the height wraps until adjustViewPageHeight
        // sizes it from a loaded banner bitmap.
        viewPage.getLayoutParams().width = width;
        viewPage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        rly_announcement.getLayoutParams().width = width;
        rly_announcement.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void initListener() {
        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row, so the item is read through the ListView
                // rather than straight from the adapter.
                Goods goods = (Goods) lv_goods.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
                intent.putExtra("param_goods", goods);
                startActivity(intent);
            }
        });
        getView().findViewById(R.id.action_my_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user clears the badge and opens the message screen; anyone else gets
                // the login prompt.
                if (AppContext.me().isLogined()) {
                    mTvMsgRed.setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), MsgActivity.class));
                } else {
                    remindLoginDialog();
                }
            }
        });

        //设置页面变换监听器
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the pager position to a dot index; e.g. with 3 dots, position 7 selects dot
                // 1. Every dot is reset to hollow and only that one is made solid.
                int point = position % points.size();
                for (int i = 0; i < points.size(); i++) {
                    ImageView imageView = points.get(i);
                    imageView.setImageResource(R.drawable.shape_hollow_point_ic);
                }
                points.get(point).setImageResource(R.drawable.shape_solid_point_ic);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe
    public void onRedMsgPoint(RedPointMsgEvent event) {
        // The badge shows when the event asks for it or the count is positive, so a show event
        // with count 0 displays "0".
        if (event.isShow() || event.getCountMsg() > 0) {
            mTvMsgRed.setText(String.valueOf(event.getCountMsg()));
            mTvMsgRed.setVisibility(View.VISIBLE);
        } else {
            mTvMsgRed.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // Cached ads and local goods are shown first, and the network refreshes follow and redraw
        // them when they complete.
        adapter = new GoodListAdapter(getActivity());
        lv_goods.setAdapter(adapter);
        loadAdinfo();
        loadGoods();
        getAdInfo();
        updateGoodsList();
    }

    private void remindLoginDialog() {
        // Only the right-hand button ("确定") acts, opening the login screen; the other callbacks do
        // nothing.
        TipDialog tipDialog = new TipDialog(getActivity(), new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {

            }

            @Override
            public void clickM() {

            }

            @Override
            public void clickR() {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }, TipDialog.CountBtn.TWO);
        tipDialog.show();
        // The button labels and message are set on the dialog after show().
        tipDialog.setBtnContent("取消", "确定");
        tipDialog.setMessage("您没有登录，请先登录后再操作");
    }

    private void loadAdinfo() {
        // The cached response is what getAdInfo stored after its last successful fetch; a missing
        // or empty value leaves the banner empty.
        String response = Config.getString("ad_response");
        if (StringUtils.isNotEmpty(response)) {
            handleAdInfo(response);
        }
    }

    private void loadGoods() {
        // The adapter is cleared before reloading, so an empty or null DAO result leaves the list
        // empty and skips notifyDataSetChanged.
        adapter.clear();
        List<Goods> goodsList = mGoodsDao.getAll();
        if (CollectionUtils.isNotEmpty(goodsList)) {
            adapter.addAll(goodsList);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateGoodsList() {
        if (isCheckUpdated) {
            return;
        }
        // With no network, no check runs, no loading dialog appears and the flag stays false.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            UIHelper.showMaterLoading(getActivity(), "检查商品更新，请稍后...");
            new UpdateGoodsHelper().updateGoodsList(getActivity(), false, new UpdateGoodsHelper.OnUpdateListener() {
                @Override
                public void onUpdateSuccess() {
                    // The flag is set only on success, so after a failure the next call checks
                    // again; onUpdateFinish hides the loading dialog in either case.
                    isCheckUpdated = true;
                    loadGoods();
                }

                @Override
                public void onUpdateFailure(String msg) {

                }

                @Override
                public void onUpdateFinish() {
                    UIHelper.hideMaterLoading();
                }
            });
        }
    }

    /**
     * 获取广告信息
     */
    private void getAdInfo() {
        // On success the work moves to a TaskUtil task; the banner rebuild is posted back to the
        // view's UI thread through viewPage.post, and the response is cached afterwards.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            CommonModule.getAdinfo(getAppContext(), new StringHttpListener() {
                @Override
                public void onSuccess(final String response) {
                    logger.d("response:" + response);
                    TaskUtil.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If parsing here throws, the catch skips both the banner update
                                // and the cache write, so the previous cached response is kept.
                                saveSplashScreenUrl(response);
                                viewPage.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleAdInfo(response);
                                    }
                                });
                                Config.putString("ad_response", response);
                            } catch (Exception e) {
                                logger.e("failed to handle adinfo:", e);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(HttpError error) {

                }
            });
        }
    }

    //下载开屏界面
    private void saveSplashScreenUrl(String response) {
        // Stores the splash image URL under "ad_splashscreen_url" and downloads it synchronously
        // in a separate TaskUtil task, where a failure is only logged.
        AdInformationDTO dto = GsonUtils.fromJson(response, AdInformationDTO.class);
        if (dto.getResult() != null && dto.getResult().getSplashscreen() != null) {
            final String splashscreenUrl = dto.getResult().getSplashscreen().getImageUrl();
            Config.putString("ad_splashscreen_url", splashscreenUrl);
            TaskUtil.submits(new Runnable() {
                @Override
                public void run() {
                    try {
                        PhotoLoader.downloadSync(splashscreenUrl);
                    } catch (Exception e) {
                        logger.w("failed to download splash:", e);
                    }
                }
            });
        }
    }

    //处理广告
    private void handleAdInfo(String response) {
        AdInformationDTO dto = GsonUtils.fromJson(response, AdInformationDTO.class);
        // A response without a result returns early and leaves the current banner and dots
        // unchanged.
        if (dto.getResult() == null) {
            return;
        }

        // All four collections are cleared and refilled together so that index i refers to the
        // same ad in carousel, pageViews and points, which the click listeners and onPageSelected
        // rely on.
        pageViews.clear();
        points.clear();
        lly_point.removeAllViews();
        carousel.clear();

        carousel.addAll(dto.getResult().getCarousel());

        //处理数据并且显示
        initPage();

        // On the first call the announcement area slides down from 30% of its own height above its
        // place over 500 ms and becomes visible; later calls only refresh the adapter.
        if (isFirst) {
            //动画
            TranslateAnimation mShowAction = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -0.3f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(500);
            rly_announcement.startAnimation(mShowAction);
            rly_announcement.setVisibility(View.VISIBLE);
            viewAdapter.notifyDataSetChanged();
            isFirst = false;
        } else {
            viewAdapter.notifyDataSetChanged();
        }
        // With no carousel entries the whole banner area is hidden.
        if (carousel.size() == 0) {
            rly_announcement.setVisibility(View.GONE);
        }
    }

    //处理数据并且显示
    private void initPage() {
        // Each ad gets a full-width ImageView that starts with a placeholder and loads its image
        // asynchronously.
        for (int i = 0; i < carousel.size(); i++) {
            //图片宽度撑满  高度自适应
            final ImageView imageView = new ImageView(getAppContext());//使用ImageView对象
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.ic_home_placeholder);
            if (StringUtils.isNotEmpty(carousel.get(i).getImageUrl())) {
                PhotoLoader.load(carousel.get(i).getImageUrl(), R.drawable.ic_home_placeholder, new PhotoLoader.OnLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        // A null bitmap falls back to a fixed drawable URI; a real bitmap also
                        // resizes the pager to its aspect ratio.
                        if (bitmap == null) {
                            PhotoLoader.display("drawable://2130837675", imageView);
                        } else {
                            adjustViewPageHeight(bitmap.getWidth(), bitmap.getHeight());
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                PhotoLoader.display("drawable://2130837675", imageView);
            }
            // The index is captured so the listener reads carousel at click time, getting whatever
            // ad sits at that index then.
            final int index = i;
            imageView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Adinfo adinfo = carousel.get(index);
                    // The ad whose id matches Constants.AD_ID_PUNCH needs a logged-in user; every
                    // other ad opens BannerWebActivity with its title, URL and the Adinfo itself,
                    // which the cast requires to be Serializable.
                    if (adinfo.getId().equals(Constants.AD_ID_PUNCH) && !AppContext.me().isLogined()) {
                        remindLoginDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BannerWebActivity.class);
                        intent.putExtra("title", carousel.get(index).getTitle());
                        intent.putExtra("url", carousel.get(index).getUrl());
                        intent.putExtra("bean_adinfo", (Serializable) carousel.get(index));
                        startActivity(intent);
                    }
                }
            });

            // The page and its dot are added in the same iteration, keeping pageViews and points
            // the same length as carousel.
            pageViews.add(imageView);
            addPoint(i);
        }
    }

    //按图片比例设置轮播器的宽高
    private void adjustViewPageHeight(float bitmapWidth, float bitmapHeight) {
        float width = AndroidUtils.getScreenWidth(getActivity());
        // Height is the screen width times the bitmap's height-to-width ratio; e.g. a 1080 px
        // screen and a 750x300 bitmap give 0.4 × 1080 = 432 px. Each loaded bitmap sets this
        // again, so the last to load decides the size.
        float bitmapScale = bitmapHeight / bitmapWidth;
        float height = bitmapScale * width;

        viewPage.getLayoutParams().width = (int) width;
        viewPage.getLayoutParams().height = (int) height;

        rly_announcement.getLayoutParams().width = (int) width;
        rly_announcement.getLayoutParams().height = (int) height;
    }

    //添加轮播指示点
    private void addPoint(int i) {
        LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each dot has a 4dp left margin; dot 0 starts solid and the rest hollow, matching the
        // first page being selected.
        pointParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_4), 0, 0, 0);

        ImageView imageView = new ImageView(getActivity());
        if (i > 0) {
            imageView.setImageResource(R.drawable.shape_hollow_point_ic);
        } else {
            imageView.setImageResource(R.drawable.shape_solid_point_ic);
        }
        imageView.setLayoutParams(pointParams);
        points.add(imageView);
        lly_point.addView(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed and is stopped in onPause.
        viewPage.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPage.stopAutoScroll();
    }

    @Subscribe
    public void onRedPointEvent(RedPointEvent event) {
        // Only events for index 0 apply to this tab. The cast requires the host activity to be
        // MainActivity.
        if (event.isShow() && event.getIndex() == 0) {
            showTitleBarRedPoint();
            ((MainActivity) getActivity()).setRedPointShowing(true);
        }

        if (!event.isShow() && event.getIndex() == 0) {
            hideTitleBarRedPoint();
            ((MainActivity) getActivity()).setRedPointShowing(false);
        }
    }

    public void showTitleBarRedPoint() {
        // The red point is looked up by id on every call rather than cached in a field.
        getView().findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
    }

    public void hideTitleBarRedPoint() {
        getView().findViewById(R.id.iv_red_point).setVisibility(View.GONE);
    }
}
