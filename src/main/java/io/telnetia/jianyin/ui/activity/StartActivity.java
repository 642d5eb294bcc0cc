/*
 * Shows a full-screen splash image, sets up the TuSdk image SDK and social sharing, then after a
 * fixed delay opens the guide screen or the main screen and closes itself. beforeInitView
 * initializes the SDK, sets the layout and hides the system bars; initView finds the image view
 * that initData later loads into. The pending hand-off runnable is kept in a field so onDestroy
 * can cancel it through the same Handler that posted it.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Settings;
import io.telnetia.jianyin.utils.SocialUtils;

import org.lasque.tusdk.core.TuSdk;
import org.lasque.tusdk.core.seles.tusdk.FilterManager;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_splashscreen;
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Milliseconds the splash stays up before the hand-off runnable fires, i.e. 3.5 seconds.
     */
    private static final int LOAD_DISPLAY_TIME = 3500;
    private View mDecorView;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * delayed runnable runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable mStartRunnable;

    @Override
    protected void beforeInitView() {
        TuSdk.enableDebugLog(false);
        TuSdk.setResourcePackageClazz(R.class);
        // The SDK key is picked by the installed package name; a package matching neither name
        // skips TuSdk.init entirely.
        if (getPackageName().equals("com.telnetia.jianyin")) {
            TuSdk.init(getApplicationContext(), "YOUR_TUSDK_APP_KEY_A");
        } else if (getPackageName().equals("io.telnetia.jianyin")) {
            TuSdk.init(getApplicationContext(), "YOUR_TUSDK_APP_KEY_B");
        }
        setContentView(R.layout.activity_start);
        //隐藏系统栏
        mDecorView = getWindow().getDecorView();
        // mDecorView must be assigned before this call because hideSystemUI reads it.
        hideSystemUI();
    }

    /**
     * <p>Hide StatusBar and NaviBar</p>
     * <p>隐藏状态栏,导航栏</p>
     */
    private void hideSystemUI() {
        // API 16 to 18 has no immersive mode, so the bars are made translucent and the layout
        // extends under the navigation bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            AndroidUtils.setStatusTranslucent(this);
            AndroidUtils.setNavigationTranslucent(this);
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        //屏蔽所有系统条,content 浮上，占据整个屏幕
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // content 浮上，占据整个屏幕
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // content 布局延伸到状态栏下
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏(底栏虚拟按键)
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // 开启沉浸式体验,用户还是可以将 navigation bar 给呼出，系统状态栏与导航将以半透明的方式叠加在 app 界面的最上面
            );
        }
    }

    /**
     * Callback for TuSdk.checkFilterManager; it is empty, so nothing here waits for the filters to
     * finish loading.
     */
    private FilterManager.FilterManagerDelegate mFilterManagerDelegate = new FilterManager.FilterManagerDelegate() {
        @Override
        public void onFilterManagerInited(FilterManager manager) {
        }
    };
    @Override
    protected void initView() {
        iv_splashscreen = (ImageView) findViewById(R.id.iv_splashscreen);
        TuSdk.checkFilterManager(mFilterManagerDelegate);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        Glide.with(AppContext.me()).load(R.drawable.bg_start1).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.bg_start1).fitCenter().into(iv_splashscreen);
        mHandler.postDelayed(mStartRunnable = new Runnable() {
            @Override
            public void run() {
                // The guide screen opens on first launch, otherwise the main screen; need_reupload
                // is always sent as true.
                Class targetActivity = Settings.isFirstOpen() ? GuideActivity.class : MainActivity.class;
                Intent intent = new Intent(StartActivity.this,targetActivity);
                intent.putExtra("need_reupload",true);
                startActivity(intent);
                // Finishing takes the splash off the back stack, so Back from the next screen does
                // not return here.
                StartActivity.this.finish();
            }
        }, LOAD_DISPLAY_TIME);
        // A failing SocialUtils.init is only printed, so the already scheduled hand-off still
        // happens.
        try {
            SocialUtils.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        if (mStartRunnable != null) {
            // Without this, a splash closed within 3500 ms would still launch the next screen.
            mHandler.removeCallbacks(mStartRunnable);
        }
        super.onDestroy();
    }
}
