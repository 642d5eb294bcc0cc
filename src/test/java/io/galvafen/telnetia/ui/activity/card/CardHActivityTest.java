/*
 * Tests the horizontal card set for goods 362, opened with 2 photos through openEditor; cardPager
 * waits until the pager has an adapter. The first test slides to card 1, checks the title counter
 * and opens the edit mode through tapCurrentCard. CardHEditModeActivityTest uses that helper too.
 * The second test logs in a new member, leaves the unsaved work through the back-press dialog and
 * checks the database. The third starts the activity with no template helper held and expects it
 * to finish.
 */
package io.galvafen.telnetia.ui.activity.card;

import static io.galvafen.telnetia.ui.activity.address.AddressBook.logInNewMember;
import static io.galvafen.telnetia.ui.activity.common.Editing.cardPager;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.activity.work.MengbanActivity;

/**
 * The horizontal card set (goods 362): slides from card to card, and a tap on a card opens its
 * edit mode on that card.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHActivityTest {

    @Test
    public void slidesToTheNextCardAndOpensItsEditMode() {
        final CardHActivity cards = openEditor(CardHActivity.class, "362", 2);
        final ViewPager pager = cardPager(cards);
        // The guide overlay comes with the first cards shown.
        Intent guide = shadowOf(cards).getNextStartedActivity();
        assertEquals(MengbanActivity.class.getName(), guide.getComponent().getClassName());

        // The adapter has one item per template page, the cover included.
        int count = AppContext.me().getTemplateHelper().getPageCount();
        assertEquals(count, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        settle(1);
        TextView title = (TextView) cards.findViewById(R.id.tv_title);
        // The counter leaves the cover pages out. For example, with 5 pages and a cover page
        // number of 1, item 1 shows " (1/4)". Comparing from " (" onward keeps the work name out
        // of the check.
        assertEquals(" (1/" + (count - AppContext.me().getTemplateHelper().getCoverPageNo()) + ")",
                title.getText().toString().substring(title.getText().toString().indexOf(" (")));

        Intent edit = tapCurrentCard(cards, pager);
        assertEquals(CardHEditModeActivity.class.getName(), edit.getComponent().getClassName());
        CardHEditModeActivity editMode = Robolectric.buildActivity(CardHEditModeActivity.class, edit).setup().get();
        // The edit mode must open its own pager on the card that was tapped.
        assertEquals(1, ((ViewPager) editMode.findViewById(R.id.vp_edit)).getCurrentItem());
    }

    @Test
    public void leavingTheNewWorkAsksToSaveItAndSavesItToMyWorks() throws Exception {
        // A logged-in account is needed, because the saved work is then looked up by that
        // account's id.
        logInNewMember();
        final CardHActivity cards = openEditor(CardHActivity.class, "362", 2);
        final ViewPager pager = cardPager(cards);
        Work work = AppContext.me().getTemplateHelper().getWork();
        // Before the back press the work exists only in memory.
        assertNull(new WorkDao().getWorkByLocalId(work.getLocalId()));

        cards.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否保存作品？", ((TextView) ask.findViewById(R.id.tv_dialog3_message)).getText().toString());
        // The right-hand button of the dialog is the one that saves; the asserts below depend on
        // that.
        ask.findViewById(R.id.btn_dialog3_r).performClick();

        Work saved = new WorkDao().getWorkByLocalId(work.getLocalId());
        assertNotNull(saved);
        // The saved content must equal the in-memory content and parse as a non-empty JSON object.
        assertEquals(work.getContent(), saved.getContent());
        assertTrue(new JSONObject(saved.getContent()).length() > 0);
        String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
        List<String> myWorks = new ArrayList<String>();
        for (Work mine : new WorkDao().getWorkByAccount(accountId, false)) {
            myWorks.add(mine.getLocalId());
        }
        // The new member's list must hold exactly this one work.
        assertEquals(Arrays.asList(work.getLocalId()), myWorks);
        assertTrue(cards.isFinishing());
    }

    @Test
    public void reopenedWithoutItsWorkInMemoryClosesInsteadOfCrashing() {
        // As after the system ended the app's process: no template helper is held.
        assertNull(AppContext.me().getTemplateHelper());
        // Built with no intent, the activity goes through setup and destroy; the test passes only
        // if it marks itself finishing instead of throwing.
        CardHActivity cards = Robolectric.buildActivity(CardHActivity.class).setup().destroy().get();
        assertTrue(cards.isFinishing());
    }

    /** Taps the cards the pager holds until the one that opens its edit mode on the current card. */
    static Intent tapCurrentCard(CardHActivity cards, ViewPager pager) {
        // The pager's children are not in item order, so each child's first view is clicked in
        // turn, and the page number in the intent shows which card it was. Every click must start
        // an intent; each intent that does not match is read off the queue before the next click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
            Intent intent = shadowOf(cards).getNextStartedActivity();
            assertNotNull(intent);
            if (intent.getIntExtra("param_work_page", -1) == pager.getCurrentItem()) {
                return intent;
            }
        }
        // Reached when no child of the pager opened the current item.
        throw new AssertionError("no card opened the current one");
    }
}
