/*
 * Drives one text edit on a horizontal card from the page to storage. It opens goods 362's card
 * screen, starts the edit-mode screen for page 1 as a tap would, and waits until that page shows
 * its text box. Tapping the box opens TextEditActivity, whose input limits the text's length.
 * Confirming updates the box, and saving is checked by reading the text back from the stored work.
 * Every step finds the page view through the template helper that AppContext holds, so the steps
 * only work in this order.
 */
package io.galvafen.telnetia.ui.activity.common;

import static io.galvafen.telnetia.ui.activity.common.Editing.element;
import static io.galvafen.telnetia.ui.activity.common.Editing.find;
import static io.galvafen.telnetia.ui.activity.common.Editing.cardPager;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.activity.card.CardHActivity;
import io.galvafen.telnetia.ui.activity.card.CardHEditModeActivity;
import io.galvafen.telnetia.ui.widget.element.ETextView;

/**
 * Editing the text box of a page (a horizontal card, goods 362): the confirmed text, cut to the
 * box's length, shows on the page and is kept in the work.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {

    @Test
    public void confirmedTextShowsOnThePageAndIsKeptInTheWork() throws Exception {
        // The card screen returned here is the context that the edit-mode intent below is built
        // from.
        final CardHActivity cards = openEditor(CardHActivity.class, "362", 2);
        final ViewPager pager = cardPager(cards);
        // What a tap on the first inner card starts.
        Intent page = new Intent(cards, CardHEditModeActivity.class).putExtra("param_work_page", 1);
        // Page 1 is the first inner card, so the same position is used below to look up its view.
        CardHEditModeActivity editMode = Robolectric.buildActivity(CardHEditModeActivity.class, page).setup().get();
        settle(1);
        // Only what the tap starts counts, not the guide the cards started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The page's text box is not there as soon as setup returns, so this polls until position
        // 1 holds an ETextView.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(AppContext.me().getTemplateHelper().getPageViewByPosition(1), ETextView.class) != null;
            }
        });
        // The lookup is repeated because the poll only reports that the box exists and does not
        // return it.
        ETextView box = find(AppContext.me().getTemplateHelper().getPageViewByPosition(1), ETextView.class);
        // Before any edit the box shows the template's own text.
        assertEquals("新年快乐", box.getText().toString());

        box.performClick();
        // Because the earlier starts were cleared, the next recorded start is the one caused by
        // the tap.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TextEditActivity.class.getName(), intent.getComponent().getClassName());
        // The editor is built from the recorded intent, so it receives the same extras the tap put
        // in.
        TextEditActivity edit = Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
        EditText input = (EditText) edit.findViewById(R.id.et_text_input);
        // The input starts filled with the box's current text.
        assertEquals("新年快乐", input.getText().toString());
        // Four characters at most; a Latin letter weighs half a Chinese one.
        input.setText("生日快乐A");
        // At one unit per Chinese character and half a unit per Latin letter, four characters plus
        // 'A' come to 4.5 units, which is over the limit of 4, so the trailing letter is cut.
        assertEquals("生日快乐", input.getText().toString());
        input.setText("新年好AB");
        // Three characters plus two letters come to 3 + 0.5 + 0.5 = 4 units, exactly the limit, so
        // all the text is kept.
        assertEquals("新年好AB", input.getText().toString());
        edit.findViewById(R.id.action_sure).performClick();
        assertTrue(edit.isFinishing());
        // Once confirmed, the box on the page shows the new text without another lookup.
        assertEquals("新年好AB", box.getText().toString());

        // Saving on the edit-mode screen is what writes the work, so the check of stored content
        // comes after it.
        editMode.findViewById(R.id.tv_save).performClick();
        Work work = AppContext.me().getTemplateHelper().getWork();
        // The work is read back from the database by its local id, and its content is searched for
        // the entry that has the box's element id.
        JSONObject kept = element(new WorkDao().getWorkByLocalId(work.getLocalId()).getContent(), box.getEText().getId());
        assertEquals("新年好AB", kept.getString("text"));
    }
}
