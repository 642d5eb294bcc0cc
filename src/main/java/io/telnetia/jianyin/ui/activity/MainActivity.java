/*
 * Hosts a bottom tab bar that swaps four fragments inside one content container, plus a camera tab
 * that opens PhotographActivity. getFragment is the single switching point: tab clicks and
 * HomeMainEvent bus events both go through it. It depends on hideAllFragment opening the
 * transaction that it later commits. Fragments are created lazily on first selection and
 * afterwards only hidden or shown. initData selects the home tab, checks for updates and, when
 * notifications are off, may show a notification prompt based on a stored "time" value.
 */
package io.telnetia.jianyin.ui.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import io.galvafen.library.Config;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.ExitUtil;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Settings;
import io.telnetia.jianyin.event.HomeMainEvent;
import io.telnetia.jianyin.ui.dialog.TipDialog;
import io.telnetia.jianyin.ui.fragment.DiscoverFragment;
import io.telnetia.jianyin.ui.fragment.HomeFragment;
import io.telnetia.jianyin.ui.fragment.MineFragment;
import io.telnetia.jianyin.ui.fragment.ProductFragment;
import io.telnetia.jianyin.utils.DateUtils;
import io.telnetia.jianyin.utils.LogUtil;
import io.telnetia.jianyin.utils.UpdateHelper;

import java.text.ParseException;

import org.lasque.tusdk.core.utils.hardware.CameraHelper;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_home, image_discover, image_photograph, image_product, image_mine;

    private LinearLayout ly_tab_bar;
    private FrameLayout ly_content;


    /**
     * Each fragment stays null until its tab is first selected; getFragment adds it once and
     * afterwards only hides or shows it.
     */
    private HomeFragment homeFragment;  //对应fragment的类
    private DiscoverFragment discoverFragment;
    private ProductFragment productFragment;
    private MineFragment mineFragment;

    private FragmentManager fManager;   //管理
    /**
     * Created fresh by hideAllFragment for every switch and committed at the end of getFragment,
     * so it is never reused after a commit.
     */
    private FragmentTransaction fTransaction;   //处理fragment

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {

        image_home = (ImageView) findViewById(R.id.image_home);
        image_discover = (ImageView) findViewById(R.id.image_discover);
        image_photograph = (ImageView) findViewById(R.id.image_photograph);
        image_product = (ImageView) findViewById(R.id.image_product);
        image_mine = (ImageView) findViewById(R.id.image_mine);

        ly_tab_bar = (LinearLayout) findViewById(R.id.ly_tab_bar);
        ly_content = (FrameLayout) findViewById(R.id.ly_content);

    }

    @Override
    protected void initListener() {

        image_home.setOnClickListener(this);
        image_discover.setOnClickListener(this);
        image_photograph.setOnClickListener(this);
        image_product.setOnClickListener(this);
        image_mine.setOnClickListener(this);
    }

    @Override
    protected void initData() throws ParseException {
        fManager = getFragmentManager();
        // Reuses the onClick path to create and show HomeFragment. fManager must already be set
        // because hideAllFragment reads it.
        image_home.performClick();

        // The update check runs on every launch right after the home tab is shown.
        new UpdateHelper().checkUpdate(this, true);

        //判断是否有通知栏权限
        if (Settings.isNotify()) {//使用

        } else {
            // When DateUtils.IsToday reports that the stored "time" is not today, the current time
            // is saved before the prompt appears, so a later check against that value is skipped.
            if (!DateUtils.IsToday(Config.getString("time"))) {//不是今天
                Config.putString("time", DateUtils.getTime());

                // Built with TipDialog.CountBtn.ONE; the title, button label and message are set
                // only after show().
                TipDialog tipDialog = new TipDialog(MainActivity.this, new TipDialog.TipDialogListener() {
                    @Override
                    public void clickL() {

                    }

                    @Override
                    public void clickM() {

                    }

                    @Override
                    public void clickR() {

                    }
                }, TipDialog.CountBtn.ONE);
                tipDialog.show();
                tipDialog.setTipText("开启消息通知");
                tipDialog.setBtnContent("好的");
                tipDialog.setMessage("不再错过每次优惠活动，不再错过每个摄影技巧！");
            }

        }
    }

    /**
     * Lets other screens switch tabs by posting a HomeMainEvent that carries one of the four
     * fragment names compared in getFragment.
     */
    @Subscribe
    public void onNewintent(HomeMainEvent homeMainEvent) {
        LogUtil.d("dddd", "dddd" + homeMainEvent.getFragment());
        getFragment(homeMainEvent.getFragment());
    }

    /**
     * Hides every created fragment and clears all tab highlights, then marks the matching tab and
     * adds or shows its fragment before committing. Names are compared exactly. An unknown name
     * commits a transaction that only hides, which leaves the container empty and no tab selected.
     * A null name throws on equals.
     */
    public void getFragment(String homeMain) {

        hideAllFragment();
        setSelected();
        if (homeMain.equals("ProductFragment")) {
            image_product.setSelected(true);

            if (productFragment == null) {
                productFragment = new ProductFragment();
                fTransaction.add(R.id.ly_content, productFragment);
            } else {
                fTransaction.show(productFragment);
            }
        } else if (homeMain.equals("MineFragment")) {
            image_mine.setSelected(true);

            if (mineFragment == null) {
                mineFragment = new MineFragment();
                fTransaction.add(R.id.ly_content, mineFragment);
            } else {
                fTransaction.show(mineFragment);
            }
        } else if (homeMain.equals("HomeFragment")) {
            image_home.setSelected(true);

            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                fTransaction.add(R.id.ly_content, homeFragment);
            } else {
                fTransaction.show(homeFragment);
            }

        } else if (homeMain.equals("DiscoverFragment")) {
            setSelected();
            image_discover.setSelected(true);

            if (discoverFragment == null) {
                discoverFragment = new DiscoverFragment();
                fTransaction.add(R.id.ly_content, discoverFragment);
            } else {
                fTransaction.show(discoverFragment);
            }
        }

        fTransaction.commit();

    }

    private void setSelected() {
        image_home.setSelected(false);
        image_discover.setSelected(false);
        image_product.setSelected(false);
        image_mine.setSelected(false);
    }

    /**
     * 隐藏所有fragment
     */
    private void hideAllFragment() {
        // Begins the transaction that getFragment commits, so this must run first on every switch.
        fTransaction = fManager.beginTransaction();

        if (homeFragment != null) {
            fTransaction.hide(homeFragment);
        }

        if (discoverFragment != null) {
            fTransaction.hide(discoverFragment);
        }

        if (productFragment != null) {
            fTransaction.hide(productFragment);
        }
        if (mineFragment != null) {
            fTransaction.hide(mineFragment);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_home:
                getFragment("HomeFragment");
                break;

            case R.id.image_discover:
                getFragment("DiscoverFragment");
                break;

            case R.id.image_photograph:
                // When CameraHelper.showAlertIfNotSupportCamera returns true, a toast is also
                // shown and nothing opens. Otherwise PhotographActivity starts after 500 ms with
                // "albumboolean" set to true.
                if (CameraHelper.showAlertIfNotSupportCamera(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "摄像图不支持！", Toast.LENGTH_LONG).show();
                } else {
                    //延迟启动，
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // 跳转拍摄
                          startActivity(new Intent(MainActivity.this, PhotographActivity.class).putExtra("albumboolean", true));
                        }
                    }, 500);

                }

                break;
            case R.id.image_product:
                getFragment("ProductFragment");
                break;
            case R.id.image_mine:
                getFragment("MineFragment");
                break;
            default:
        }
    }

    /**
     * 物理键返回的逻辑
     */
    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; ExitUtil.exitByDoublePressed decides what
        // happens, using the app context.
        ExitUtil.exitByDoublePressed(getAppContext());
    }

}
