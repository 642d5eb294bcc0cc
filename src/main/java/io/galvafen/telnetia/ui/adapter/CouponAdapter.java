/*
 * Shows a list of coupons as item_coupon rows. Each row holds the coupon's name, its validity
 * period, its discount value and a background image chosen by the type passed to the constructor.
 * getView reuses a tagged row or inflates a new one with its DataHolder. setData then reads the
 * coupon at that position and fills every field, clearing any field that has no data so that a
 * reused row never shows the previous coupon's text.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Coupon;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * @类名 CouponAdapter
 * @功能描述 优惠券apapter
 */
public class CouponAdapter extends BaseAdapter{
    // log
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    //the context
    private Activity mContext;
    //the inflater
    private LayoutInflater inflater;
    //the coupon list
    private List<Coupon> coupons = new ArrayList<Coupon>();
    /**
     * Chooses the row background in setData: 1 gives bg_coupon and any other value gives
     * bg_coupon_d.
     */
    private int cType;

    public CouponAdapter(Activity context,List<Coupon> couponList,int type){
        this.mContext=context;
        this.inflater=LayoutInflater.from(mContext);
        // Replaces the default empty list with the caller's list itself, so getCount and setData
        // read whatever that list holds at the time of the call.
        this.coupons=couponList;
        this.cType=type;
    }
    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder dataHolder;
        // A recycled view is reused only when it carries a holder tag; otherwise a new row and
        // holder are made and tagged together.
        if(convertView==null||convertView.getTag()==null){
            convertView=inflater.inflate(R.layout.item_coupon,null);
            dataHolder=new DataHolder(convertView);
            convertView.setTag(dataHolder);
        }else{
            dataHolder = (DataHolder) convertView.getTag();
        }
        dataHolder.setData(position);
        return convertView;
    }

    private class DataHolder{
        private TextView tv_coupon_info;
        private TextView tv_coupon_time;
        private TextView tv_discount_price;
        private ImageView ivBg;

        public DataHolder(View convertView) {
            initView(convertView);
        }

        private void initView(View convertView){
            tv_coupon_info=(TextView)convertView.findViewById(R.id.tv_coupon_info);
            tv_coupon_time=(TextView)convertView.findViewById(R.id.tv_coupon_time);
            tv_discount_price=(TextView)convertView.findViewById(R.id.tv_discount_price);
            ivBg=(ImageView)convertView.findViewById(R.id.image_view);
        }

        private void setData(int position){
            String couponName=coupons.get(position).getCpnsName();
            // Start and end stay empty strings when the coupon lacks that time, and the period
            // text below depends on both of them.
            String couponTime="";
            String endTime="";
            String mjPrice=coupons.get(position).getSolutionValue();
            if(coupons.get(position).getStartTime()!=null){
                couponTime=coupons.get(position).getStartTime().toDate();
            }
            if(coupons.get(position).getEndTime()!=null){
                endTime=coupons.get(position).getEndTime().toDate();
            }

            // The period is formatted through coupon_use_time, start first and then end, only when
            // the StringUtils check on both strings passes. Otherwise the text is cleared, because
            // this holder may have shown another coupon before.
            if(StringUtils.isNotEmpty(couponTime,endTime)){
                tv_coupon_time.setText(mContext.getString(R.string.coupon_use_time,couponTime,endTime));
            }else{
                tv_coupon_time.setText("");
            }
            // The discount text is built through work_price and is cleared when the solution value
            // fails the StringUtils check.
            if(StringUtils.isNotEmpty(mjPrice)){
                tv_discount_price.setText(mContext.getString(R.string.work_price,mjPrice));
            }else{
                tv_discount_price.setText("");
            }
            if(StringUtils.isNotEmpty(couponName)){
                // Names longer than 25 characters are cut to their first 25 and get three dots
                // added, so a 30-character name shows as 28 characters, while a name of exactly 25
                // characters is left whole.
                if(couponName.length()>25){
                    couponName=couponName.substring(0,25)+"...";
                }
                tv_coupon_info.setText(couponName);
            }else{
                tv_coupon_info.setText("");
            }
            // The background is set on every bind because a reused view would otherwise keep the
            // image from its last bind.
            if(cType == 1){
                ivBg.setImageResource(R.drawable.bg_coupon);
            }else{
                ivBg.setImageResource(R.drawable.bg_coupon_d);
            }
        }
    }
}
