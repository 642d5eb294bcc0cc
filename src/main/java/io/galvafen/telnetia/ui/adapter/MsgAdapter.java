package io.galvafen.telnetia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.MessageBean;
import io.galvafen.telnetia.util.DateUtils;
import io.galvafen.library.util.StringUtils;

import java.util.List;

/**
 * Message list whose title and icon depend on msgType: 1 uses the offer label and 0 the notice
 * label.
 */
public class MsgAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<MessageBean> mMsgBeans;
    private boolean isFirstMsg;

    /**
     * @param context
     * @param mMsgBeans  消息
     * @param isFirstMsg 是否为第一条消息
     */
    public MsgAdapter(Context context, List<MessageBean> mMsgBeans, boolean isFirstMsg) {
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
            convertView = layoutInflater.inflate(R.layout.item_msg, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for recycled views too, so the holder's views are looked up again on every getView.
        initView(convertView, viewHolder);
        setViewData(convertView, viewHolder, bean, position);
        return convertView;
    }

    private void initView(View convertView, ViewHolder viewHolder) {
        viewHolder.aIvIcon = (ImageView) convertView.findViewById(R.id.iv_item_msg_icon);
        viewHolder.aIvReadPoint = (ImageView) convertView.findViewById(R.id.iv_item_msg_red);
        viewHolder.aTvTitle = (TextView) convertView.findViewById(R.id.tv_item_msg_title);
        viewHolder.aTvContent = (TextView) convertView.findViewById(R.id.tv_item_msg_content);
        viewHolder.aTvTime = (TextView) convertView.findViewById(R.id.tv_item_msg_time);
        viewHolder.aLlyBg = (LinearLayout) convertView.findViewById(R.id.lly_item_msg_bg);
    }

    private void setViewData(View convertView, ViewHolder viewHolder, MessageBean bean, int position) {
        // Any msgType other than 0 or 1 returns here, so a recycled row keeps the previous
        // message's text, icon and time.
        if (bean.getMsgType() == 1) {
            viewHolder.aTvTitle.setText("优惠消息");
            viewHolder.aIvIcon.setImageResource(R.mipmap.icon_msg_fav);
        } else if (bean.getMsgType() == 0) {
            viewHolder.aTvTitle.setText("通知");
            viewHolder.aIvIcon.setImageResource(R.mipmap.icon_msg_notify);
        } else {
            return;
        }
        // When isFirstMsg is true, the type label stays as the title and the message title goes
        // into the content line.
        if (!isFirstMsg) {//如果是第二条则不需要显示标题：通知,只显示内容
            viewHolder.aTvTitle.setText(bean.getTitle());
            viewHolder.aTvContent.setText(bean.getContent());
        }else{
            viewHolder.aTvContent.setText(bean.getTitle());
        }

        // The red dot is shown only while getIsRead() is 0.
        viewHolder.aIvReadPoint.setVisibility(bean.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        String time = DateUtils.getConversationListFormatDate(context, bean.getUpdateTime());
        // An empty formatted time leaves the old text in place on a recycled row.
        if (!StringUtils.isEmpty(time)) {
            viewHolder.aTvTime.setText(time);
        }

    }

    public class ViewHolder {
        ImageView aIvIcon;
        ImageView aIvReadPoint;
        TextView aTvTitle;
        TextView aTvContent;
        TextView aTvTime;
        LinearLayout aLlyBg;
    }
}
