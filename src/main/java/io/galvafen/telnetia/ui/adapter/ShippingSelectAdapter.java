/*
 * Fills a list of delivery options from Delivery items through the library ListAdapter. That
 * adapter asks createView for a new holder and updateView to bind an item to it. Each row shows
 * the option's name and its detail text rendered from HTML markup.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Delivery;
import io.galvafen.library.ui.adapter.ListAdapter;
import io.galvafen.library.ui.adapter.ViewHolder;

public class ShippingSelectAdapter extends ListAdapter<Delivery> {

    public ShippingSelectAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public ViewHolder createView(Context context, int i, Delivery item) {


        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_shipping_info, null);

        return new DataHolder(view);
    }

    @Override
    public void updateView(ViewHolder holder, int p, Delivery item) {
        DataHolder dataHolder = (DataHolder) holder;
        dataHolder.tv_name.setText(item.getDtName());
        dataHolder.tv_detail.setText(Html.fromHtml(item.getDetail()));
    }

    class DataHolder extends ViewHolder {
        /**
         * These initializers run after super(parent) returns, so the lookups act on the holder
         * already built around the inflated row.
         */
        TextView tv_name = (TextView) findViewById(R.id.tv_name);
        TextView tv_detail = (TextView) findViewById(R.id.tv_detail);

        public DataHolder(View parent) {
            super(parent);
        }
    }


}
