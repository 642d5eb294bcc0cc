/*
 * Starts the main screen, then opens YouZanActivity on a goods page. It follows the share button
 * through the share dialog to the chooser that the Weibo option launches, and checks that the text
 * sent contains the page's URL.
 */
package io.telnetia.jianyin.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.telnetia.jianyin.R;
import io.telnetia.jianyin.Screens;

/**
 * A goods page of the shop: shared to Weibo from its share dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class YouZanActivityTest {

    @Test
    public void goodsPageSharesToWeibo() throws Exception {
        Screens.startMain();
        String page = "https://h5.youzan.com/v2/goods/3nx8ab";
        YouZanActivity shop = Screens.open(new Intent(RuntimeEnvironment.getApplication(), YouZanActivity.class).putExtra("url", page));
        // Earlier launches are dropped, so nextStarted returns the chooser.
        Screens.forgetStarted(shop);

        shop.findViewById(R.id.action_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_share_weibo).performClick();
        Intent chooser = Screens.nextStarted(shop);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only containment is checked, so other text may surround the URL.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(page));
    }
}
