/*
 * Shows notification messages as rows of title, content and formatted time, drawing the order
 * number inside the content in a highlight color. getView reuses the ViewHolder tagged on a
 * recycled row or makes a new one. initView then looks up the three text views, and setViewData
 * fills them from the MessageBean at that position.
 */
package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.util.DateUtils;
import io.galvafen.telnetia.util.Utils;
import io.galvafen.library.util.StringUtils;

import java.util.List;

public class NotifyMsgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<MessageBean> mMsgBeans;
    private boolean isFirstMsg;

    /**
     * @param context
     * @param mMsgBeans  消息
     * @param isFirstMsg 是否为第一条消息
     */
    public NotifyMsgAdapter(Context context, List<MessageBean> mMsgBeans, boolean isFirstMsg) {
        this.context = context;
        this.mMsgBeans = mMsgBeans;
        this.isFirstMsg = isFirstMsg;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return mMsgBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MessageBean bean = mMsgBeans.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_msg_notify, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // initView runs on every bind, new or recycled, so the three view lookups repeat each time
        // a row is shown.
        initView(convertView, viewHolder);
        setViewData(convertView, viewHolder, bean, position);
        return convertView;
    }

    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.aTvTitle = (TextView) convertView.findViewById(R.id.tv_item_notify_title);
        viewHolder.aTvContent = (TextView) convertView.findViewById(R.id.tv_item_notify_content);
        viewHolder.aTvTime = (TextView) convertView.findViewById(R.id.tv_item_notify_time);
    }

    /**
     * 实现订单号高亮显示
     * @param convertView
     * @param viewHolder
     * @param bean
     * @param position
     */
    private void setViewData(View convertView, ViewHolder viewHolder, MessageBean bean, int position) {
        viewHolder.aTvTitle.setText(bean.getTitle());
        //设置通知订单号高亮显示
        String msgContent = bean.getContent();
        String orderId = bean.getOrderId();
        // A null content or orderId skips the highlighting.
        if (msgContent != null && orderId != null && msgContent.contains(orderId)) {
            // Only the first occurrence of orderId is highlighted. For example, content "Order
            // 12345 shipped" with orderId "12345" gives startIndex 6 and endIndex 11, while an
            // empty orderId matches at index 0 and gives an empty range.
            int startIndex = msgContent.indexOf(orderId);
            int endIndex = startIndex + orderId.length();
            // The character range of the match and the highlight color are passed to
            // Utils.getMarkStr, and its result becomes the content text.
            viewHolder.aTvContent.setText(Utils.getMarkStr(startIndex, endIndex, msgContent, Color.parseColor("#f0807e"))
            );
        } else {
            viewHolder.aTvContent.setText(msgContent);
        }

        // The formatted time comes from DateUtils, which is given the context and the message's
        // update time.
        String time = DateUtils.getConversationListFormatDate(context, bean.getUpdateTime());
        // An empty formatted time clears the text on a recycled row.
        if (!StringUtils.isEmpty(time)) {
            viewHolder.aTvTime.setText(time);
        } else {
            viewHolder.aTvTime.setText("");
        }

    }

    /**
     * Holds the three text views of one row. initView fills the holder on every bind, and
     * setViewData writes into it.
     */
    public class ViewHolder {
        TextView aTvTitle;
        TextView aTvContent;
        TextView aTvTime;
    }
}
