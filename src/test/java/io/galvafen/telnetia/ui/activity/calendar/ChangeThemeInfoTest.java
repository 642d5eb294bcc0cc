/*
 * Opens the horizontal calendar for goods 359 and starts from its cover. It then goes through
 * ChangeWorkInfoActivity to set a new first month. The form is built from the intent the editor
 * started, so it edits the work the template helper holds. The test checks the value kept in that
 * work, waits for the pages to be rebuilt, and flips once to see that June 2027 is now the first
 * month.
 */
package io.galvafen.telnetia.ui.activity.calendar;

import static io.galvafen.telnetia.ui.activity.common.Editing.drag;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.activity.goods.ChangeWorkInfoActivity;
import io.galvafen.telnetia.ui.widget.option.DateView;

/**
 * Changing the theme info of a calendar: a new first month shows on the month pages and is kept in
 * the work.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeThemeInfoTest {

    @Test
    public void newStartMonthShowsOnTheMonthPages() {
        CalendarHCurlActivity calendar = openEditor(CalendarHCurlActivity.class, "359", 12);
        TextView title = CalendarHCurlActivityTest.titleAtCover(calendar);
        calendar.findViewById(R.id.action_modify_theme).performClick();
        Intent change = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ChangeWorkInfoActivity.class.getName(), change.getComponent().getClassName());
        ChangeWorkInfoActivity form = Robolectric.buildActivity(ChangeWorkInfoActivity.class, change).setup().get();
        // Gives the form looper time to add its option rows before they are searched.
        settle(1);
        DateView month = null;
        ViewGroup options = (ViewGroup) form.findViewById(R.id.lly_option_group);
        // The loop keeps the last DateView among the option rows; assertNotNull fails when there
        // is none.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof DateView) {
                month = (DateView) options.getChildAt(i);
            }
        }
        assertNotNull(month);
        // What the month picker reports when June 2027 is picked.
        month.onDateSet(null, 2027, 5, 1);
        form.findViewById(R.id.btn_confirm).performClick();
        assertEquals("2027-6-01", AppContext.me().getTemplateHelper().getWork().getWorkInfo().get("hitachi_start_date"));

        // The pages are rebuilt after max(6 s, page count x PAGE_VIEW_DELAYER).
        settle(15);
        // The list is looked up again after the rebuild, and titleAtCover waits until the cover
        // shows once more before the flip.
        final View pages = calendar.findViewById(R.id.foldable_list);
        CalendarHCurlActivityTest.titleAtCover(calendar);
        drag(pages, 0, -pages.getHeight() / 3f);
        settle(2);
        assertEquals("2027年6月", title.getText().toString());
    }
}
