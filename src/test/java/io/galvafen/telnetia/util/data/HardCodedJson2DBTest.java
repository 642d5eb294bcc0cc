/*
 * Verifies the first-start import of bundled data. The application's startup work is allowed to
 * run, and the import counts as finished once the config key hardcode_version_code is no longer 0.
 * The database is then read for goods in a fixed order. Each goods must have one template whose
 * flip effect and orientation match the expected pair and whose first inner page has non-empty
 * JSON content. Soups of type 2 must also be present.
 */
package io.galvafen.telnetia.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.galvafen.library.Config;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.SoupDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HardCodedJson2DBTest {

    @Test
    public void firstStartImportsBundledGoodsTemplatesAndSoups() throws Exception {
        // AppContext.onCreate starts the import (initService after 200 ms, load 1 s later, then a
        // background task); the main looper also has to run for Glide's background image requests.
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Two simulated seconds cover the delayed startup steps, but the background task still
        // needs real time.
        mainLooper.idleFor(2, TimeUnit.SECONDS);
        // Polls for up to 60 s of wall time and idles the main looper on each pass, so callbacks
        // posted by background work run.
        long end = System.currentTimeMillis() + 60000;
        while (Config.getInt("hardcode_version_code") == 0 && System.currentTimeMillis() < end) {
            mainLooper.idle();
            Thread.sleep(50);
        }
        // If the loop ends by timeout the value is still 0 and the test fails here.
        assertEquals(15000, Config.getInt("hardcode_version_code"));

        List<String> goodsIds = new ArrayList<String>();
        for (Goods goods : new GoodsDao().getAll()) {
            goodsIds.add(goods.getGoodsId());
        }
        // The ids are compared element by element, so the order GoodsDao.getAll returns is part of
        // the check.
        assertEquals(Arrays.asList("366", "359", "360", "361", "362", "363"), goodsIds);

        // The flip effect and orientation pick the editor in TemplateUI.displayTemplateContent.
        List<String> editors = new ArrayList<String>();
        for (String goodsId : goodsIds) {
            List<Template> templates = new TemplateDao().getItemsByGoodsId(goodsId);
            assertEquals(1, templates.size());
            Template template = templates.get(0);
            editors.add(template.getTemplateInfo().getFlipEffect() + " " + template.getTemplateInfo().getOrientation());
            // The inpage content is a JSON array string, and an empty array would mean the
            // template was imported without pages.
            assertFalse(new JSONArray(template.getContent().getInpage().get(0).getInpageContent()).length() == 0);
        }
        assertEquals(Arrays.asList("turn_around horizontal", "up_down horizontal", "up_down vertical",
                "sideslip vertical", "sideslip horizontal", "sideslip horizontal"), editors);
        assertFalse(new SoupDao().getListByType("2").isEmpty());
    }
}
