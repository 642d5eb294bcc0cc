/*
 * Lists the user's saved works and lets them open, multi-select, buy or delete them. The list
 * reloads from WorkDao whenever the fragment resumes or is unhidden: by account when logged in,
 * otherwise every stored work. Selection lives in each Work's checked flag. isSelected copies the
 * checked works into userSelectWorkList, which getLocalIds then reads, so those two must run in
 * that order. Otto subscriptions refresh a work's cover image and the title-bar red point, which
 * is mirrored into the host activity so a reload can restore it.
 */
package io.galvafen.telnetia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.WorkLocalStatus;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.RedPointEvent;
import io.galvafen.telnetia.event.ToBuyEvent;
import io.galvafen.telnetia.event.WorkChangeEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.activity.work.WorkDetailActivity;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.util.GoodsUtil;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.adapter.CreatorAdapter;
import io.galvafen.library.ui.adapter.IViewCreator;
import io.galvafen.library.ui.adapter.ViewHolder;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品列表
 */
public class ProductFragment extends MainFragment implements View.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(ProductFragment.class);
    /**
     * Request code used when opening the work detail screen from a row tap.
     */
    private static final int REQ_DETAIL = 100;   //默认跳转到详情页的请求码

    private ListView lv_pro;
    private TextView tv_tip_content;
    private RelativeLayout rly_tips;
    private CheckBox cb_all;
    private View rly_all;
    private View action_buy, action_delete;
    private View rly_bottom;
    private View rly_close_tips;

    /**
     * True while the tip banner is slid in; showMsg animates only when this is false, and the
     * close button hides only when it is true.
     */
    private boolean isMsg;

    //作品dao
    private WorkDao mWorkDao = new WorkDao();

    //商品dao
    private GoodsDao mGoodsDao = new GoodsDao();

    //商品子dao
    private GoodsChildDao mGoodsChildDao = new GoodsChildDao();

    //去购买按钮
    private TextView mBtnBuy;
    private View rly_empty_view;
    private CreatorAdapter mAdapter;
    /**
     * Refilled by isSelected() and read by getLocalIds(), so isSelected() must be called first.
     */
    private List<Work> userSelectWorkList = new ArrayList<>();

    public ProductFragment() {

    }

    public CreatorAdapter getAdapter() {
        return mAdapter;
    }

    @Subscribe
    public void onWorkChange(WorkChangeEvent event) {

        // Works are matched by local id and get the new cover image, with a refresh after each
        // match; nothing happens while the list is empty.
        if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
            List<Work> works = mAdapter.getList();
            Work work = event.getWork();
            for (Work w : works) {
                if (StringUtils.equals(w.getLocalId(), work.getLocalId())) {
                    w.setCoverImage(work.getCoverImage());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        logger.d("hidden " + hidden);
        // Showing a hidden fragment does not call onResume, so the list is reloaded here as well.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_product;
    }

    @Override
    protected void initView() {
        action_delete = getView().findViewById(R.id.action_delete);
        cb_all = (CheckBox) getView().findViewById(R.id.cb_all);
        rly_all = getView().findViewById(R.id.rly_all);
        rly_close_tips = getView().findViewById(R.id.rly_close_tips);
        action_buy = getView().findViewById(R.id.action_buy);
        mBtnBuy = (TextView) getView().findViewById(R.id.btn_fg_pro_buy);
        tv_tip_content = (TextView) getView().findViewById(R.id.tv_tip_content);
        rly_tips = (RelativeLayout) getView().findViewById(R.id.rly_tips);
        rly_empty_view = getView().findViewById(R.id.rly_empty_view);
        rly_bottom = getView().findViewById(R.id.rly_bottom);
        // The banner starts fully transparent so it isn't seen before showMsg animates it in.
        rly_tips.setAlpha(0f);

        lv_pro = (ListView) getView().findViewById(R.id.lv_pro);

        mAdapter = new CreatorAdapter<Work>(getActivity(), new IViewCreator<Work>() {

            @Override
            public ViewHolder createView(Context context, int position, Work item) {
                return new DataHolder(View.inflate(context, R.layout.item_my_product, null));
            }

            @Override
            public void updateView(ViewHolder viewHolder, int position, Work item) {
                // When no Goods is found for the work, the info and price text are left unset.
                Goods goods = GoodsUtil.getGoodsById(item.getGoodsId(), mGoodsDao, new GoodsChildDao());

                ImageView iv_pro = (ImageView) viewHolder.findViewById(R.id.iv_pro);
                TextView tv_name = (TextView) viewHolder.findViewById(R.id.tv_name);
                TextView tv_info = (TextView) viewHolder.findViewById(R.id.tv_info);
                TextView tv_price = (TextView) viewHolder.findViewById(R.id.tv_price);
                CheckBox cb_select = (CheckBox) viewHolder.findViewById(R.id.cb_select);

                setImage(iv_pro, item);
                tv_name.setText(item.getWorkName());
                cb_select.setChecked(item.isChecked());

                if (goods != null) {

                    if (goods.isUnitPrice()) {
                        tv_info.setText(goods.getTitle());
                        StringBuilder sPrice = new StringBuilder(getResources().getString(R.string.rmb));
                        // Unit-priced goods cost the SKU price times the photo count, e.g. price
                        // 2.5 with 20 photos shows 50.
                        sPrice.append(NumberUtils.toPretty(item.getWorkSkus().getPrice() * item.getWorkPhotos()));
                        tv_price.setText(sPrice.toString());
                    } else {
                        String pro = item.getWorkSkus().getProperties();
                        if (StringUtils.isNotEmpty(goods.getGoodsId())) {
                            if (StringUtils.equals("0", goods.getGoodsId()) || StringUtils.equals("0", goods.getGoodsId())) {
                                pro = pro.replace("16", "13");
                            }
                        }

                        // Other goods show the SKU properties followed by "P", e.g. properties
                        // "20" gives "Title 20P", and the price is the SKU price alone.
                        tv_info.setText(goods.getTitle() + " " + pro + "P");

                        StringBuilder sPrice = new StringBuilder(getResources().getString(R.string.rmb));
                        sPrice.append(NumberUtils.toPretty(item.getWorkSkus().getPrice()));
                        tv_price.setText(sPrice);
                    }

                    //卡包需要加张数
                    if (StringUtils.equals(goods.getGoodsId(), "363")) {
                        // For this goods id, this text replaces the info text set just above.
                        StringBuilder sInfo = new StringBuilder(goods.getTitle());
                        sInfo.append(" ").append(item.getWorkPhotos()).append("张");
                        tv_info.setText(sInfo.toString());
                    }
                }
            }

            //设置封面
            private void setImage(ImageView iv, Work item) {
                // Without a valid cover the default picture is shown, and the rotation is reset to
                // 0 so none carries over to the view.
                if (TemplateUtils.checkCoverImage(item)) {
                    String url = TemplateUtils.getImagePathByUri(item.getCoverImage().getUrl());
                    float rotation = 0f;
                    // A null rotation on the cover counts as 0.
                    if (item.getCoverImage().getRotation() != null) {
                        rotation = item.getCoverImage().getRotation();
                    }
                    PhotoLoader.displayNoCacheRes(url, R.drawable.ic_default_pic, rotation, iv);
                } else {
                    iv.setRotation(0f);
                    iv.setImageResource(R.drawable.ic_default_pic);
                }
            }


            class DataHolder extends ViewHolder implements View.OnClickListener {

                /**
                 * Clicks go to rly_select rather than the checkbox, and the checkbox is toggled in
                 * code.
                 */
                View rly_select = findViewById(R.id.rly_select);
                CheckBox cb_select = (CheckBox) findViewById(R.id.cb_select);

                public DataHolder(View convertView) {
                    super(convertView);
                    rly_select.setOnClickListener(this);
                }

                @Override
                public void onClick(View v) {
                    // select each single work to buy
                    cb_select.toggle();
                    Work work = (Work) getItem();
                    // The state is stored on the Work so it survives rebinds, and cb_all is then
                    // synced to it.
                    work.setIsChecked(cb_select.isChecked());
                    checkAllSelected();
                }
            }

        });
        lv_pro.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        action_buy.setOnClickListener(this);
        rly_close_tips.setOnClickListener(this);
        rly_all.setOnClickListener(this);
        action_delete.setOnClickListener(this);

        //默认进入到详情页查看
        lv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Work work = (Work) mAdapter.getItem(position);
                logger.d(work);
                // Rows whose goods are missing or not marketable don't open the detail screen.
                if (canBuy(work.getGoodsId())) {
                    Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
                    intent.putExtra("param_work_id", work.getLocalId());
                    startActivityForResult(intent, REQ_DETAIL);
                } else {
                    UIHelper.toastMessageMiddle(getActivity(), "部分商品已下架，不能进行购买");
                }

            }
        });

        //去购买
        mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a ToBuyEvent on the shared bus for any subscriber.
                BusProvider.getInstance().post(new ToBuyEvent());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_buy:
                // Checks run in order: an empty list, then nothing checked, then getLocalIds,
                // which may show its own message and return no ids.
                if (isEmpty()) {
                    UIHelper.toastMessageMiddle(getAppContext(), "请选择要购买的作品");
                    return;
                }
                if (isSelected()) {
                    ArrayList<String> ids = getLocalIds();
                    if (ids.size() == 0) {
                        return;
                    }
                    Intent intent = new Intent(getAppContext(), OrderInfoActivity.class);
                    intent.putStringArrayListExtra("param_work_list", ids);
                    startActivity(intent);
                } else
                    showMsg("请选择作品");
                break;
            case R.id.action_delete:
                deleteSelected();
                break;
            case R.id.rly_all:
                selectAll();
                break;
            case R.id.rly_close_tips:
                if (isMsg)
                    hideMsg();
                break;
        }
    }

    /**
     * Skips works that fail the completeness check and counts them. The first complete work whose
     * goods can't be bought stops the loop and returns an empty list. For example, with three
     * selected works, two incomplete and one complete and buyable, it returns one id, shows the
     * plural data-loss message, and the order screen still opens with that one id.
     */
    private ArrayList<String> getLocalIds() {
        int lostPhotos = 0;
        ArrayList<String> localIdList = new ArrayList<>();
        for (Work mWork : userSelectWorkList) {
            if (!TemplateUtils.checkWorkComplete(mWork.getLocalId())) {

                lostPhotos++;
            } else {
                localIdList.add(mWork.getLocalId());
                // 商品的可购买状态
                if (!canBuy(mWork.getGoodsId())) {
                    UIHelper.toastMessageMiddle(getActivity(), "部分商品已下架，不能进行购买");
                    localIdList = new ArrayList<>();
                    return localIdList;
                }
            }
        }
        if (lostPhotos == 1) {
            UIHelper.toastMessageMiddle(getActivity(), "作品有数据丢失，不能进行购买");
        } else if (lostPhotos > 1) {
            UIHelper.toastMessageMiddle(getActivity(), "部分作品有数据丢失，不能进行购买");
        }
        return localIdList;
    }

    // 商品可购买状态
    private boolean canBuy(String goodsId) {
        Goods goods = GoodsUtil.getGoodsById(goodsId, new GoodsDao(), new GoodsChildDao());
        // Missing goods count as not buyable.
        return goods == null ? false : goods.isMarketable();
    }

    @Override
    protected void initData() {
        // The select-all box is cleared on every reload.
        cb_all.setChecked(false);

        //每次页面被划到/回到我的作品页，从源头读取数据，并显示
        lv_pro.postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果已经登录
                if (AppContext.me().isLogined()) {
                    String accountId = AppContext.me().getLoginData().getAccountinfo().getId();
                    // clear plus addAll replaces every row, so the checked flags come from
                    // whatever the DAO returns.
                    mAdapter.clear();
                    mAdapter.addAll(mWorkDao.getWorkByAccount(accountId, false));
                    mAdapter.notifyDataSetChanged();
                } else {
                    //展示全部的作品
                    mAdapter.clear();
                    mAdapter.addAll(mWorkDao.getAll());
                    mAdapter.notifyDataSetChanged();
                }
                boolean isEmpty = mAdapter.getCount() == 0;
                showHideEmptyView(isEmpty);
            }
        }, 300);

        // The host activity must be MainActivity, or this cast throws.
        if (((MainActivity) getActivity()).isRedPointShowing()) {
            showTitleBarRedPoint();
        } else {
            hideTitleBarRedPoint();
        }
    }

    private void selectAll() {
        List<Work> list = mAdapter.getList();
        // Does nothing on an empty list. Otherwise it toggles cb_all and sets every work's flag to
        // match it.
        if (!CollectionUtils.isEmpty(list)) {
            //点击全选框，根据所有的选择状态来是否进行处理
            cb_all.toggle();
            if (cb_all.isChecked()) {
                for (Work work : list) {
                    work.setIsChecked(true);
                }
            } else {
                for (Work work : list) {
                    work.setIsChecked(false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * cb_all ends up checked only when every work is checked, and unchecked for an empty list.
     */
    private void checkAllSelected() {
        List<Work> list = mAdapter.getList();
        if (!CollectionUtils.isEmpty(list)) {
            boolean isCheckedAll = true;
            for (Work work : list) {
                if (!work.isChecked()) {
                    isCheckedAll = false;
                    break;
                }
            }
            cb_all.setChecked(isCheckedAll);
        } else {
            cb_all.setChecked(false);
        }
    }

    /**
     * Rebuilds userSelectWorkList from the checked works and returns true when at least one is
     * checked.
     */
    private boolean isSelected() {
        List<Work> list = mAdapter.getList();
        if (!CollectionUtils.isEmpty(list)) {
            if (userSelectWorkList != null) {
                userSelectWorkList.clear();
            }

            for (Work work : list) {
                if (work.isChecked()) {
                    userSelectWorkList.add(work);
                }
            }
            if (userSelectWorkList.size() != 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isEmpty() {
        boolean isEmpty = false;
        List<Work> list = mAdapter.getList();
        if (CollectionUtils.isEmpty(list)) {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * Gathers the checked works and asks for confirmation; only clickR acts, and the other buttons
     * change nothing.
     */
    private void deleteSelected() {
        if (!isSelected()) {
            UIHelper.toastMessageMiddle(getActivity(), "请选择要删除的作品");
        } else {
            final List<Work> list = mAdapter.getList();
            final List<Work> selectedList = new ArrayList<>();
            for (Work work : list) {
                if (work.isChecked()) {
                    selectedList.add(work);
                }
            }

            TipDialog tipDialog = new TipDialog(getActivity(), new TipDialog.TipDialogListener() {
                @Override
                public void clickL() {

                }

                @Override
                public void clickM() {

                }

                @Override
                public void clickR() {
                    //删除判断过滤，删除-》确定，如果包含了已经锁定状态的作品 ->已经被锁，有修改作品的权限，但就是不让你删
                    removeLockWorkFromList(selectedList, list);
                    mAdapter.notifyDataSetChanged();
                    // Works are removed from the database only after they leave the adapter list,
                    // and the empty view and select-all box are updated afterwards.
                    for (Work work : selectedList) {
                        mWorkDao.remove(work);
                    }
                    showHideEmptyView(mAdapter.getCount() == 0);
                    checkAllSelected();
                }
            }, TipDialog.CountBtn.TWO);
            tipDialog.show();
            tipDialog.setBtnContent("取消", "确定");
            tipDialog.setMessage("确定删除选中作品?");
        }
    }

    /**
     * An empty list shows the empty view and hides both the delete action and the bottom bar.
     */
    private void showHideEmptyView(boolean showEmpty) {
        rly_empty_view.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        action_delete.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        rly_bottom.setVisibility(!showEmpty ? View.VISIBLE : View.GONE);
    }

    //如果是已经被锁的作品，则不删除
    private void removeLockWorkFromList(List<Work> selectedList, List<Work> mainList) {
        logger.d("removeLockWorkFromList select edList:" + selectedList.size());
        List<Work> removeList = new ArrayList<>();

        for (Work work : selectedList) {
            if (work.getWorkLocalStatus() == WorkLocalStatus.LOCKED) {
                logger.d("work:" + work.toString());
                removeList.add(work);
            }
        }
        logger.d("work removeList:" + removeList.size());

        if (removeList.size() != 0) {
            if (removeList.size() == 1 && selectedList.size() == 1) {
                UIHelper.toastMessageMiddle(getActivity(), "已提交订单的作品不可删除");
            } else {
                UIHelper.toastMessageMiddle(getActivity(), "部分已提交订单作品不可删除");
            }

            selectedList.removeAll(removeList);
        }


        for (Work work : selectedList) {
            int tempIndex = -1;
            for (int i = 0; i < mainList.size(); i++) {
                if (StringUtils.equals(mainList.get(i).getLocalId(), work.getLocalId())) {
                    // tempIndex keeps the last match, so only one row per selected work is
                    // removed.
                    tempIndex = i;
                }
            }
            if (tempIndex != -1) {
                mainList.remove(tempIndex);
            }
        }
    }


    private void showMsg(String msg) {
        // The text is always replaced, but the slide-in plays only when the banner is hidden.
        tv_tip_content.setText(msg);
        if (!isMsg) {
            YoYo.with(Techniques.SlideInDown)
                    .duration(500)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .playOn(rly_tips);
            isMsg = true;
        }
    }

    private void hideMsg() {
        // Always plays the slide-out and marks the banner hidden.
        YoYo.with(Techniques.SlideOutUp)
                .duration(500)
                .interpolate(new AccelerateDecelerateInterpolator())
                .playOn(rly_tips);
        isMsg = false;
    }

    @Subscribe
    public void onRedPointEvent(RedPointEvent event) {
        // Only index 0 affects this page; the state is copied into MainActivity so initData can
        // restore it.
        if (event.isShow()) {
            if (event.getIndex() == 0) {
                showTitleBarRedPoint();
                ((MainActivity) getActivity()).setRedPointShowing(true);
            }
        }
        if (!event.isShow()) {
            if (event.getIndex() == 0) {
                hideTitleBarRedPoint();
                ((MainActivity) getActivity()).setRedPointShowing(false);
            }
        }
    }

    public void showTitleBarRedPoint() {
        logger.d("show");
        // Needs the fragment's view to exist, since getView() is dereferenced directly.
        getView().findViewById(R.id.iv_red_point).setVisibility(View.VISIBLE);
    }

    public void hideTitleBarRedPoint() {
        getView().findViewById(R.id.iv_red_point).setVisibility(View.GONE);
    }

}
