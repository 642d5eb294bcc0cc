/*
 * Shows a product's detail images and lets the user start a work from the product's templates. The
 * product arrives either as a serialized "param_goods" extra or as a "param_goods_id" extra. In
 * the id case it is read from the local goods table, or fetched from the server when the table has
 * no row for it. Once the product is known, its description images are stacked at screen width,
 * and a theme update is requested at most once per process for each goods id; the response is
 * saved to the database and its images downloaded on a background task. The make button stores the
 * server time in Config, then opens template selection or creates a work from the product's first
 * template.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.umeng.analytics.MobclickAgent;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.dto.GoodDetailsDTO;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.image.ImageUri;
import io.galvafen.telnetia.module.GoodsModule;
import io.galvafen.telnetia.module.UserModule;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.util.data.Data2DbHelper;
import io.galvafen.telnetia.util.data.DownloadImgUtils;
import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.TaskUtil;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class GoodsDetailsActivity extends BaseActivity {
    /**
     * Goods id to "already updated" flag, shared by every instance of this screen because it is
     * static. An entry is written only as true and only after a successful update response, so for
     * the rest of the process getGoodsTheme skips that goods id.
     */
    private static final Map<String, Boolean> mCheckUpdate = new HashMap<>();
    private Logger logger = LoggerFactory.getLogger(GoodsDetailsActivity.class);
    private Button btn_make;
    private LinearLayout lly_details;
    private Goods mGoods;
    private MySingleClickListener mSingleClickListener = new MySingleClickListener();
    private Data2DbHelper mData2DbHelper = new Data2DbHelper();
    private GoodsDao mGoodsDao = new GoodsDao();
    /**
     * True between onResume and onPause; read only to decide whether the update loading dialog is
     * shown.
     */
    private boolean isShow = false;
    /**
     * Set when the intent carries a non-empty "param_goods_id"; it decides whether the product
     * comes from the intent or is looked up by id.
     */
    private boolean isFromWeb = false;
    private String goodsId;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_goods_details);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // When this extra is empty, the "param_goods" extra must hold a Goods, since its id is
        // read straight away.
        goodsId = getIntent().getStringExtra("param_goods_id");
        if (StringUtils.isNotEmpty(goodsId)) {
            isFromWeb = true;
        }
        if (!isFromWeb) {
            mGoods = (Goods) getIntent().getSerializableExtra("param_goods");
            goodsId = mGoods.getGoodsId();
        }
        logger.d("goods_id: " + goodsId);
        // Sends one analytics event for each listed goods id; any other id sends none.
        if ("359".equals(goodsId)) {
            MobclickAgent.onEvent(this, "calendarHCurl");
        } else if ("360".equals(goodsId)) {
            MobclickAgent.onEvent(this, "calendarVCurl");
        } else if ("361".equals(goodsId)) {
            MobclickAgent.onEvent(this, "cardV");
        } else if ("362".equals(goodsId)) {
            MobclickAgent.onEvent(this, "cardH");
        } else if ("363".equals(goodsId)) {
            MobclickAgent.onEvent(this, "PhotoPrint");
        } else if ("365".equals(goodsId)) {
            MobclickAgent.onEvent(this, "PhotoBookBw");
        } else if ("366".equals(goodsId)) {
            MobclickAgent.onEvent(this, "PhotoBook");
        } else if ("407".equals(goodsId)) {
            MobclickAgent.onEvent(this, "liuli7zhengfangxing");
        } else if ("408".equals(goodsId)) {
            MobclickAgent.onEvent(this, "liuli9changfangxing");
        } else if ("409".equals(goodsId)) {
            MobclickAgent.onEvent(this, "bojinTable");
        } else if ("418".equals(goodsId)) {
            MobclickAgent.onEvent(this, "cDPhotoBook");
        }

    }

    @Override
    protected void initView() {
        btn_make = (Button) findViewById(R.id.btn_make);
        lly_details = (LinearLayout) findViewById(R.id.lly_details);
    }

    @Override
    protected void initListener() {
        btn_make.setOnClickListener(mSingleClickListener);
    }

    @Override
    protected void initData() {
        // In the id case mGoods is still null here, so it must be resolved before loadData can
        // run.
        if (!isFromWeb) {
            loadData();
        } else {
            loadGoodsData();
        }
    }

    private void loadGoodsData() {
        // The local DAO is tried first; only a miss costs a network call, and then loadData runs
        // later inside the success callback.
        mGoods = mGoodsDao.getGoodsById(goodsId);
        if(mGoods == null){
            GoodsModule.getGoodDetails(goodsId, new StringHttpListener() {
                @Override
                public void onSuccess(String response) {
                    GoodDetailsDTO goodDetailsDTO = GsonUtils.fromJson(response,GoodDetailsDTO.class);
                    mGoods = goodDetailsDTO.getResult();
                    loadData();
                }
            });
        }else {
            loadData();
        }
    }

    /**
     * Both steps read mGoods, so this must run only after mGoods is set.
     */
    private void loadData() {
        setUpData();
        getGoodsTheme();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isShow = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private class MySingleClickListener extends OnSingleClickListener {

        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_make:
                    // Nothing happens when the product is not loaded yet or the account check
                    // fails.
                    if (mGoods != null && !AppContext.me().isAccountNotValid(GoodsDetailsActivity.this)) {
                        MobclickAgent.onEvent(GoodsDetailsActivity.this, "immediately_make");
                        // The server time request is asynchronous and is not awaited, so the
                        // navigation below runs before the time is stored. The stored value is the
                        // response parsed as a number, for example "1500" gives 1500, while an
                        // empty or non-numeric response gives 0.
                        UserModule.getServerTime(new StringHttpListener() {
                            @Override
                            public void onSuccess(String response) {
                                String time = response;
                                if (StringUtils.isNotEmpty(time)) {
                                    try {
                                        long t = Integer.parseInt(time);
                                        Config.putLong("config_server_time", t);
                                    } catch (NumberFormatException e) {
                                        Config.putLong("config_server_time", 0);
                                    }
                                } else {
                                    Config.putLong("config_server_time", 0);
                                }
                            }
                        });
                        // A product with no templates cannot be made and only gets a toast.
                        if (CollectionUtils.isNotEmpty(mGoods.getTemplateList())) {
                            if (mGoods.isThemeDisplay()) {
                                // Reuses this screen's own launch intent, so its existing extras
                                // go to SelectTemplateActivity along with the resolved product.
                                Intent intent = getIntent();
                                intent.putExtra("param_goods", mGoods);
                                intent.setClass(GoodsDetailsActivity.this, SelectTemplateActivity.class);
                                startActivity(intent);
                            } else {
                                if (!mGoods.isTemplateDisplay()) {
                                    if (AppContext.me().isAccountNotValid(GoodsDetailsActivity.this)) {
                                        return;
                                    }
                                }
                                // Only the first template in the list is used, and it must already
                                // exist in the local template table; the toast appears when the
                                // table has no such row.
                                Template template = new TemplateDao().getItemByGoodsIdAndTemplateId(mGoods.getGoodsId(), mGoods.getTemplateList().get(0).getTemplateId());
                                if (template == null) {
                                    UIHelper.toastMessageMiddle(getAppContext(), "该商品暂无剧本，请选择其他商品");
                                } else {
                                    TemplateUI.createWork(GoodsDetailsActivity.this, null, mGoods, template);
                                }
                            }
                        } else {
                            UIHelper.toastMessageMiddle(getAppContext(), "该商品暂无剧本，请选择其他商品");
                        }
                    }
                    break;
            }
        }
    }

    private void setUpData() {
        int width = AndroidUtils.getScreenWidth(this);
        // Each description URL adds one ImageView in list order, so the images appear in the same
        // order as the description list.
        for (String url : mGoods.getDescription()) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            lly_details.addView(imageView);
            Glide.with(this).load(ImageUri.parse(url)).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(imageView) {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                    super.onResourceReady(bitmap, anim);
                    // The view keeps the bitmap's aspect ratio at full screen width. For example,
                    // an 800x1200 bitmap on a 1080-pixel-wide screen gives scale 1.5, and the
                    // height becomes 1620.
                    float scale = (float) bitmap.getHeight() / (float) bitmap.getWidth();//原始比例
                    int height = (int) (width * scale);
                    view.getLayoutParams().height = height;
                    view.getLayoutParams().width = width;
                }
            });
            logger.d("url:" + url);
        }
    }

    private void getGoodsTheme() {
        // Skips the request when this goods id was already updated successfully during this
        // process.
        if (mCheckUpdate.containsKey(mGoods.getGoodsId()) && mCheckUpdate.get(mGoods.getGoodsId())) {//该商品，后台已进行过更新
            return;
        }
        // Without a network connection no update is tried and the flag stays unset, so a later
        // visit tries again.
        if (!NetworkUtils.isNetworkConnected(this)) {//没网络
            return;
        }
        // The dialog is shown only while the screen is resumed; onFinish hides it either way.
        if (isShow) {
            UIHelper.showMaterLoading(this, "正在更新剧本数据,请稍后...");
        }
        // The last update time is kept in Config under a key per goods id and is passed to the
        // server with the request.
        long lastUpdateTime = Config.getLong("config_theme_update_" + mGoods.getGoodsId());
        GoodsModule.updateGoodsTheme(mGoods.getGoodsId(), lastUpdateTime, new StringHttpListener() {
            @Override
            public void onFailure(HttpError error) {
                logger.w(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }

            @Override
            public void onSuccess(final String response) {
                logger.d("response:" + response);
                // The flag is set before the background save runs, so a failed save or download
                // still counts as updated for this process.
                mCheckUpdate.put(mGoods.getGoodsId(), true);
                // Saving and downloading run off the main thread; any exception is only logged,
                // and the screen is not told about it.
                TaskUtil.submits(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //保存数据
                            mData2DbHelper.saveTemplate(response, mGoods.getGoodsId());
                            //异步下载图片
                            DownloadImgUtils.asyncDownloadImg(response);
                        } catch (Exception e) {
                            logger.e("failed to saveTemplate and download imgs:", e);
                        }
                    }
                });

            }
        });
    }

}
