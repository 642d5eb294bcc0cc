/*
 * Base for the main-screen tab fragments: once the activity is created, it puts a drawer-arrow
 * icon on iv_arrow and makes action_menu open the activity's SlidingPaneLayout. Subclass layouts
 * need both view ids, and the host activity must contain drawer_layout.
 */
package io.galvafen.telnetia.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ImageView;

import io.galvafen.telnetia.R;
import io.galvafen.library.core.drawable.DrawerArrowDrawable;
import io.galvafen.library.ui.extend.BaseFragment;

public abstract class MainFragment extends BaseFragment {

    private View action_menu;
    private ImageView iv_arrow;
    private DrawerArrowDrawable drawerArrow;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        action_menu = getView().findViewById(R.id.action_menu);
        iv_arrow = (ImageView) getView().findViewById(R.id.iv_arrow);
        // isLayoutRtl is forced to false, so the arrow always draws as left-to-right.
        drawerArrow = new DrawerArrowDrawable(getAppContext()) {
            @Override
            public boolean isLayoutRtl() {
                return false;
            }
        };
        iv_arrow.setImageDrawable(drawerArrow);
        action_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingPaneLayout) getActivity().findViewById(R.id.drawer_layout)).openPane();
            }
        });
    }
}
