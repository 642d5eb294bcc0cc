/*
 * Checks the settings screen's goods update against the backend that Backend.start runs. The test
 * first asks GoodsModule for the first goods page to learn the server's update_time. It asserts
 * that the stored config_goods_first_update differs from that time, then clicks the update row and
 * waits for the completion toast. After that the two times must match. The key
 * config_soup_goods_update3661 tracks a later step for goods 366, category 1, and once it matches,
 * that goods' backgrounds are read from BackgroundDao.
 */
package io.galvafen.telnetia.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.galvafen.library.Config;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.BackgroundDao;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.module.GoodsModule;
import io.galvafen.telnetia.ui.fragment.SettingMainActivity;
import io.galvafen.telnetia.ui.service.Jobs;

/**
 * The goods update of the settings screen refreshes the database from the server: the goods (with
 * the server's update time), then the templates, soups and page backgrounds of every goods.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGoodsHelperTest {

    @Test
    public void goodsUpdateRefreshesGoodsTemplatesSoupsAndBackgrounds() {
        Backend.start();
        Jobs.bundledGoods("366");
        // The one-element array lets the anonymous listener store a value that the test thread
        // reads, and 0 means no answer has arrived yet.
        final long[] serverTime = new long[1];
        GoodsModule.getGoodsFirstPage(RuntimeEnvironment.getApplication(), new StringHttpListener() {
            @Override
            public void onSuccess(String response) {
                serverTime[0] = JsonParser.parseString(response).getAsJsonObject().getAsJsonObject("result").get("update_time").getAsLong();
            }
        });
        Jobs.waitFor("the server's catalogue time", () -> serverTime[0] != 0);
        // Without this difference, the equality checked after the update would not show that the
        // update wrote anything.
        assertTrue(Config.getLong("config_goods_first_update") != serverTime[0]);

        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        settings.findViewById(R.id.rly_check_update).performClick();
        Jobs.waitFor("the goods update", () -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(serverTime[0], Config.getLong("config_goods_first_update"));

        // the photo book's template category 1 brings its soups and page backgrounds
        Jobs.waitFor("the backgrounds of the photo book", () -> Config.getLong("config_soup_goods_update3661") == serverTime[0]);
        // Backgrounds are stored after the completion toast, which is why the wait on the category
        // key comes before this query.
        List<TemplateBg> backgrounds = new BackgroundDao().getByGoodsIdAndCategoryId("366", "1");
        assertFalse(backgrounds.isEmpty());
        for (TemplateBg background : backgrounds) {
            // The URL is passed as the message, so a failure names the row that broke it.
            assertTrue(background.getBgTemplateUrl(), background.getBgTemplateUrl().startsWith("http://img3.photohost.example/catalogue/"));
        }
    }
}
