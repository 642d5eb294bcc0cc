/*
 * Opens card 1 of the horizontal set for goods 362 in its edit mode and finds the first EPhotoView
 * in the template helper's page view for that position. The helper option taps the photo and
 * clicks an entry of the popup the tap shows. A rotate is checked on the view and in the photo's
 * JSON. A replace is answered by posting the SelectedPhotoEvent the picker would post. Saving must
 * then write the new photo's id to the work in the database.
 */
package io.galvafen.telnetia.ui.activity.card;

import static io.galvafen.telnetia.ui.activity.common.Editing.find;
import static io.galvafen.telnetia.ui.activity.common.Editing.cardPager;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.photo;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.galvafen.library.core.event.BusProvider;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.ui.activity.goods.SelectPhotoActivity1;
import io.galvafen.telnetia.ui.widget.element.EPhotoView;

/**
 * A card's edit mode: rotating and replacing its photo show on the card and are kept in the work.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHEditModeActivityTest {

    @Test
    public void rotatedAndReplacedPhotoIsShownAndKeptInTheWork() throws Exception {
        final CardHActivity cards = openEditor(CardHActivity.class, "362", 2);
        final ViewPager pager = cardPager(cards);
        pager.setCurrentItem(1);
        settle(1);
        Intent edit = CardHActivityTest.tapCurrentCard(cards, pager);
        CardHEditModeActivity editMode = Robolectric.buildActivity(CardHEditModeActivity.class, edit).setup().get();
        // Gives the edit mode looper time to lay out its pages before the photo view is looked up.
        settle(2);
        final EPhotoView photoView = find(AppContext.me().getTemplateHelper().getPageViewByPosition(1), EPhotoView.class);
        assertNotNull("the card has a photo", photoView);
        assertTrue(photoView.isShown());

        option(photoView, R.id.action_rotate);
        settle(1);
        // One rotate step turns the photo by 90 degrees, in both the view's value and its JSON.
        assertEquals(90f, photoView.getPhoto().getRotation(), 0f);
        assertEquals(90, photoView.getPhoto().getJson().getInt("rotation"));

        option(photoView, R.id.action_replace);
        // The picking intent is read from the application's shadow rather than the edit mode's.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SelectPhotoActivity1.class.getName(), pick.getComponent().getClassName());
        Work work = AppContext.me().getTemplateHelper().getWork();
        // Index 7 gives a 680 by 300 picture, since 400 + 40 × 7 = 680, unlike the 400 and 440
        // wide photos of the work.
        UserPhoto newPhoto = photo(AppContext.me().getTemplateHelper().getGoods(), work, 7);
        // What the picking screen posts for a single picked photo.
        BusProvider.getInstance().post(new SelectedPhotoEvent(pick.getStringExtra("param_pic_uuid"), newPhoto));
        settle(1);
        // The element now points at the new photo by id, and the rotation starts again at 0.
        assertEquals("imageid://" + newPhoto.getId(), photoView.getPhoto().getUrl());
        assertEquals(0f, photoView.getPhoto().getRotation(), 0f);

        editMode.findViewById(R.id.tv_save).performClick();
        String kept = new WorkDao().getWorkByLocalId(work.getLocalId()).getContent();
        // The saved content is passed as the message, so a failure shows what was kept.
        assertTrue(kept, kept.contains(newPhoto.getId()));
    }

    /** Taps the photo and picks an entry of the option popup that the tap shows. */
    private static void option(View photoView, int id) {
        // A tap at (20, 20) in the photo's own coordinates, with the up event 50 ms after the down
        // event.
        long t = SystemClock.uptimeMillis();
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        settle(1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup must be showing before its entry is clicked; otherwise the click would not
        // show that the tap opened it.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }
}
