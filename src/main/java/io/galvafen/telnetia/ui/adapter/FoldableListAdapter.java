/*
 * Feeds the page images of a template into a FoldableListLayout, with one ImageView row per page
 * rendered by TemplateHelper. createBitmap keeps rendered bitmaps in a SparseArray keyed by page
 * position and renders a page again only when its entry is missing or recycled; getView and
 * getItem both go through it. Unless only the work is being shown, tapping a page opens the
 * supplied activity class for a result, passing the layout's current page. recycleAll hands the
 * cached bitmaps back and drops the cache when the adapter is torn down.
 */
package io.galvafen.telnetia.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.widget.foldablelayout.FoldableListLayout;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class FoldableListAdapter extends BaseAdapter {
    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Request code used when a tapped page starts the editing activity for a result.
     */
    public static final int EDIT_REQUEST_CODE = 12312;
    private Activity mContext;
    private LayoutInflater inflater;
    private TemplateHelper mTemplateHelper;
    /**
     * Rendered bitmaps keyed by page position, shared by getView, getItem and recycleAll.
     */
    private SparseArray<Bitmap> mBitmapArr = new SparseArray<>();
    /**
     * When true, page images get no click listener, so pages can only be viewed.
     */
    private boolean isShowWorkOnly = false;

    private FoldableListLayout foldableListLayout;
    private Class clazz;

    public FoldableListAdapter(Activity context, TemplateHelper templateHelper, FoldableListLayout foldableListLayout,
                               Class clazz, boolean isShowWorkOnly) {
        super();
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
        this.mTemplateHelper = templateHelper;
        this.foldableListLayout = foldableListLayout;
        this.clazz = clazz;
        this.isShowWorkOnly = isShowWorkOnly;
    }

    @Override
    public int getCount() {
        return mTemplateHelper.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        // Returns the page bitmap rather than a model object, rendering and caching it first if
        // needed.
        return createBitmap(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        DataHolder dataHolder;
        // A reused row keeps its holder in the tag, so the ImageView lookup and listener setup run
        // only once per inflated row.
        if (view != null && view.getTag() != null) {
            dataHolder = (DataHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_foldable_list, parent, false);
            dataHolder = new DataHolder(view);
            view.setTag(dataHolder);
        }
        dataHolder.setData(position);
        return view;
    }

    public class DataHolder {

        private ImageView iv_page;

        public DataHolder(View parent) {
            initView(parent);
        }

        private void initView(View parent) {
            iv_page = (ImageView) parent.findViewById(R.id.iv_page);
            if (!isShowWorkOnly) {
                iv_page.setOnClickListener(mOnClickListener);
            }


        }


        private void setData(int position) {
            Bitmap bitmap = createBitmap(position);
            iv_page.setImageBitmap(bitmap);
        }

        /**
         * Field initializers run before the DataHolder constructor body, so this listener already
         * exists when initView attaches it.
         */
        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.d("position: " + foldableListLayout.getPosition());
                Intent intent = new Intent(mContext, clazz);
                // Uses the foldable layout's current position, not the row's position, so the page
                // sent as param_work_page is the one currently unfolded.
                intent.putExtra("param_work_page", foldableListLayout.getPosition());
                mContext.startActivityForResult(intent, EDIT_REQUEST_CODE);
                TemplateUI.showEditModeTransition(mContext);
            }
        };
    }

    public Bitmap createBitmap(int position) {

        Bitmap bitmap = mBitmapArr.get(position);
        // A recycled bitmap cannot be drawn, so it is rendered again with ShowType.MAIN_TOP and
        // replaces the old entry at the same key.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = mTemplateHelper.getPageBitmapByPosition(position, ShowType.MAIN_TOP);
            mBitmapArr.put(position, bitmap);
        }
        return bitmap;
    }

    public void recycleAll() {
        int count = mBitmapArr.size();
        // Each cached bitmap is passed to GGlide.putBitmap before the cache is emptied.
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = mBitmapArr.valueAt(i);
            GGlide.putBitmap(bitmap);
        }
        mBitmapArr.clear();
        // After this the cache field is null, so recycleAll must be the adapter's last use: a
        // later createBitmap, getView or getItem would dereference null.
        mBitmapArr = null;

    }

}
