package io.galvafen.telnetia.ui.activity.card;

import static io.galvafen.telnetia.ui.activity.common.Editing.drag;
import static io.galvafen.telnetia.ui.activity.common.Editing.element;
import static io.galvafen.telnetia.ui.activity.common.Editing.find;
import static io.galvafen.telnetia.ui.activity.common.Editing.cardPager;
import static io.galvafen.telnetia.ui.activity.common.Editing.openEditor;
import static io.galvafen.telnetia.ui.activity.common.Editing.settle;
import static io.galvafen.telnetia.ui.activity.common.Editing.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsoluteLayout;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.ui.widget.element.EPhotoView;

/**
 * A vertical card's edit mode (goods 361): the cover photo dragged inside its frame shows moved,
 * never past its own edge, and the offset is kept in the work.
 */
@RunWith(RobolectricTestRunner.class)
public class CardVEditModeActivityTest {

    @Test
    public void draggedPhotoShowsItsOffsetAndKeepsItInTheWork() throws Exception {
        final CardVActivity cards = openEditor(CardVActivity.class, "361", 2);
        final ViewPager pager = cardPager(cards);
        // What a tap on the cover card starts.
        Intent edit = new Intent(cards, CardVEditModeActivity.class).putExtra("param_work_page", 0);
        CardVEditModeActivity editMode = Robolectric.buildActivity(CardVEditModeActivity.class, edit).setup().get();
        final EPhotoView photoView = find(AppContext.me().getTemplateHelper().getPageViewByPosition(0), EPhotoView.class);
        // The picture fills the tall frame's height and is wider than the frame: it moves sideways.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photoView.getImageHeight() == photoView.getLayoutHeight()
                        && photoView.getImageWidth() > photoView.getLayoutWidth();
            }
        });
        settle(1);
        float scale = AppContext.me().getTemplateHelper().getPageInfoByPosition(0).getScale();

        drag(photoView, -60, 40);
        settle(1);
        assertEquals(-60, shownX(photoView));
        assertEquals(-60 / scale, photoView.getPhoto().getCutx(), 0.01f);
        assertEquals(0f, photoView.getPhoto().getCuty(), 0f);

        // Dragged far, it stops where its right edge meets the frame's.
        drag(photoView, -5000, 0);
        settle(1);
        int edge = photoView.getLayoutWidth() - photoView.getImageWidth();
        assertEquals(edge, shownX(photoView));

        editMode.findViewById(R.id.tv_save).performClick();
        Work work = AppContext.me().getTemplateHelper().getWork();
        JSONObject kept = element(new WorkDao().getWorkByLocalId(work.getLocalId()).getContent(), photoView.getPhoto().getId());
        assertEquals(edge / scale, kept.getDouble("cutx"), 0.01);
        assertEquals(0, kept.getDouble("cuty"), 0);
    }

    /** Where the picture sits in its frame. */
    private static int shownX(EPhotoView photoView) {
        return ((AbsoluteLayout.LayoutParams) photoView.getChildAt(0).getLayoutParams()).x;
    }
}
