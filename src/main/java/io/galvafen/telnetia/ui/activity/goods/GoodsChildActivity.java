/*
 * Lists the child goods of the Goods passed in the intent and opens a detail screen for the one
 * tapped. initData fills the list from the local DAO, ordered by an id list kept in Prefs under
 * the parent goods id. When a network is present, it then asks UpdateGoodsHelper to refresh the
 * children and reloads from the DAO on success. A loading indicator shows only when the list
 * starts out empty.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.dao.GoodsChildDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.ui.adapter.GoodListAdapter;
import io.galvafen.telnetia.util.Prefs;
import io.galvafen.telnetia.util.data.Data2DbHelper;
import io.galvafen.telnetia.util.data.UpdateGoodsHelper;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodsChildActivity extends BaseActivity {
    private Logger logger = LoggerFactory.getLogger(GoodsChildActivity.class);
    private Goods mDisplays;
    private ListView lv_goods;
    private GoodListAdapter adapter;
    /**
     * Static, so its value is shared by every instance of this screen; it becomes true after a
     * successful update and false when the DAO returns no list.
     */
    private static boolean isCheckUpdated = false;
    private GoodsChildDao mGoodsChildDao = new GoodsChildDao();
    private Data2DbHelper mData2DbHelper = new Data2DbHelper();

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_child_goods);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // initView and every load read this goods' title and goods id.
        mDisplays = (Goods) getIntent().getSerializableExtra("param_goods");
        logger.d("");
    }

    @Override
    protected void initView() {
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        TextView tv_title_child_goods = (TextView) findViewById(R.id.tv_title_child_goods);
        if (!StringUtils.isEmpty(mDisplays.getTitle()))
            tv_title_child_goods.setText(mDisplays.getTitle());
    }

    @Override
    protected void initListener() {

        lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's Goods is passed on under the same "param_goods" key this
                // screen reads.
                Goods goods = (Goods) lv_goods.getItemAtPosition(position);
                Intent it = new Intent(GoodsChildActivity.this, GoodsDetailsActivity.class);
                it.putExtra("param_goods", goods);
                startActivity(it);
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new GoodListAdapter(GoodsChildActivity.this);
        lv_goods.setAdapter(adapter);
        loadGoods();
        updateGoodsList();
    }

    private void loadGoods() {
        // Cleared first so a reload after an update replaces the rows rather than appending to
        // them.
        adapter.clear();
        List<Goods> goodsList = mGoodsChildDao.getSecondList(mDisplays.getGoodsId());
        if (goodsList != null) {
            goodsList = sortGoodList(goodsList);
            adapter.addAll(goodsList);
            adapter.notifyDataSetChanged();
        } else {
            isCheckUpdated = false;
        }
    }

    /**
     * 根据排序索引重新对列表进行排序
     *
     * @param goodsList
     * @return
     */
    private List<Goods> sortGoodList(List<Goods> goodsList) {
        // The pref holds a JSON array of goods ids in display order; an empty value leaves the DAO
        // order as is.
        String jsonGoodIndex = Prefs.get(mDisplays.getGoodsId(), "");
        if (!StringUtils.isEmpty(jsonGoodIndex)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonGoodIndex);
                for (int i = 0; i < jsonArray.length(); i++) {
                    for (Goods goods : goodsList) {
                        // Each id gives its index as the order of the first goods with that id:
                        // for ["b","a"] over a, b, c, b gets 0 and a gets 1, while c keeps the
                        // order it already had.
                        if (goods.getGoodsId().equals(jsonArray.getString(i))) {
                            goods.setdOrder(i); // 设置索引
                            break;
                        }
                    }
                }
                // 根据索引排序
                Collections.sort(goodsList, new Comparator<Goods>() {
                    @Override
                    public int compare(Goods lhs, Goods rhs) {
                        return lhs.getdOrder() < rhs.getdOrder() ? -1 : (lhs.getdOrder() > rhs.getdOrder() ? 1 : 0);
                    }
                });
            } catch (JSONException e) {
            }
        }
        return goodsList;
    }

    /**
     * 更新商品列表信息
     */
    private void updateGoodsList() {
        if (NetworkUtils.isNetworkConnected(this)) { // 网络连接时才更新
            // Only an empty list shows the loading indicator, so local rows already on screen stay
            // visible during a refresh.
            if (adapter.getCount() <= 0) { // 为空时，显示加载动画
                UIHelper.showMaterLoading(this, "正在加载...");
            }
            new UpdateGoodsHelper().updateSecondGoodsList(this, mDisplays.getGoodsId(), new UpdateGoodsHelper.OnUpdateListener() {
                @Override
                public void onUpdateFinish() {
                    try {
                        // An IllegalArgumentException from hiding the loading view is caught and
                        // printed.
                        UIHelper.hideMaterLoading();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUpdateSuccess() {
                    isCheckUpdated = true;
                    // Reloads from the DAO so the list shows what is stored after the update,
                    // again ordered by the saved index.
                    loadGoods();
                }

                @Override
                public void onUpdateFailure(String errorMsg) {

                }
            });
        }
    }
}
