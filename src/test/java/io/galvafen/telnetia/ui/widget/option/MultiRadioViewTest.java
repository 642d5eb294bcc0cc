/*
 * Drives a MultiRadioView through its pick dialog. Clicking the content text opens an AlertDialog
 * whose list rows are clicked. Confirming with the positive button writes the chosen options back
 * into the content text, which is read only after the main looper has idled.
 */
package io.galvafen.telnetia.ui.widget.option;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.galvafen.telnetia.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MultiRadioViewTest {

    @Test
    public void confirmedPickShowsTheCheckedOptions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiRadioView view = new MultiRadioView(activity);
        activity.setContentView(view);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        content.performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.list_view);
        // Rows 1 and 3 are zero-based positions, and the expected text "[2, 4]" shows that the
        // view reports them one-based. Each row is built fresh from the adapter and its item
        // layout is clicked, which toggles that option without the list being laid out.
        options.getAdapter().getView(1, null, options).findViewById(R.id.rly_item).performClick();
        options.getAdapter().getView(3, null, options).findViewById(R.id.rly_item).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the positive button, so the text is not read before it
        // changes.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[2, 4]", content.getText().toString());
    }
}
