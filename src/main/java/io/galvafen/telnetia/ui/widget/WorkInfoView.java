/*
 * Builds one order row for a work: cover image, name, description, price and a quantity field with
 * minus and add buttons. The four-argument constructor must run initPhotosPrint before initData,
 * because the price text is formatted from mPrice. Every quantity change, typed or from the
 * buttons, goes through the EditText. That makes afterTextChanged the one place that updates
 * account and reports the change to the WorkInfoClickListener. getQuantity later combines account
 * with mCount to give the total count.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class WorkInfoView extends LinearLayout implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

    private RelativeLayout rly_minus, rly_add;
    private EditText et_account;
    private ImageView iv_pro;
    private TextView tv_name, tv_info, tv_price, tv_minus, tv_add;

    private int mCount;// 相应的张数
    private int account = 1;// 数量
    private double mPrice; // 规格commodity的价格
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private Work mWork;
    private Goods mGoods;
    private WorkInfoClickListener mListener;
    private boolean isUnitPrice;

    private final static int MIN_ACCOUNT = 1;
    private final static int MAX_ACCOUNT = 999;

    /**
     * Inflates no layout and sets no data; only the four-argument constructor builds the row and
     * its listeners.
     */
    public WorkInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkInfoView(Context context, Work work, Goods goods, WorkInfoClickListener workInfoClickListener) {
        super(context);

        mWork = work;
        mGoods = goods;
        isUnitPrice = mGoods.isUnitPrice();
        mListener = workInfoClickListener;

        initPhotosPrint();
        initView();
        initListener();
        initData();
    }

    /**
     * For unit-priced goods the count and price scale with the work's photo count: a SKU price of
     * 0.5 and 20 photos gives mCount 20 and mPrice 10.0. Otherwise mCount is 1 and mPrice is the
     * SKU price alone.
     */
    private void initPhotosPrint() {
        if(isUnitPrice){
            mCount = mWork.getWorkPhotos();
            mPrice = mWork.getWorkSkus().getPrice() * mCount;
        } else {
            mCount = 1;
            mPrice = mWork.getWorkSkus().getPrice();
        }
    }

    private void initView() {
        View.inflate(getContext(), R.layout.item_work_info, this);

        rly_minus = (RelativeLayout) findViewById(R.id.rly_minus);
        rly_add = (RelativeLayout) findViewById(R.id.rly_add);
        et_account = (EditText) findViewById(R.id.et_account);
        iv_pro = (ImageView) findViewById(R.id.iv_pro);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_minus = (TextView) findViewById(R.id.tv_minus);
        tv_add = (TextView) findViewById(R.id.tv_add);
    }

    private void initListener() {
        rly_minus.setOnClickListener(this);
        rly_add.setOnClickListener(this);
        et_account.addTextChangedListener(this);
        et_account.setOnFocusChangeListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 数量编辑 listener
        if (!StringUtils.isEmpty(editable.toString())) {
            //最多可以输入三位数
            if (editable.toString().length() > 3) {
                // Removes the character at index 3, so typing 1234 leaves 123 and keeps the value
                // within MAX_ACCOUNT. This edit re-enters the method before the rest of this call
                // runs.
                editable.delete(3, 4);
            }
            int tempCount = Integer.valueOf(editable.toString());
            // A value of 0 is replaced by 1. That setText calls this method again with "1", which
            // then takes the offset path: an account of 5 becomes 1 and an offset of -4 is
            // reported.
            if (tempCount < MIN_ACCOUNT) {
                tempCount = MIN_ACCOUNT;
                et_account.setText("" + tempCount);
                et_account.setSelection(1);
            } else {
                // The listener gets the per-unit price and the difference rather than the new
                // count, so account 3 changed to 5 reports (mPrice, 2). A zero offset, as when
                // setText repeats the current value, reports nothing.
                int offset = tempCount - account;
                if (offset != 0) {
                    setAccount(tempCount);
                    mListener.doEditAccount(mPrice, offset);//计算
                    // Each button label turns white at its limit (1 for minus, 999 for add) and
                    // dark pink otherwise.
                    tv_minus.setTextColor(account == MIN_ACCOUNT ? getResources().getColor(R.color.white) : getResources().getColor(R.color.add_text_dark_pink));
                    tv_add.setTextColor(account == MAX_ACCOUNT ? getResources().getColor(R.color.white) : getResources().getColor(R.color.add_text_dark_pink));
                }
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // An empty field leaves account unchanged. When focus leaves, refilling "1" re-runs
        // afterTextChanged and reports the drop from the last count to 1.
        if(!hasFocus){
            String count = et_account.getText().toString();
            if (StringUtils.isEmpty(count)) {
                et_account.setText("1");
            }
        }
    }

    public interface WorkInfoClickListener {
        void doEditAccount(double price, int offset);
    }

    private void initData() {
        if (mWork != null && mGoods != null) {

            tv_name.setText(""+mWork.getWorkName());
            tv_price.setText(getContext().getString(R.string.price, mPrice));

            // Goods with this id show the goods price and the photo count through the
            // item_price_and_p format; all others show the title, the SKU properties and a
            // trailing P.
            if(mGoods.getGoodsId().equals("363")){
                float price = Float.parseFloat(mGoods.getPrice());
                tv_info.setText(getContext().getString(R.string.item_price_and_p, price, mWork.getWorkPhotos()));
            } else {
                String pro = mWork.getWorkSkus().getProperties();
                if(StringUtils.isNotEmpty(mGoods.getGoodsId()) && (StringUtils.equals("0",mGoods.getGoodsId()) || StringUtils.equals("0",mGoods.getGoodsId()))) {
                    pro = pro.replace("16", "13");
                }
                tv_info.setText(mGoods.getTitle() + ":" + pro + "P");
            }
            loadWorkCover();
        }
    }

    private void loadWorkCover() {
        if (iv_pro == null) return;

        // Without a usable cover, the rotation is cleared before the default picture is shown.
        if (TemplateUtils.checkCoverImage(mWork)) {
            setImage(iv_pro, mWork);
        } else {
            iv_pro.setRotation(0);
            iv_pro.setImageResource(R.drawable.ic_default_pic);
        }
    }

    private void setImage(ImageView iv, Work item) {
        String url = TemplateUtils.getImagePathByUri(item.getCoverImage().getUrl());
        // A cover with a stored rotation is loaded through displayNoCacheRes with that rotation;
        // both paths use ic_default_pic as the placeholder.
        if(item.getCoverImage().getRotation() == null){
            //加载图片
            PhotoLoader.display(url, R.drawable.ic_default_pic, iv);
        } else {
            //加载图片
            PhotoLoader.displayNoCacheRes(url, R.drawable.ic_default_pic, item.getCoverImage().getRotation(), iv);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rly_minus:
                minus();
                break;
            case R.id.rly_add:
                add();
                break;
        }
    }

    /**
     * Total count for the row: 3 copies of a 20-photo unit-priced work gives 60. For other goods
     * mCount is 1, so the result equals account.
     */
    public int getQuantity() {
        logger.d("account:"+account+"mCount:"+mCount);
        return account * mCount;
    }

    public int getAccount() {
        return account;
    }

    /**
     * Sets the field only; it neither updates the text field nor notifies the listener.
     */
    public void setAccount(int account) {
        this.account = account;
    }

    public Work getWork(){
        return mWork;
    }

    /**
     * Only writes the new text; afterTextChanged then updates account, the button colours and the
     * listener.
     */
    private void minus() {
        if (account > MIN_ACCOUNT) {
            et_account.setText("" + (account-1));
        }
    }

    /**
     * Capped at MAX_ACCOUNT; as in minus, the text change does the rest.
     */
    private void add() {
        if (account < MAX_ACCOUNT) {
            et_account.setText("" + (account+1));
        }
    }
}
