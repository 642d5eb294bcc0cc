/*
 * Runs the app's real Application and main screen under Robolectric. Each test first waits for the
 * bundled-data import that AppContext starts, then for HomeFragment's goods check, so that it acts
 * on loaded data. The tests drive MainActivity through new intents that carry param_home_page,
 * through bus events and through clicks. They read the outcome from which fragment is visible in
 * fly_content and from the activities the shadow records as started. The controller field holds
 * whatever screen a test built, so that the teardown can pause, stop and destroy it.
 */
package io.galvafen.telnetia.ui.activity;

import static io.galvafen.telnetia.ui.service.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.library.Config;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.event.ToBuyEvent;
import io.galvafen.telnetia.ui.activity.login.LoginActivity;
import io.galvafen.telnetia.ui.activity.user.WithdrawCashActivity;
import io.galvafen.telnetia.ui.fragment.HomeFragment;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.fragment.OrderPageActivity;
import io.galvafen.telnetia.ui.fragment.ProductFragment;

/**
 * The app started as from its icon (the manifest's launcher, with the manifest's Application), and
 * the main screen's rules: which page param_home_page shows, the way back to the shop, and the menu
 * logged out and logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start or by the launcher test. It stays null when a test built no screen, and the
     * teardown then skips it.
     */
    private ActivityController<? extends Activity> controller;

    /** Waits for the import of the bundled data that AppContext starts, so each test begins after it. */
    @Before
    public void startUp() {
        Backend.start();
        // hardcode_version_code is polled until it turns positive, which the test takes as the end
        // of the import.
        waitFor("the bundled data import", () -> Config.getInt("hardcode_version_code") > 0);
    }

    /** Closes the screen: it leaves the app's event bus. */
    @After
    public void closeTheScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void launcherShowsTheShopWithTheBundledGoodsAndBanners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric builds the Application class named in the manifest, and it must be
        // AppContext.
        assertTrue(app instanceof AppContext);
        // Reads the goods ids from the bundled asset. Both the database and the shop list must
        // contain this list.
        final List<String> bundled = bundledGoodsIds(app);
        assertFalse(bundled.isEmpty());
        // imported by AppContext's start-up work
        assertTrue(goodsIds(new GoodsDao().getAll()).containsAll(bundled));

        // The launcher is found through the package manager instead of being named in the test, so
        // the test follows whichever activity the manifest marks MAIN/LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity main = controller.get();
        waitForTheGoodsUpdate();

        assertShown((MainActivity) main, HomeFragment.class);
        final ListView list = (ListView) main.findViewById(R.id.lv_goods);
        // Polls until the list holds every bundled id. Extra goods from the update do not fail the
        // check, because containsAll ignores them.
        waitFor("the bundled goods in the list", () -> listedGoodsIds(list).containsAll(bundled));
        final LinearLayout dots = (LinearLayout) main.findViewById(R.id.lly_point);
        // Any child view in lly_point is taken as a sign that the banners have loaded.
        waitFor("the ad banners", () -> dots.getChildCount() > 0);
    }

    @Test
    public void paramHomePageShowsAFragmentInPlaceAndStartsAnActivityOverTheShop() {
        // A plain start shows HomeFragment and starts no other activity.
        MainActivity main = start();
        assertShown(main, HomeFragment.class);
        assertNull(shadowOf(main).getNextStartedActivity());

        // newIntent delivers to the running screen. A Fragment class in param_home_page is shown
        // in place, and lly_product becomes selected.
        controller.newIntent(home(main, ProductFragment.class));
        assertShown(main, ProductFragment.class);
        assertTrue(main.findViewById(R.id.lly_product).isSelected());

        // An activity class in the same extra is started instead, and the screen underneath shows
        // the shop.
        controller.newIntent(home(main, OrderPageActivity.class));
        assertShown(main, HomeFragment.class);
        assertEquals(OrderPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        controller.newIntent(home(main, ProductFragment.class));
        assertShown(main, ProductFragment.class);
        // An intent without the extra falls back to HomeFragment and starts nothing.
        controller.newIntent(new Intent(main, MainActivity.class));
        assertShown(main, HomeFragment.class);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void toBuyEventAndBackKeyReturnToTheShop() {
        MainActivity main = start();

        controller.newIntent(home(main, ProductFragment.class));
        assertShown(main, ProductFragment.class);
        // ToBuyEvent, posted on the bus the screen listens to, switches back to the shop and
        // selects lly_shop.
        BusProvider.getInstance().post(new ToBuyEvent());
        assertShown(main, HomeFragment.class);
        assertTrue(main.findViewById(R.id.lly_shop).isSelected());

        controller.newIntent(home(main, ProductFragment.class));
        assertShown(main, ProductFragment.class);
        // Back from another page returns to the shop instead of finishing the activity.
        main.onBackPressed();
        assertShown(main, HomeFragment.class);
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuLoggedOutOffersLoginAndAsksForItBeforeMemberPages() {
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_login).getVisibility());
        final SlidingPaneLayout drawer = (SlidingPaneLayout) main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.action_menu).performClick();
        // no frames are drawn here: the pane's slide is run as each frame would run it
        waitFor("the menu opened by its icon", () -> {
            drawer.computeScroll();
            return drawer.isOpen();
        });

        // While logged out, a member page starts nothing and shows a dialog asking the user to log
        // in first.
        main.findViewById(R.id.rly_order).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("您没有登录，请登录后再操作",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog2_message)).getText().toString());

        main.findViewById(R.id.action_login).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries the way back: a MainActivity intent whose param_home_page is
        // HomeFragment.
        Intent back = login.getParcelableExtra("param_to_activity");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(HomeFragment.class, back.getSerializableExtra("param_home_page"));
    }

    @Test
    public void backFromLoginShowsTheAccountWithItsBalance() {
        MainActivity main = start();
        // the login screen covers the main screen, logs in, and brings it back with its target
        controller.pause().stop();
        Member.logInNew("main");
        Intent target = home(main, HomeFragment.class);
        // The status 101 is passed as it stands. With it, the screen toasts 登录成功 on its return and
        // shows the account.
        target.putExtra("login_status", 101);
        controller.newIntent(target);
        controller.start().resume();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_info).getVisibility());
        assertEquals("main", ((TextView) main.findViewById(R.id.tv_account)).getText().toString());
        final TextView balance = (TextView) main.findViewById(R.id.tv_balance);
        // The balance text is polled until it shows two decimal places, such as 12.50, because it
        // arrives only after the screen resumes.
        waitFor("the balance", () -> balance.getText().toString().matches("\\d+\\.\\d\\d"));

        // A tap on the account row opens WithdrawCashActivity.
        main.findViewById(R.id.rl_user_info).performClick();
        assertEquals(WithdrawCashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets up MainActivity and stores its controller for the teardown, then waits for the goods
     * update before returning the activity.
     */
    private MainActivity start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controller = main;
        waitForTheGoodsUpdate();
        return main.get();
    }

    /** Waits for the goods update of the process's first shop page, so that each test starts on its data. */
    private static void waitForTheGoodsUpdate() {
        final Field updated;
        try {
            // A missing field, or blocked access to it, becomes an IllegalStateException. The test
            // then fails at once instead of waiting out the poll.
            updated = HomeFragment.class.getDeclaredField("isCheckUpdated");
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        updated.setAccessible(true);
        waitFor("the goods update", () -> {
            try {
                // getBoolean(null) reads isCheckUpdated as a static field, so it reports on the
                // class rather than on one fragment.
                return updated.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The page class is stored as a Serializable extra, and the screen reads it to choose between
     * a fragment and an activity.
     */
    private static Intent home(Activity main, Class<?> page) {
        Intent intent = new Intent(main, MainActivity.class);
        intent.putExtra("param_home_page", page);
        return intent;
    }

    /** The fragment of the class is the one shown in fly_content. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> page) {
        // Pending fragment transactions run first, so a switch that was just requested shows up in
        // the count.
        main.getSupportFragmentManager().executePendingTransactions();
        int shown = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fly_content && fragment.isVisible()) {
                assertEquals(page, fragment.getClass());
                shown++;
            }
        }
        // Exactly one visible fragment must sit in fly_content. Zero fragments, or two of the
        // right class, both fail.
        assertEquals(1, shown);
    }

    private static List<String> bundledGoodsIds(Application app) throws Exception {
        List<String> ids = new ArrayList<String>();
        // Ids are read from result.goods_list[].goods_id as UTF-8. A missing key throws, which
        // fails the test.
        try (InputStreamReader reader = new InputStreamReader(app.getAssets().open("json/good_modify_list.json"), "UTF-8")) {
            for (JsonElement goods : new JsonParser().parse(reader).getAsJsonObject()
                    .getAsJsonObject("result").getAsJsonArray("goods_list")) {
                ids.add(goods.getAsJsonObject().get("goods_id").getAsString());
            }
        }
        return ids;
    }

    private static List<String> goodsIds(List<Goods> goodsList) {
        List<String> ids = new ArrayList<String>();
        // A null list from the DAO gives an empty id list instead of failing.
        if (goodsList != null) {
            for (Goods goods : goodsList) {
                ids.add(goods.getGoodsId());
            }
        }
        return ids;
    }

    /** The goods in the list's rows (position 0 is the banner header). */
    private static List<String> listedGoodsIds(ListView list) {
        List<Goods> goodsList = new ArrayList<Goods>();
        // Counting starts after the header views, so header rows are never cast to Goods.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            goodsList.add((Goods) list.getItemAtPosition(i));
        }
        return goodsIds(goodsList);
    }
}
