/*
 * Runs the guide: a full-screen ViewPager of four images with four indicator dots, after which
 * MainActivity is started and this activity finishes. beforeInitView sets the layout, requests
 * write storage permission on Android 6.0 and later, logs an analytics event and hides the system
 * bars. initView finds the pager and dots, initListener registers this activity as the page
 * listener, and initData builds the dots and pages. The guide is left either by clicking the last
 * image or by the pager coming to rest on the last page.
 */
package io.telnetia.jianyin.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import io.galvafen.library.Config;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.ui.adapter.CommonPageAdapter;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Settings;
import io.telnetia.jianyin.ui.widget.GuideImageView;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private Context context;

    private View mDecorView;

    String permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * permissionNo is sent as the request code and must stay equal to
     * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, or onRequestPermissionsResult matches no case
     * and shows no toast.
     */
    int permissionNo = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private ViewPager vp_guide;
    private List<View> imageViewList = new ArrayList<>();
    private CommonPageAdapter pageAdapter = new CommonPageAdapter();
    private List<View> dotList = new ArrayList<>();
    private View iv_dot_1;
    private View iv_dot_2;
    private View iv_dot_3;
    private View iv_dot_4;
    /**
     * Attached only to the fourth image; finishing after the start keeps the guide out of the back
     * stack.
     */
    private OnSingleClickListener onSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_guide);
        context = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            testPer(permissionName, permissionNo);
        }

        //友盟 act 引导页
        MobclickAgent.onEvent(this, "guide_page");

        // mDecorView must be assigned before hideSystemUI, which sets its flags on this view.
        mDecorView = getWindow().getDecorView();
        hideSystemUI();
    }

    private void testPer(String permission, int requestCode) {
     /*检查权限*/
        /*先判断有没有权限 ，没有就在这里进行权限的申请*/
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            /*申请权限*/
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestCode);

            ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults, which Android reports when the request is interrupted, is
                // treated as a refusal and shows the failure toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(context, "读取授权成功.", Toast.LENGTH_LONG).show();
                } //拒绝授权时给出提示，没有内存卡权限，图片资源没法读取
                else {
                    Toast.makeText(context, "授权失败，无法读取手机的图片等资源.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are set again on every focus change, so the bars are hidden again when focus
        // returns, for example after the permission dialog closes.
        hideSystemUI();
    }

    private void hideSystemUI() {
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            AndroidUtils.setStatusTranslucent(this);
            AndroidUtils.setNavigationTranslucent(this);
            mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode hides both bars and lets content fill the screen; a swipe
            // shows them only briefly.
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        }
    }

    @Override
    protected void initView() {
        iv_dot_1 = findViewById(R.id.iv_dot_1);
        iv_dot_2 = findViewById(R.id.iv_dot_2);
        iv_dot_3 = findViewById(R.id.iv_dot_3);
        iv_dot_4 = findViewById(R.id.iv_dot_4);
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        // With a limit of 2, pages up to two away from the current one stay attached, so from page
        // index 1 or 2 all four pages are kept.
        vp_guide.setOffscreenPageLimit(2);
    }

    @Override
    protected void initListener() {
        vp_guide.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        // Every time the guide builds its data, notifications are switched on in Settings and the
        // Config "time" entry is overwritten.
        Settings.setNotify(true);
        Config.putString("time", "");

        initDotList();
        // The image set is chosen by channel name. Only this literal channel gets the alternate
        // drawables, and any other channel, or a null one, gets the default set.
        if ("Xiaomi".equals(AndroidUtils.getChannelName(this))) {
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_xiaomi_1));
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_xiaomi_2));
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_xiaomi_3));
            // Only the last image receives the click listener that leaves the guide.
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_xiaomi_4, onSingleClickListener));
        } else {
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_1));
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_2));
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_3));
            imageViewList.add(new GuideImageView(this, R.drawable.bg_guide_4, onSingleClickListener));
        }
        pageAdapter.addAll(imageViewList);
        vp_guide.setAdapter(pageAdapter);
    }

    /**
     * Relies on initView having assigned the dot fields. Dots are added in page order, and only
     * the first is enabled to match page 0.
     */
    private void initDotList() {
        dotList.add(iv_dot_1);
        dotList.add(iv_dot_2);
        dotList.add(iv_dot_3);
        dotList.add(iv_dot_4);
        for (View view : dotList) {
            view.setEnabled(false);
        }
        iv_dot_1.setEnabled(true);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Position 3 is the last of four pages, and 0 pixels of offset means the pager rests
        // exactly on it, so arriving there leaves the guide without a click. Dragging back from
        // page 3 reports position 2 and does not trigger this.
        if (position == 3 && positionOffsetPixels == 0) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Enables only the dot whose index equals the selected page. For example, position 2
        // enables the third dot and disables the other three.
        int index = 0;
        for (View view : dotList) {
            dotList.get(index).setEnabled(index == position);
            index++;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



}
