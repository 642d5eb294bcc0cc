package io.galvafen.telnetia.ui.activity.calendar;

import static io.galvafen.telnetia.ui.activity.common.Editing.drag;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static io.galvafen.telnetia.ui.activity.common.Editing.texts;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;

/**
 * The horizontal desk calendar editor (goods 359, starting from the theme form's default month,
 * January 2027): its cover, then month pages with their lunar dates, flipped up.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarHCurlActivityTest {

    @Test
    public void flipsFromTheCoverToMonthPagesWithLunarDates() {
        CalendarHCurlActivity calendar = openEditor(CalendarHCurlActivity.class, "359", 12);
        TextView title = titleAtCover(calendar);
        View pages = calendar.findViewById(R.id.foldable_list);
        drag(pages, 0, -pages.getHeight() / 3f);
        settle(2);
        assertEquals("2027年1月", title.getText().toString());
        drag(pages, 0, -pages.getHeight() / 3f);
        settle(2);
        assertEquals("2027年2月", title.getText().toString());

        // February 2027: the Spring Festival falls on the 6th, so the 7th is the second day of the
        // first lunar month and the 15th the tenth.
        final View february = AppContext.me().getTemplateHelper().getPageViewByPosition(2);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return monthGrid(february) != null && monthGrid(february).getAdapter() != null;
            }
        });
        GridView grid = monthGrid(february);
        List<String> days = new ArrayList<String>();
        List<String> lunar = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            days.addAll(texts(cell, R.id.tv_day));
            lunar.addAll(texts(cell, R.id.tv_chinese));
        }
        assertEquals("初二", lunar.get(days.indexOf("07")));
        assertEquals("初十", lunar.get(days.indexOf("15")));
    }

    @Test
    public void reopenedWithoutItsWorkInMemoryClosesInsteadOfCrashing() {
        // As after the system ended the app's process: no template helper is held.
        assertNull(AppContext.me().getTemplateHelper());
        CalendarHCurlActivity calendar = Robolectric.buildActivity(CalendarHCurlActivity.class).setup().destroy().get();
        assertTrue(calendar.isFinishing());
    }

    /** The editor's title, once it shows the cover. */
    static TextView titleAtCover(Activity calendar) {
        final TextView title = (TextView) calendar.findViewById(R.id.tv_title);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return title.getText().toString().endsWith(" 封面");
            }
        });
        return title;
    }

    /** The day grid of the page's calendar element. */
    static GridView monthGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = monthGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
