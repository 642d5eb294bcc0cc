/*
 * Shows a tappable row that loads the delivery methods available for an address and a set of
 * goods, and displays the chosen method with its fee. ShippingSelectDialog lets the user pick
 * another method. The full constructor collects goods ids, then initData asks OrderModule for the
 * list, and the row shows a progress bar and ignores taps while the request runs. A successful
 * reply selects the first method through setDelivery, which also calls UpdatePriceCallBack; a
 * failed one shows an error text and retries after a delay. Taps fetch again when no list is held,
 * and otherwise open the selection dialog.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dto.DeliveryDTO;
import io.galvafen.telnetia.entity.Address;
import io.galvafen.telnetia.entity.Delivery;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.telnetia.ui.dialog.ShippingSelectDialog;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.core.http.response.HttpError;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 快递列表
 */
public class ShippingRadioView extends RelativeLayout implements OptionInterface {
    private Context mContext;
    private TextView tv_result;
    private RelativeLayout rly_shipping;
    private ProgressBar pb_loading;
    private Delivery mDelivery;
    private ShippingSelectDialog selectDialog;
    private Address mAddress;
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private List<Delivery> mDeliveryList = new ArrayList<>();
    private List<Goods> mGoodsList = new ArrayList<>();
    private String[] mGoodsArray;
    private boolean isAddressEmpty;
    /**
     * Starts at 1 and is compared with MAX_RELOAD_COUNT, so failures allow two delayed retries. A
     * failure at 1 schedules a retry and moves the count to 2, a failure at 2 schedules another
     * and moves it to 3, and a failure at 3 schedules nothing. refresh does not reset it.
     */
    private int reload_ship_count = 1;
    private UpdatePriceCallBack mUpdatePriceCallBack;
    private final String STRING_NO_DELIVERY = "该地址暂无任何快递，请更换收货地址";
    private final String STRING_EMPTY = "未选";
    private final String STRING_ERROR = "网络不可用，请点击重试";
    /**
     * Delay in milliseconds before a retry after a failed request.
     */
    private final int TIME_OUT = 3000;
    private final int MAX_RELOAD_COUNT = 3;
    /**
     * Posted so that setDelivery, which changes the text and triggers the price update, runs on
     * the view's UI queue.
     */
    private ShippingSelectDialog.ResultCallBack callBack = new ShippingSelectDialog.ResultCallBack() {
        @Override
        public void onSuccess(final Delivery delivery) {
            tv_result.post(new Runnable() {
                @Override
                public void run() {
                    setDelivery(delivery);
                }
            });

        }
    };

    public ShippingRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public ShippingRadioView(Context context, Address address, List<Goods> goodsList, UpdatePriceCallBack updatePriceCallBack) {
        super(context);
        mAddress = address;
        isAddressEmpty = (mAddress == null);
        mContext = context;
        mGoodsList = goodsList;
        mUpdatePriceCallBack = updatePriceCallBack;
        initView();
        // Must run after mGoodsList is set and before initData, because the request sends
        // mGoodsArray.
        initGoodsId();
        initListener();
        initData();
    }


    private void initView() {
        inflate(getContext(), R.layout.widget_shipping_radio_view, this);
        tv_result = (TextView) findViewById(R.id.tv_result);
        rly_shipping = (RelativeLayout) findViewById(R.id.rly_shipping);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
    }

    private void initListener() {
        rly_shipping.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClick();
            }
        });
    }

    private void initData() {
        getShippingData(mAddress);
    }

    private void initGoodsId() {
        // Copies each goods id in list order; an empty list gives an empty array.
        mGoodsArray = new String[mGoodsList.size()];
        for (int i = 0; i < mGoodsArray.length; i++) {
            mGoodsArray[i] = mGoodsList.get(i).getGoodsId();
        }
    }

    private void getShippingData(Address mAddress) {
        // A missing address or an empty code skips the request, clears the selection and shows the
        // no-delivery message.
        if (mAddress == null || StringUtils.isEmpty(mAddress.getCode())) {
            mDelivery = null;
            setNoDelivery(STRING_NO_DELIVERY);
        } else {
            //获取快递列表
            getShippingList(mAddress.getCode());
        }
    }


    private void getShippingList(String code) {
        logger.d("code_" + code + "_mGoodsArray_" + Arrays.toString(mGoodsArray));
        // onStart disables the row and shows the progress bar; onFinish re-enables the row and
        // shows the text again.
        OrderModule.getShippingList(code, mGoodsArray, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                setLoading();
            }

            @Override
            public void onSuccess(String response) {
                DeliveryDTO deliveryDTO = GsonUtils.fromJson(response, DeliveryDTO.class);
                // Only a reply whose msg matches this exact text is used; any other reply leaves
                // the list and the selection as they were.
                if (StringUtils.equals(deliveryDTO.getMsg(), "成功")) {
                    mDeliveryList.clear();
                    List<Delivery> deliveryList = deliveryDTO.getResult().getDelivery();
                    // An empty list leaves mDeliveryList cleared, so the next tap fetches again
                    // through actionClick.
                    if (deliveryList == null || deliveryList.size() <= 0) {
                        mDelivery = null;
                        setNoDelivery(STRING_NO_DELIVERY);
                    } else {
                        mDeliveryList.addAll(deliveryDTO.getResult().getDelivery());
                        if (mDeliveryList != null && mDeliveryList.size() > 0) {
                            //请求回来之后默认显示第一种快递
                            setDelivery(mDeliveryList.get(0));
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error) {
                super.onFailure(error);
                // setNoDelivery only changes the text; mDeliveryList and mDelivery keep their
                // earlier contents, so a list from a previous load stays selectable.
                setNoDelivery(STRING_ERROR);
                if (reload_ship_count < MAX_RELOAD_COUNT) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // mAddress here is the field, so a retry uses whatever address refresh
                            // last stored. The counter rises as the retry starts, not when its
                            // reply arrives.
                            getShippingData(mAddress);
                            reload_ship_count++;
                        }
                    }, TIME_OUT);
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoadingComplete();
            }
        });
    }

    public void setLoading() {
        rly_shipping.setClickable(false);
        pb_loading.setVisibility(VISIBLE);
        tv_result.setVisibility(GONE);
    }

    public void onLoadingComplete() {
        rly_shipping.setClickable(true);
        pb_loading.setVisibility(GONE);
        tv_result.setVisibility(VISIBLE);
    }

    /**
     * Hides the progress bar and shows s through setContent, so the text appears on a later UI
     * pass.
     */
    public void setNoDelivery(String s) {
        pb_loading.setVisibility(GONE);
        tv_result.setVisibility(VISIBLE);
        setContent(s);
    }

    private void showDeliveryDialog() {
        rly_shipping.setClickable(true);
        // If the row still shows the no-delivery message although methods are held, the text
        // switches to the "not selected" label before the dialog opens.
        if (StringUtils.equals(STRING_NO_DELIVERY, getContent()) && mDeliveryList.size() > 0) {
            setContent(STRING_EMPTY);
        }
        // Builds a new dialog on every tap, over the shared mDeliveryList.
        selectDialog = new ShippingSelectDialog(mContext, mDeliveryList, callBack);
        selectDialog.show();

    }

    /**
     * Replaces the address and reloads; on success the first method of the new list replaces the
     * current selection.
     */
    public void refresh(Address address) {
        mAddress = address;
        getShippingData(mAddress);
    }

    public void actionClick() {
        if (mDeliveryList == null || mDeliveryList.size() == 0) {
            getShippingData(mAddress);
        } else {
            //显示快递Dialog
            showDeliveryDialog();
        }
    }

    /**
     * Emptying the list makes the next tap fetch again instead of opening the dialog.
     */
    public void cleanContent() {
        mDeliveryList.clear();
        mDelivery = null;
        rly_shipping.setClickable(true);
        setContent(STRING_EMPTY);

    }


    private void setDelivery(Delivery delivery) {
        logger.d("delivery_id_" + delivery.getDtId());
        mDelivery = delivery;
        // Formats name and fee through the consignee_name_and_fee resource and sets the text
        // directly. It then calls update, so getDelivery already returns the new choice when the
        // price is recalculated.
        String resultStr = getContext().getString(R.string.consignee_name_and_fee, delivery.getDtName(), delivery.getMoney());
        tv_result.setText(resultStr);
        mUpdatePriceCallBack.update();
    }

    /**
     * Requires mDelivery to be set; redraws the text without calling the price callback.
     */
    public void setCurrentDelivery() {
        String resultStr = getContext().getString(R.string.consignee_name_and_fee, mDelivery.getDtName(), mDelivery.getMoney());
        tv_result.setText(resultStr);

    }

    public Delivery getDelivery() {
        return mDelivery;
    }

    @Override
    public String getContent() {
        return StringUtils.isEmpty(tv_result.getText().toString()) ? "" : tv_result.getText().toString();
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getKey() {
        return "";
    }

    @Override
    public void setContent(final String content) {
        tv_result.post(new Runnable() {
            @Override
            public void run() {
                // String.valueOf shows a null content as "null".
                tv_result.setText(String.valueOf(content));
            }
        });
    }

    public interface UpdatePriceCallBack {
        void update();
    }
}
