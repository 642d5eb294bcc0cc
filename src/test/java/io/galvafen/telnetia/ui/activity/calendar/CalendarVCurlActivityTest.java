/*
 * Drives the vertical calendar editor for goods 360 under Robolectric: openEditor builds a work
 * with 12 photos and starts the editor, titleAtCover waits for the cover title, and drag with
 * settle flips pages upward. After each step the test reads the activity shadow's queue of started
 * intents. Each read takes one intent off that queue, so every assertion sees only what the last
 * step started. The test checks that MengbanActivity starts on the first flip only and that a tap
 * on the shown page starts CardVEditModeActivity.
 */
package io.galvafen.telnetia.ui.activity.calendar;

import static io.galvafen.telnetia.ui.activity.common.Editing.drag;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.card.CardVEditModeActivity;
import io.galvafen.telnetia.ui.activity.work.MengbanActivity;

/**
 * The vertical wall calendar editor (goods 360): flipping from the cover to the first month shows the
 * one-time guide, and a tap on the month opens its edit mode on that month.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarVCurlActivityTest {

    @Test
    public void firstMonthShowsTheGuideOnceAndOpensItsEditMode() {
        CalendarVCurlActivity calendar = openEditor(CalendarVCurlActivity.class, "360", 12);
        TextView title = CalendarHCurlActivityTest.titleAtCover(calendar);
        // The queue must be empty at the cover, so the MengbanActivity intent read below can only
        // come from the first flip.
        assertNull(shadowOf(calendar).getNextStartedActivity());
        ViewGroup pages = (ViewGroup) calendar.findViewById(R.id.foldable_list);
        // A drag of a third of the list's height upward, made in ten steps from its middle, turns
        // one page; settle(2) gives the flip's delayed posts looper time before the title is read.
        drag(pages, 0, -pages.getHeight() / 3f);
        settle(2);
        assertEquals("2027年1月", title.getText().toString());
        assertEquals(MengbanActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
        drag(pages, 0, -pages.getHeight() / 3f);
        settle(2);
        assertEquals("2027年2月", title.getText().toString());
        // The second flip starts nothing, so across these two flips MengbanActivity is started
        // once.
        assertNull(shadowOf(calendar).getNextStartedActivity());

        // The list holds several page views; the loop clicks the first iv_page that is shown and
        // stops there.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i).findViewById(R.id.iv_page);
            if (page != null && page.isShown()) {
                page.performClick();
                break;
            }
        }
        Intent edit = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CardVEditModeActivity.class.getName(), edit.getComponent().getClassName());
        // Positions count the cover as 0, so January is 1 and February, the shown month, is 2.
        assertEquals(2, edit.getIntExtra("param_work_page", -1));
        // Building the edit mode from the started intent shows that it sets up on that page
        // without throwing.
        Robolectric.buildActivity(CardVEditModeActivity.class, edit).setup();
    }
}
