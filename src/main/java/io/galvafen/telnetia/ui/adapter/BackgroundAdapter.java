/*
 * Shows page background thumbnails in a caller-chosen item layout and keeps one selected position.
 * The constructor installs a click listener on the given AdapterView. A click stores the position,
 * posts a ChangePageBgEvent for PageType.IN with the item's background and air URLs, and calls
 * notifyDataSetChanged. updateView then repaints every ring: pink for the selected item and black
 * for the rest.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.TemplateBg;
import io.galvafen.telnetia.event.ChangePageBgEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;

public class BackgroundAdapter extends ListAdapter<TemplateBg> {
    /**
     * -1 matches no position, so all rings start black until the first click.
     */
    private int mSelected = -1;
    private int mLayoutRes;

    /**
     * The layout must hold view_shape, iv_rail and rly_rail. listView should be the view this
     * adapter backs, since clicked positions are resolved with this adapter's getItem. Any item
     * click listener already on listView is replaced.
     */
    public BackgroundAdapter(Context mContext, AdapterView listView, int layout) {
        super(mContext);
        mLayoutRes = layout;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected = position;
                TemplateBg bg = getItem(position);
                BusProvider.getInstance().post(new ChangePageBgEvent(PageType.IN, bg.getBgTemplateUrl(), bg.getBgTemplateAirUrl()));
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder createView(Context context, int position, TemplateBg item) {
        return new DataHolder(LayoutInflater.from(getContext()).inflate(mLayoutRes, null));
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, TemplateBg item) {
        DataHolder dataHolder = (DataHolder) viewHolder;
        PhotoLoader.display(item.getBgTemplateSmallUrl(), R.color.white, dataHolder.iv_rail);
        if (position == mSelected) {
            dataHolder.view_shape.setBackgroundResource(R.drawable.shape_oval_pink);
        } else {
            dataHolder.view_shape.setBackgroundResource(R.drawable.shape_oval_black);
        }
    }

    class DataHolder extends ViewHolder {
        View view_shape;
        ImageView iv_rail;
        View rly_rail;

        public DataHolder(View parent) {
            super(parent);
            view_shape = findViewById(R.id.view_shape);
            iv_rail = (ImageView) findViewById(R.id.iv_rail);
            rly_rail = findViewById(R.id.rly_rail);
        }
    }
}
