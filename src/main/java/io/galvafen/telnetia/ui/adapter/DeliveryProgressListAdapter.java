/*
 * Shows a list of delivery-status entries as a vertical timeline. getView builds or reuses a row,
 * and the DataHolder stored in the row's tag fills the status text and time from the shared list
 * at the given position. The first row is inflated from one layout and every later row from a grey
 * layout, chosen by getItemViewType. The list given to the constructor is held by reference, so
 * getCount and setData read whatever it holds when a row is bound.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.ConsigneeStatus;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class DeliveryProgressListAdapter extends BaseAdapter {
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private Activity mContext;
    private LayoutInflater inflater;
    private List<ConsigneeStatus> consigneeStatuses;//物流状态
    /**
     * Applied to every newly inflated row so that the row spans the parent's width and takes its
     * own height.
     */
    private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    private static final int TYPE_FIRST_ITEM = 0;
    private static final int TYPE_ORDER_ITEM = 2;

    public DeliveryProgressListAdapter(Activity mContext, final List<ConsigneeStatus> consigneeStatusList) {
        super();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.consigneeStatuses = consigneeStatusList;
    }

    @Override
    public int getCount() {
        // One row per status entry. With an empty list no rows are built, so setData is never
        // called.
        return consigneeStatuses.size();
    }

    @Override
    public Object getItem(int position) {
        return consigneeStatuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position decides the type: row 0 gets TYPE_FIRST_ITEM (0) and every other row
        // gets TYPE_ORDER_ITEM (2). With 3 entries, rows 1 and 2 share the grey layout.
        return position == 0 ? TYPE_FIRST_ITEM : TYPE_ORDER_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each value returned by getItemViewType to be below this count; both 0
        // and 2 are below 5.
        return 5;
    }

    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        DataHolder dataHolder;
        // A reused view keeps its holder in the tag, so its child views are not looked up again.
        // ListView hands back only views recycled from the same view type, so the layout already
        // matches.
        if (view != null && view.getTag() != null) {
            dataHolder = (DataHolder) view.getTag();
        } else {
            switch (type) {
                case TYPE_FIRST_ITEM:
                    view = inflater.inflate(R.layout.item_delivery_progress, parent, false);
                    dataHolder = new DataHolder(view);
                    break;
                default:
                    view = inflater.inflate(R.layout.item_delivery_progress_grey, parent, false);
                    dataHolder = new DataHolder(view);
                    break;
            }
            view.setLayoutParams(layoutParams);
            view.setTag(dataHolder);
        }
        // Binding runs for new and reused rows alike, so a recycled view never keeps the text or
        // line state of the row it showed before.
        dataHolder.setData(position);
        return view;
    }

    private interface ViewHolder {
        void initView(View view);

        void setData(int position);
    }

    private class DataHolder implements ViewHolder {

        private TextView tv_delivery_status;
        private TextView tv_delivery_time;
        private View view_line_vertical;
        int position;

        public DataHolder(View view) {
            initView(view);
        }

        @Override
        public void initView(View view) {
            tv_delivery_status = (TextView) view.findViewById(R.id.tv_delivery_status);
            tv_delivery_time = (TextView) view.findViewById(R.id.tv_delivery_time);
            view_line_vertical = view.findViewById(R.id.view_line_vertical);

        }

        @Override
        public void setData(int position) {
            // getCount here is the outer adapter's count. With 3 entries only position 2 hides the
            // line, and every other row shows it again in case the view was recycled from the last
            // row.
            this.position = position;
            // the last item has no connecting line below it
            if (position == getCount() - 1) {
                view_line_vertical.setVisibility(View.GONE);
            } else {
                view_line_vertical.setVisibility(View.VISIBLE);
            }
            tv_delivery_status.setText(consigneeStatuses.get(position).getContext());
            tv_delivery_time.setText(consigneeStatuses.get(position).getConsigneeTime());

        }

        public int getPosition() {
            return position;
        }
    }
}
