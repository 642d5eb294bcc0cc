package io.galvafen.telnetia.event;

import android.view.View;

/**
 * Answer to ReCoverExpEvent: carries the cover page view to preview.
 */
public class CoverExpEvent {

    private View view;

    public CoverExpEvent(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
