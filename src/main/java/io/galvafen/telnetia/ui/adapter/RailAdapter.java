/*
 * Shows a strip of cover thumbnails and marks one of them as chosen. A tap records the tapped
 * position and posts a ChangeCoverTypeEvent carrying that cover on the shared bus. It then redraws
 * the list, so updateView paints the pink oval on the chosen row and the black oval on every other
 * row.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.event.ChangeCoverTypeEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class RailAdapter extends ListAdapter<Cover> {

    private Logger logger = LoggerFactory.getLogger(RailAdapter.class);
    //选中后的position
    private int mSelected = -1;
    public RailAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder createView(Context context, int position, Cover data) {
        return new DataHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_rail, null));
    }

    @Override
    public void updateView(ViewHolder viewHolder, int position, Cover data) {
        DataHolder holder = (DataHolder) viewHolder;
        // Loads the cover image from the cover's script setting, with the default picture as
        // placeholder.
        PhotoLoader.display(data.getScriptSetting(), R.drawable.ic_default_pic, holder.iv_rail);
        // mSelected starts at -1, which matches no position, so no row is marked until the first
        // tap.
        if (position == mSelected) {
            holder.view_shape.setBackgroundResource(R.drawable.shape_oval_pink);
        } else {
            holder.view_shape.setBackgroundResource(R.drawable.shape_oval_black);
        }

    }

    class DataHolder extends ViewHolder implements View.OnClickListener{
        View rly_rail;
        ImageView iv_rail;//封面
        View view_shape;//选中的图标

        public DataHolder(View parent) {
            super(parent);
            iv_rail = (ImageView) findViewById(R.id.iv_rail);
            rly_rail = findViewById(R.id.rly_rail);
            view_shape = findViewById(R.id.view_shape);
            //增加点击事件
            rly_rail.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The selection is stored before notifyDataSetChanged so that the redraw marks the new
            // row.
            mSelected = getPosition();
            //点击事件时候发送通知
            Cover cover = (Cover) getItem();
            BusProvider.getInstance().post(new ChangeCoverTypeEvent(cover));
            // Redraws every row, which moves the pink oval from the previous selection to the
            // tapped one.
            notifyDataSetChanged();
        }
    }
}
