/*
 * Opens the vertical card set for goods 361 with 2 photos and reads the MengbanActivity intent it
 * starts at once. It then slides to card 1 and checks the title against the work's name and the
 * page count. Each card the pager holds is clicked until one starts CardVEditModeActivity on page
 * 1. That intent is used to check that the edit mode opens its own pager on the same card.
 */
package io.galvafen.telnetia.ui.activity.card;

import static io.galvafen.telnetia.ui.activity.common.Editing.cardPager;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.work.MengbanActivity;

/**
 * The vertical card set (goods 361): slides from card to card under the work's name, and a tap on a
 * card opens its edit mode on that card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardVActivityTest {

    @Test
    public void slidesToTheNextCardAndOpensItsEditMode() {
        final CardVActivity cards = openEditor(CardVActivity.class, "361", 2);
        final ViewPager pager = cardPager(cards);
        assertEquals(MengbanActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());

        int count = AppContext.me().getTemplateHelper().getPageCount();
        String name = (String) AppContext.me().getTemplateHelper().getWork().getWorkInfo().get("works_name");
        pager.setCurrentItem(1);
        settle(1);
        // Here the counter is one-based and counts every page. For example, with 5 pages item 1
        // shows "name (2/5)", whereas the horizontal set leaves the cover out.
        assertEquals(name + " (2/" + count + ")", ((TextView) cards.findViewById(R.id.tv_title)).getText().toString());

        Intent edit = null;
        // The loop stops at the first click whose intent names page 1; each click's intent is read
        // off the queue before the next click.
        for (int i = 0; i < pager.getChildCount() && edit == null; i++) {
            ((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
            Intent intent = shadowOf(cards).getNextStartedActivity();
            if (intent.getIntExtra("param_work_page", -1) == 1) {
                edit = intent;
            }
        }
        // Null here means no card the pager held opened page 1.
        assertNotNull(edit);
        assertEquals(CardVEditModeActivity.class.getName(), edit.getComponent().getClassName());
        CardVEditModeActivity editMode = Robolectric.buildActivity(CardVEditModeActivity.class, edit).setup().get();
        assertEquals(1, ((ViewPager) editMode.findViewById(R.id.vp_edit)).getCurrentItem());
    }
}
