/*
 * Builds and holds the page model of one product template (cover, fly and inner pages), turns it
 * into cached views and bitmaps, and saves or buys the resulting work. create() supplies goods,
 * template and work, and setUserPhoto, setEditMode and setWidth/setHeight set the inputs. build()
 * must then run: it creates the PageContext, fills its photo group and calls initPages, which
 * appends PageInfo objects as covers, then fly pages, then inner pages, counting each kind.
 * PageViews are created lazily per position and cached, and initPageViews loads their elements on
 * staggered handler delays. Bitmaps are drawn by temporarily changing child visibility and then
 * restoring it.
 */
package io.galvafen.telnetia.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ShowType;
import io.galvafen.telnetia.dao.SoupDao;
import io.galvafen.telnetia.dao.WorkDao;
import io.galvafen.telnetia.entity.Attrvalue;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.entity.FlyPage;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.InPage;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.entity.element.Element;
import io.galvafen.telnetia.entity.element.Frame;
import io.galvafen.telnetia.entity.element.Page;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.event.UploadWorkEvent;
import io.galvafen.telnetia.image.GGlide;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.telnetia.ui.activity.login.LoginActivity;
import io.galvafen.telnetia.ui.activity.purchase.OrderInfoActivity;
import io.galvafen.telnetia.ui.dialog.BuyDialog;
import io.galvafen.telnetia.ui.dialog.TipDialog;
import io.galvafen.telnetia.ui.fragment.ProductFragment;
import io.galvafen.telnetia.ui.widget.element.EFrameView;
import io.galvafen.telnetia.ui.widget.element.EPhotoView;
import io.galvafen.telnetia.ui.widget.element.ETextView;
import io.galvafen.telnetia.ui.widget.template.PageView;
import io.galvafen.telnetia.ui.widget.template.TemplateView;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.RecycleUtil;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.ImageUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 存放模板生成需要使用的数据
 */
public class TemplateHelper {


    /**
     * Created only in build(); before that it is null, and methods that use it without a check
     * (resetPages, saveWorkData, the page views) need build() to have run first.
     */
    private PageContext mPageContext;
    /**
     * Kept from the constructor and passed into the PageContext that build() creates.
     */
    private Context mContext;
    /** 商品 */
    private Goods mGoods;
    /** 模板数据 */
    private Template mTemplate;
    /**
     * In new-work mode this is the caller's list, set through setUserPhoto before build(). In edit
     * mode build() replaces it with the photos that the PageContext parses from the saved content.
     */
    private List<UserPhoto> mSelectedPhotos;/*选择的用户图片(回传的url)*/
    /** 宽度、高度 */
    private float mWidth, mHeight;
    /** 厚度 */
    private int mThickness;
    /** 页数计数 */
    private int mPageNo, mCoverPageNo, mFlyPageNo, mInPageNo;
    /** 放入的图片索引 */
    private int mPhotoIndex;
    /** 作品详细数据 */
    private Work mWork;
    /** 页面数据 */
    private List<PageInfo> mPageInfos;
    /**
     * Cache of created PageViews keyed by page position. It is filled lazily by
     * getPageViewByPosition and emptied by resetPages and destroyAll, so views are rebuilt from
     * the current mPageInfos.
     */
    private Map<Integer, PageView> mPageViews;//页面视图
    /**
     * Copied into the PageContext at build() time, and pushed to it again by setEditMode once the
     * context exists. It selects between parsing saved content and building fresh pages from the
     * template.
     */
    private boolean isEditMode;//编辑模式
    private WorkDao mWorkDao;//作品数据访问
    /**
     * Field, not static, so each helper instance gets its own logger reference.
     */
    private Logger logger = LoggerFactory.getLogger(TemplateHelper.class);
    /**
     * Static, so every constructor call resets it for all instances. It is the step between
     * staggered page loads in initPageViews, in milliseconds.
     */
    public static int PAGE_VIEW_DELAYER = 300;/*页面绘制的延时*/

    /**
     * The step delay is tuned by the reported device year. For example, a device year of 2012
     * gives 500 ms per page and any year after 2013 gives 300 ms. The helper registers itself on
     * the event bus here, and destroyAll is the matching unregister.
     */
    public TemplateHelper(Context context) {
        int year = AppContext.me().getDeviceYear();
        if (year <= 2011) {
            PAGE_VIEW_DELAYER = 620;
        } else if (year <= 2012) {
            PAGE_VIEW_DELAYER = 500;
        } else if (year <= 2013) {
            PAGE_VIEW_DELAYER = 400;
        } else {
            PAGE_VIEW_DELAYER = 300;
        }
        this.mWorkDao = new WorkDao();
        this.mSelectedPhotos = new ArrayList<>();
        this.mPageInfos = new ArrayList<>();
        this.mPageViews = new HashMap<>();
        this.isEditMode = false;
        this.mThickness = 0;
        this.mPhotoIndex = 0;
        // All four counters start at zero because initPages uses mPageNo as the page number of
        // each PageInfo it appends.
        this.mPageNo = this.mCoverPageNo = this.mFlyPageNo = this.mInPageNo = 0;
        this.mContext = context;
        // Registration keeps this instance reachable from the bus until destroyAll unregisters it.
        BusProvider.getInstance().register(this);
    }

    public int getCoverPageNo() {
        return mCoverPageNo;
    }

    public int getFlyPageNo() {
        return mFlyPageNo;
    }

    public int getInPageNo() {
        return mInPageNo;
    }


    public Goods getGoods() {
        return mGoods;
    }

    public Work getWork() {
        return mWork;
    }

    public Template getTemplate() {
        return mTemplate;
    }

    public PageContext getPageContext() {
        return mPageContext;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * 创建模板
     *
     * @param goods    商品
     * @param template 模板
     * @param work     作品
     */
    public void create(Goods goods, Template template, Work work) {
        // Only stores the references; nothing is computed until build() runs.
        this.mGoods = goods;
        this.mTemplate = template;
        this.mWork = work;
    }

    public void setUserPhoto(List<UserPhoto> userPhoto) {
        // Replaces the list rather than copying it, so later changes by the caller are seen by
        // build() and processElementsPhoto.
        this.mSelectedPhotos = userPhoto;
    }

    public List<UserPhoto> getSelectedPhotos() {
        return mSelectedPhotos;
    }

    public void setEditMode(boolean isEditMode) {
        // Before build() the context is null, and the flag only takes effect when build() creates
        // the context from it.
        this.isEditMode = isEditMode;
        if (mPageContext != null) {
            mPageContext.setIsEditMode(isEditMode);
        }
    }

    public void setWidth(float width) {
        // Read by calculatePageScale, so it must be set before build() or resetPages to affect
        // page scales. A positive width takes precedence over the height.
        this.mWidth = width;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }

    public int getThickness() {
        return this.mThickness;
    }

    public int getPageCount() {
        // Counts every page kind together, so positions 0 to getCoverAndFlyPageCount()-1 are
        // covers and fly pages and the rest are inner pages.
        return this.mPageInfos.size();
    }

    /*
     * 预加载PageView到内存中
     */
    public void initPageViews() {
        // Runs 200 ms later on the app handler. Each page's element loading is then posted at a
        // growing delay so pages do not all initialize at once. With a 300 ms step and three
        // pages, the pages load 300, 600 and 900 ms after this runnable runs.
        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int delayer = PAGE_VIEW_DELAYER;
                for (int i = 0; i < getPageCount(); i++) {
                    // The view is created and cached now, on the handler thread, so the later
                    // runnable only initializes its template view's elements.
                    final PageView pageView = getPageViewByPosition(i);
                    AppContext.handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TemplateView templateView = pageView.getTemplateView();
                            // For goods id 409 the template background is made transparent, which
                            // matches the rounded-corner bitmap that getPageBitmapByPosition
                            // produces for the same goods.
                            if (StringUtils.equals(mGoods.getGoodsId(), "409")) {
                                templateView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            templateView.initElementData();
                        }
                    }, delayer);
                    delayer = delayer + PAGE_VIEW_DELAYER;
                }
            }
        }, 200);
    }

    /*
     * 获取所有页面视图
     */
    public List<PageView> getAllPageViews2() {
        // Goes through getPageViewByPosition, so any view not yet cached is created and cached as
        // a side effect.
        List<PageView> list = new ArrayList<>();
        for (int i = 0; i < this.getPageCount(); i++) {
            list.add(this.getPageViewByPosition(i));
        }
        return list;
    }

    /**
     * 生成页面视图的Bitmap
     *
     * @param showType 页面布局类型/五种布局 all,top,bottom,main,main_top,全部布局，顶部布局，底部布局，主要布局，主要加上布局
     */
    public synchronized Bitmap getPageBitmapByPosition(int position, float fixWidth, float fixHeight, ShowType showType) {
        // Synchronized because it temporarily changes the visibility of the shared cached page
        // view. Two concurrent renders of the same page would otherwise restore each other's
        // states wrongly.
        Benchmark.start("getPageBitmapByPosition");
        PageInfo info = getPageInfoByPosition(position);
        PageView pageView = this.getPageViewByPosition(position);
        ViewGroup viewGroup = pageView.getContentView();
        View showView = viewGroup;
        // Hides or shows children for the requested layer and records their previous visibility in
        // a tag. Every return path below calls restoreViewChild so the on-screen view is put back.
        showViewChild(viewGroup, showType);
        Bitmap bitmap;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // The base render size is the page's design size times its scale, for example 100 x 150 at
        // scale 2 gives 200 x 300. The branches below widen or shorten this for the chosen layer.
        float renderWidth = info.getWidth() * info.getScale();
        float renderHeight = info.getHeight() * info.getScale();
        // MAIN draws only the template view into an RGB_565 bitmap, which has no alpha channel and
        // uses half the memory of ARGB_8888.
        if (showType == ShowType.MAIN) {
            config = Bitmap.Config.RGB_565;
            renderHeight = (int) (info.getHeight() * info.getScale());
            showView = pageView.getTemplateView();
        } else if (showType == ShowType.MAIN_TOP) {
            // MAIN_TOP adds the page offsets so content placed at the offset is included. For
            // example, offsetY 20, height 150 and scale 2 give a render height of 340.
            renderHeight = (info.getOffsetY() + info.getHeight()) * info.getScale();
            renderWidth = (info.getOffsetX() + info.getWidth()) * info.getScale();
        } else if (showType == ShowType.TOP) {
            renderHeight = info.getTopHeight() * info.getScale();
        } else if (showType == ShowType.BOTTOM) {
            renderHeight = info.getFullHeight() * info.getScale();
        } else {
            renderHeight = info.getFullHeight() * info.getScale();
            renderWidth = info.getFullWidth() * info.getScale();
        }
        float width, height;
        // A fixed width takes precedence over a fixed height, and both keep the aspect ratio. For
        // example, a 200 x 300 render with fixWidth 100 gives a scale of 0.5 and a 100 x 150
        // bitmap. With neither set, the size is 70% of the render size, or 60% for device years up
        // to 2011.
        if (fixWidth > 0) {
            float scale = fixWidth / renderWidth;
            width = renderWidth * scale;
            height = renderHeight * scale;
        } else if (fixHeight > 0) {
            float scale = fixHeight / renderHeight;
            width = renderWidth * scale;
            height = renderHeight * scale;
        } else {
            float times = 0.7f;
            int year = AppContext.me().getDeviceYear();
            if (year <= 2011) {
                times = 0.6f;
            }
            width = renderWidth * times;
            height = renderHeight * times;
        }

        try {
            logger.e("dstWidth＝" + width + ";dstHeight=" + height);
            // The bitmap comes from GGlide.getBitmap, and a null result aborts with null after the
            // visibility is restored.
            bitmap = GGlide.getBitmap((int) width, (int) height, config);
            if (bitmap == null) {
                restoreViewChild(viewGroup);
                return null;
            }
        } catch (OutOfMemoryError e) {
            GGlide.clearMemory();
            RecycleUtil.delayedSystemGC();
            restoreViewChild(viewGroup);
            return null;
        }
        if (StringUtils.equals(mGoods.getGoodsId(), "409")) {
            // For goods id 409 the blank bitmap gets 25-pixel rounded corners before the page is
            // drawn onto it.
            bitmap = ImageUtils.roundCorners(bitmap, 25f);
        }

        Canvas canvas = new Canvas(bitmap);
        Matrix m = new Matrix();

        // The matrix maps render coordinates onto the smaller destination bitmap, so the view is
        // laid out at full render size and drawn scaled down. For example, a 200 x 300 layout
        // drawn into 100 x 150 uses a scale of 0.5 on both axes.
        m.setScale(width / renderWidth, height / renderHeight);
        canvas.concat(m);
        showView.measure((int) renderWidth, (int) renderHeight);
        showView.layout(0, 0, (int) renderWidth, (int) renderHeight);
        showView.draw(canvas);
        restoreViewChild(viewGroup);
        logger.d("PageBitmap getPageBitmapByPosition1 position:" + position + " bytes:" + bitmap.getByteCount());
        Benchmark.end("getPageBitmapByPosition");
        return bitmap;
    }

    /**
     * Passing zero for both fixed sizes selects the device-dependent 0.7 or 0.6 reduction.
     */
    public Bitmap getPageBitmapByPosition(int position, ShowType showType) {
        return getPageBitmapByPosition(position, 0, 0, showType);
    }

    /**
     * 获取页面视图，判断是否在缓存中，不存在创建并添加到缓冲
     *
     */
    public PageView getPageViewByPosition(int position) {
        // The first call for a position builds the view from mPageContext and that position's
        // PageInfo, so build() must have run.
        PageView pageView = this.mPageViews.get(position);
        if (pageView == null) {
            pageView = new PageView(mPageContext, this.getPageInfoByPosition(position));
            mPageViews.put(position, pageView);
        }
        return pageView;
    }

    /**
     * 处理元素的可见性
     */
    @SuppressWarnings("ResourceType")
    private void showViewChild(ViewGroup viewGroup, ShowType showType) {
        // Applies only to direct children of the page content. The tier tag decides the result:
        // MAIN hides tiers 1 and 2, MAIN_TOP hides tier 2, TOP keeps only tier 1, and BOTTOM keeps
        // only tier 2. Untagged children stay visible for MAIN and MAIN_TOP and are gone for TOP
        // and BOTTOM.
        logger.d("showViewChild showType:" + showType);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            // The current visibility is saved before any change so restoreViewChild can undo
            // exactly this pass.
            child.setTag(R.string.tag_element_visible, child.getVisibility());
            if (showType == ShowType.ALL) {
                // 显示所有
                child.setVisibility(View.VISIBLE);
            } else if (showType == ShowType.MAIN) {
                // 只显示中间布局
                child.setVisibility(View.VISIBLE);
                Object tag = child.getTag(R.string.tag_element_tier);
                if (tag != null) {
                    int level = (int) tag;
                    if (level == 1 || level == 2) {
                        child.setVisibility(View.GONE);
                        logger.d("showViewChild MAIN hide tier:" + level);
                    }
                }
            } else if (showType == ShowType.MAIN_TOP) {
                // 主要加上布局
                child.setVisibility(View.VISIBLE);
                Object tag = child.getTag(R.string.tag_element_tier);
                if (tag != null) {
                    int level = (int) tag;
                    if (level == 2) {
                        child.setVisibility(View.GONE);
                        logger.d("showViewChild MAIN_TOP hide tier:" + level);
                    }
                }
            } else if (showType == ShowType.TOP) {
                // 只显示上顶布局
                child.setVisibility(View.GONE);
                Object tag = child.getTag(R.string.tag_element_tier);
                if (tag != null) {
                    int level = (int) tag;
                    if (level == 1) {
                        child.setVisibility(View.VISIBLE);
                        logger.d("showViewChild TOP show tier:" + level);
                    }
                }
            } else if (showType == ShowType.BOTTOM) {
                // 只保留底部布局
                child.setVisibility(View.GONE);
                Object tier = child.getTag(R.string.tag_element_tier);
                if (tier != null) {
                    int level = (int) tier;
                    if (level == 2) {
                        child.setVisibility(View.VISIBLE);
                        logger.d("showViewChild BOTTOM show tier:" + level);
                    }
                }
            }
            // Nested groups are then processed by hidePreview, which hides unfilled user photos
            // and empty text without changing tiers.
            if (child instanceof ViewGroup) {
                hidePreview((ViewGroup) child);
            }
        }
    }

    /**
     * 隐藏不必要的元素
     */
    @SuppressWarnings("ResourceType")
    private void hidePreview(ViewGroup viewGroup) {
        // Recurses through nested groups and saves each child's visibility in a tag first, as
        // showViewChild does, so restoreViewChild can reverse it. Photo and frame views themselves
        // are not descended into.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            child.setTag(R.string.tag_element_visible, child.getVisibility());
            if ((child instanceof EPhotoView || child instanceof EFrameView)) {
                Object type = child.getTag(R.string.tag_element_type);
                Integer code = (Integer) child.getTag(R.string.tag_element_code);
                // 只处理用户图片
                if (type != null && code != null && code == 2 && type.equals("photo")) {
                    EPhotoView photoView = (EPhotoView) child;
                    Photo photo = photoView.getPhoto();
                    if (StringUtils.isNotEmpty(photo.getUrl()) &&
                            photo.getUrl().startsWith("imageid://")) {
                        photoView.setVisibility(View.VISIBLE);
                    } else {
                        photoView.setVisibility(View.INVISIBLE);
                    }
                }

                // 只处理用户图片
                if (type != null && code != null && code == 2 && type.equals("frame")) {
                    EFrameView photoView = (EFrameView) child;
                    Frame photo = photoView.getFrame();
                    if (StringUtils.isNotEmpty(photo.getUrl()) &&
                            photo.getUrl().startsWith("imageid://")) {
                        photoView.setVisibility(View.VISIBLE);
                    } else {
                        photoView.setVisibility(View.INVISIBLE);
                    }
                }

            } else if (child instanceof ViewGroup) {
                //递归处理
                hidePreview((ViewGroup) child);
            } else {
                Object type = child.getTag(R.string.tag_element_type);
                Integer code = (Integer) child.getTag(R.string.tag_element_code);
                // 不显示未输入的文本
                if (type != null && code != null && code == 19 && type.equals("text")) {
                    ETextView textView = (ETextView) child;
                    if (TextUtils.isEmpty(textView.getText())) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * 恢复元素的显示
     */
    @SuppressWarnings("ResourceType")
    private void restoreViewChild(ViewGroup viewGroup) {
        // Walks the whole tree recursively and restores any child that has a saved visibility tag.
        // Children that were never tagged keep their current state.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            Object visible = child.getTag(R.string.tag_element_visible);
            if (visible != null) {
                child.setVisibility((int) visible);
            }
            if (child instanceof ViewGroup) {
                restoreViewChild((ViewGroup) child);
            }
        }
    }

    /**
     * 根据页索引，获取页面信息
     */
    public PageInfo getPageInfoByPosition(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getPageCount()-1, including
        // any position after destroyAll clears the list.
        return mPageInfos.get(position);
    }

    /**
     * 构建模板基础数据
     * 包含选择photo的url处理，模版尺寸的配置。
     *
     */
    public void build() throws JSONException {
        logger.d("build");
        // The context is created fresh on every build(). Edit mode rebuilds pages from the work's
        // saved content, and new-work mode builds them from the template and the selected photos.
        this.mPageContext = new PageContext(this.mContext, this.mWork, this.mGoods, this.mTemplate, this.isEditMode);
        if (this.isEditMode == true) {
            if (StringUtils.isEmpty(this.mWork.getContent())) {
                // If the passed work has no content loaded, the content is read from the stored
                // work with the same local id, which must exist.
                this.mWork.setContent(this.mWorkDao.getWorkByLocalId(this.mWork.getLocalId()).getContent());
            }
            this.mPageContext.parseContent();
            this.mPageContext.parsePhotos();
            this.setUserPhoto(this.mPageContext.getPhotoGroup().getPhotos());
        } else {
            logger.d("mSelectedPhotos.size():" + this.mSelectedPhotos.size());
            // The SKU is chosen from the template's attribute values and the number of selected
            // photos. The first selected photo becomes the cover image, so at least one photo must
            // be selected.
            this.mWork.setWorkSkus(
                    PhotoBookTpl.calculateSkusByPhotos(
                            this.mTemplate.getTemplateInfo().getAttrvalue(),
                            this.mSelectedPhotos.size(),
                            this.mGoods.getSkus()));
            this.mWork.setCoverImage(new Photo("imageid://" + mSelectedPhotos.get(0).getId()));
            this.mPageContext.setPhotoGroup(new PhotoGroup(this.mSelectedPhotos));
        }
        String categoryId = this.mTemplate.getTemplateInfo().getCategoryId();
        if (StringUtils.isNotEmpty(categoryId)) {
            this.mPageContext.setSoupList(new SoupDao().getListByType(categoryId));
        }
        // Looks up the attribute value for the chosen SKU's properties, and the thickness stays at
        // 0 when none matches.
        Attrvalue attrvalue = this.mTemplate.getTemplateInfo().getAttrvalue().get(mWork.getWorkSkus().getProperties());
        if (attrvalue != null) {
            this.mThickness = attrvalue.getThickness();
        }
        // Must come last, because the page builders read the photo group, the SKU and the page
        // context set up above.
        this.initPages();
        logger.d("UserPhotos: " + this.mSelectedPhotos.size());
    }

    /**
     * 初始化页数据，模版数据信息转换
     */
    public void initPages() throws JSONException {
        // The order matters: page numbers are assigned from the running counter, and initInPage
        // passes mFlyPageNo to the in-page calculation, so covers and fly pages must be counted
        // first.
        this.initCover();    //Template -> PageInfo
        this.initFlyPage();
        this.initInPage();
    }


    /**
     * 初始化封面
     */
    private void initCover() throws JSONException {
        // The design sizes are strings in the template info, and Float.parseFloat throws
        // NumberFormatException if one is not numeric.
        float w = Float.parseFloat(this.mTemplate.getTemplateInfo().getDesignwFace());
        float h = Float.parseFloat(this.mTemplate.getTemplateInfo().getDesignhFace());
        logger.d("initCover w:" + w + " h:" + h);
        if (this.isEditMode == true) {
            JSONArray cover = this.mPageContext.getCoverPages();
            // Edit mode creates one cover page per stored element array without reassigning
            // photos, because the saved elements already hold their urls.
            for (int i = 0; i < cover.length(); i++) {
                PageInfo p = new PageInfo();
                p.setPageNo(this.mPageNo);
                p.setType(PageType.COVER);
                p.setWidth(w);
                p.setHeight(h);
                p.setWork(this.mWork);
                p.setElements(cover.getJSONArray(i));
                this.calculatePageScale(p);
                this.mPageInfos.add(p);
                this.mPageNo++;
                this.mCoverPageNo++;
            }
        } else {
            for (Cover c : this.mTemplate.getContent().getCover()) {
                // Every template cover marked default "1" becomes a page, so zero or several
                // covers are possible. Each gets fresh ids and photo urls, then is registered with
                // the context so buildContent can serialize it.
                if (StringUtils.equals(c.getDefault(), "1")) {
                    JSONArray elements = new JSONArray(c.getCoverContent());
                    PageInfo p = new PageInfo();
                    p.setPageNo(this.mPageNo);
                    p.setType(PageType.COVER);
                    p.setWidth(w);
                    p.setHeight(h);
                    p.setWork(this.mWork);
                    p.setElements(elements);
                    p.setIsEdit(c.isEdit());
                    this.calculatePageScale(p);
                    this.processElementsPhoto(p);
                    this.mPageContext.addCoverPage(elements);
                    this.mPageInfos.add(p);
                    this.mPageNo++;
                    this.mCoverPageNo++;
                }
            }
        }
    }

    /**
     * 初始化飞页
     */
    private void initFlyPage() throws JSONException {
        float w = Float.parseFloat(this.mTemplate.getTemplateInfo().getDesignwFlypage());
        float h = Float.parseFloat(this.mTemplate.getTemplateInfo().getDesignhFlypage());
        logger.d("initFlyPage w:" + w + " h:" + h);
        int pics = 0;
        String flyPageType = this.mTemplate.getTemplateInfo().getFlypageType();
        // In edit mode pics comes from the "page" element of the stored fly pages. The loop
        // overwrites it each time, so the last fly page that has such an element decides.
        if (isEditMode == true) {
            JSONArray flyPages = this.mPageContext.getFlyPages();
            for (int i = 0; i < flyPages.length(); i++) {
                PageInfo p = new PageInfo();
                p.setPageNo(this.mPageNo);
                p.setType(PageType.FLY);
                p.setWidth(w);
                p.setHeight(h);
                p.setWork(this.mWork);
                p.setElements(flyPages.getJSONArray(i));
                this.calculatePageScale(p);
                this.mPageInfos.add(p);
                this.mPageNo++;
                this.mFlyPageNo++;
                for (int j = 0; j < flyPages.getJSONArray(i).length(); j++) {
                    JSONObject element = flyPages.getJSONArray(i).getJSONObject(j);
                    if (element.has("elementType") && StringUtils.equals(element.getString("elementType"), "page")) {
                        pics = element.getInt("pics");
                        break;
                    }
                }
            }
        } else {
            for (FlyPage f : this.mTemplate.getContent().getFlypage()) {
                // With the "pnum" fly page type, only a fly page whose pnum equals the SKU
                // properties is used. The break means at most one fly page is created in new-work
                // mode.
                if (StringUtils.equals(flyPageType, "pnum")) {
                    if (StringUtils.equals(f.getFlypagePnum(), mWork.getWorkSkus().getProperties()) == false) {
                        continue;
                    }
                }
                JSONArray elements = new JSONArray(f.getFlypageContent());
                PageInfo p = new PageInfo();
                p.setPageNo(this.mPageNo);
                p.setType(PageType.FLY);
                p.setWidth(w);
                p.setHeight(h);
                p.setWork(this.mWork);
                p.setElements(elements);
                this.calculatePageScale(p);
                processElementsPhoto(p);
                this.mPageContext.addFlyPage(elements);
                this.mPageInfos.add(p);
                this.mPageNo++;
                this.mFlyPageNo++;
                pics = f.getPics();
                break;
            }
        }

        // pics is the photo count read above. "location" groups the photos by location with it,
        // and any other type splits them into groups of that size. It stays 0 when no fly page
        // supplied a value.
        if (StringUtils.equals(flyPageType, "location")) {
            this.mPageContext.getPhotoGroup().groupByLocation(pics);
        } else {
            this.mPageContext.getPhotoGroup().splitGroups(pics);
        }

        logger.d("FlyPage Pics:" + pics);
    }

    /**
     * 初始化内页
     */
    private void initInPage() throws JSONException {
        // Resets the photo cursor so inner pages start from the first selected photo, independent
        // of photos taken while building covers.
        this.mPhotoIndex = 0;
        float w = Float.parseFloat(this.mTemplate.getTemplateInfo().getDesignwInside());
        float h = Float.parseFloat(this.mTemplate.getTemplateInfo().getDesignhInside());
        logger.d("initInPage w:" + w + " h:" + h);
        if (isEditMode == true) {
            JSONArray inPage = this.mPageContext.getInPages();
            for (int i = 0; i < inPage.length(); i++) {
                PageInfo p = new PageInfo();
                p.setPageNo(this.mPageNo);
                p.setType(PageType.IN);
                p.setWidth(w);
                p.setHeight(h);
                p.setWork(mWork);
                p.setElements(inPage.getJSONArray(i));
                this.calculatePageScale(p);
                this.mPageInfos.add(p);
                this.mPageNo++;
                this.mInPageNo++;
            }
        } else {
            int[] pics;
            int skusSize = this.mGoods.getSkus().size();
            pics = new int[skusSize];
            for (int i = 0; i < this.mGoods.getSkus().size(); i++) {
                pics[i] = Integer.parseInt(this.mGoods.getSkus().get(i).getProperties());
            }
            // 根据尺寸调整当前尺寸的可选布局
            List<InPage> inpages = this.mTemplate.getContent().getInpage();
            // The in-page layouts are chosen from the goods, the template's in-page list, the
            // selected photos and the fly page count. Their element arrays are registered as
            // returned, without passing through processElementsPhoto here.
            List<InPage> ins = PhotoBookTpl.calculateInPageContents(mGoods, inpages, this.mSelectedPhotos, this.mFlyPageNo, this.mTemplate.getTemplateInfo());
            for (int i = 0; i < ins.size(); i++) {
                InPage inPage = ins.get(i);
                JSONArray elements = inPage.getInpageContentJSON();
                PageInfo p = new PageInfo();
                p.setPageNo(this.mPageNo);
                p.setType(PageType.IN);
                p.setWidth(w);
                p.setHeight(h);
                p.setWork(this.mWork);
                p.setElements(elements);
                this.calculatePageScale(p);
                this.mPageContext.addInPage(elements);
                this.mPageInfos.add(p);
                this.mPageNo++;
                this.mInPageNo++;
            }
        }
    }

    /**
     * Returns the first element whose elementType is "page", parsed through Element.parseElement,
     * or null when the array has none.
     */
    private Page loadPageElement(JSONArray elements) throws JSONException {
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            if (element.has("elementType") && StringUtils.equals(element.getString("elementType"), "page")) {
                return (Page) Element.parseElement(element);
            }
        }
        return null;
    }

    /**
     * 计算页面的缩放比例
     */
    private void calculatePageScale(PageInfo p) {
        // Only one dimension drives the scale, and the other follows it. For example, mWidth 720
        // on a 1440-wide page gives 0.5. With neither size set, the scale is 1.
        if (this.mWidth > 0) {
            // 不保留原始比例
            p.setScale(this.mWidth / p.getWidth());
        } else if (this.mHeight > 0) {
            // 不保留原始比例
            p.setScale(this.mHeight / p.getHeight());
        } else {
            // 保留原始比例
            p.setScale(1.0f);
        }
    }

    /**
     * 处理页面元素 生成新的元素id，判断是否需要通过照片库添加照片
     *
     * @param p
     * @throws JSONException
     */
    public void processElementsPhoto(PageInfo p) throws JSONException {
        // Changes the JSON in place. Every element gets a new random UUID as its id, and only
        // photo and frame elements have their url set, depending on their "type" code. Types not
        // listed below, including 2, keep their template url.
        JSONArray elements = p.getElements();
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            element.put("id", TelnetiaUtils.randomUUID().toString());
            if (StringUtils.equals(element.getString("elementType"), "photo")
                    || StringUtils.equals(element.getString("elementType"), "frame")) {
                int type = -1;
                type = element.getInt("type");
                switch (type) {
                    case 0: //添加用户选择的图片
                        // On fly pages, type-0 photo elements get a random selected photo and
                        // frames are left alone. The continue skips the log line. Other pages take
                        // photos in order through mPhotoIndex and leave the url unchanged once all
                        // photos are used.
                        if (p.getType() == PageType.FLY) {
                            if (StringUtils.equals(element.getString("elementType"), "photo")) {
                                int index = TelnetiaUtils.random(0, this.mSelectedPhotos.size() - 1);
                                String url = "imageid://" + this.mSelectedPhotos.get(index).getId();
                                element.put("url", url);
                            }
                            continue;
                        } else if (mPhotoIndex < this.mSelectedPhotos.size()) {
                            String url = "imageid://" + this.mSelectedPhotos.get(mPhotoIndex).getId();
                            this.mPhotoIndex++;
                            element.put("url", url);
                        }
                        break;
                    case 1: //更新封面图片
                        // Type 1 uses the work's cover image url if one is set, and otherwise
                        // falls back to the first selected photo.
                        if (mWork.getCoverImage() != null && StringUtils.isNotEmpty(mWork.getCoverImage().getUrl())) {
                            element.put("url", mWork.getCoverImage().getUrl());
                        } else {
                            String url = "imageid://" + this.mSelectedPhotos.get(0).getId();
                            element.put("url", url);
                            logger.w("cover is null");
                        }
                        break;
                    case 3: //使用最后一张照片
                        // Type 3 always uses the last selected photo, and type 4 a random one.
                        // Both need a non-empty selection, or get() throws
                        // IndexOutOfBoundsException.
                        String url = "imageid://" + this.mSelectedPhotos.get(this.mSelectedPhotos.size() - 1).getId();
                        element.put("url", url);
                        break;
                    case 4: //随机抽取图片
                        int index = TelnetiaUtils.random(0, this.mSelectedPhotos.size() - 1);
                        url = "imageid://" + this.mSelectedPhotos.get(index).getId();
                        element.put("url", url);
                        break;
                    default:
                        break;
                }
                logger.d("processElementsPhoto " + element.get("url"));
            }
        }
    }

    /**
     * 获取页面标题
     */
    public String getTitleOfPage(int position) {
        String title = "";
        // Photobook covers are titled as back cover and front cover together, goods 409 uses the
        // bare title, and other goods append the cover label.
        if (mPageInfos.get(position).getType() == PageType.COVER) {
            if (StringUtils.equals(mGoods.getGoodsType(), "photobook")) {
                title = mGoods.getTitle() + " 封底/" + mGoods.getTitle() + " 封面";
            } else if (StringUtils.equals(mGoods.getGoodsId(), "409")) {
                title = mGoods.getTitle();
            } else {
                title = mGoods.getTitle() + " 封面";
            }
        } else if (mPageInfos.get(position).getType() == PageType.FLY) {
            if (StringUtils.equals(mGoods.getGoodsType(), "photobook")) {
                // Photobook fly pages are titled by the page position with a literal leading "0".
                // For example, position 1 gives "<title> 01".
                title = mGoods.getTitle() + " 封面/" + mGoods.getTitle() + " 0" + position;
            } else {
                title = mGoods.getTitle() + " 封面";
            }
        } else {
            title = getInPageTitle(position);
        }
        return title;
    }

    private String getInPageTitle(int position) {
        String title;
        if (StringUtils.equals(mGoods.getGoodsType(), "photobook")) {
            // The number counts from the first page after the covers. With one cover and one fly
            // page, the first inner page has pageNo 2, which gives 2 - 1 + 1 = 2 and is padded to
            // "02".
            String pageNo = String.valueOf(mPageInfos.get(position).getPageNo() - this.getCoverPageNo() + 1);
            if (pageNo.length() == 1) {
                pageNo = "0" + pageNo;
            }
            title = mGoods.getTitle() + " " + pageNo;
        } else if (StringUtils.equals(mGoods.getGoodsType(), "calendar")) {
            // Calendar pages are titled by a year-month derived from the work's
            // "hitachi_start_date" entry and the page position.
            title = TelnetiaUtils.getYearMonth(mWork.getWorkInfo().get("hitachi_start_date"), position);
        } else {
            title = mGoods.getTitle() + " " + (mPageInfos.get(position).getPageNo() - this.getCoverPageNo() + 1);
        }
        return title;
    }

    /**
     * 回收所有的资源
     */
    public void destroyAll() {
        logger.d("destroyAll");
        // Unregisters first so this helper receives no further bus events. It then posts
        // TemplateDestroyEvent for other listeners and drops the app-level reference. The page
        // lists are emptied, so getPageCount() returns 0 afterwards.
        BusProvider.getInstance().unregister(this);
        BusProvider.getInstance().post(new TemplateDestroyEvent());
        AppContext.me().clearTemplateHelper();
        this.mPageInfos.clear();
        this.mPageViews.clear();
        RecycleUtil.delayedSystemGC();
    }

    /**
     * Needs build() first, since it uses mPageContext. The views are cleared so they are rebuilt
     * from the new page infos and loaded again, and the page counts start over.
     */
    public void resetPages() throws JSONException {
        // The counters are reset before initPages so page numbers start again at 0 rather than
        // continuing after the old pages.
        this.mPageNo = this.mCoverPageNo = this.mFlyPageNo = this.mInPageNo = 0;
        this.mPageContext.reset();
        if (this.isEditMode == true) {
            this.mPageContext.parseContent();
        }
        this.mPageInfos.clear();
        this.mPageViews.clear();
        this.initPages();
        this.initPageViews();
        RecycleUtil.delayedSystemGC();
    }

    /**
     * 保存作品数据
     */
    public void saveWorkData() {
        try {
            if (AppContext.me().isLogined()) {
                // When logged in, a missing account id or one starting with "-" is replaced with
                // the logged-in account's id before saving.
                if (StringUtils.isEmpty(mWork.getAccountId()) || this.mWork.getAccountId().startsWith("-")) {
                    this.mWork.setAccountId(AppContext.me().getLoginData().getAccountinfo().getId());
                }
            }
            // If buildContent throws JSONException, neither the save nor the upload event happens
            // and the error is only logged.
            mWork.setContent(this.mPageContext.buildContent());
            mWorkDao.saveOrUpdate(mWork);
            // 发送作品保存事件，作品上传
            BusProvider.getInstance().post(new UploadWorkEvent(mWork));
            logger.d("saveWorkData:" + mWork.toString());
        } catch (JSONException e) {
            logger.e("failed to saveWorkData", e);
        }
    }

    /**
     * 保存作品数据
     */
    public void updateWorkData() {
        // Same as saveWorkData but posts no upload event, so it only stores the work locally.
        try {
            if (AppContext.me().isLogined()) {
                if (StringUtils.isEmpty(mWork.getAccountId()) || this.mWork.getAccountId().startsWith("-")) {
                    this.mWork.setAccountId(AppContext.me().getLoginData().getAccountinfo().getId());
                }
            }
            mWork.setContent(this.mPageContext.buildContent());
            mWorkDao.saveOrUpdate(mWork);
        } catch (JSONException e) {
            logger.e("failed to updateWorkData", e);
        }
    }

    /**
     * 保存编辑结构结果
     *
     * @param activity
     */
    public void actionSaveWork(final Activity activity) {
        // Forces portrait before saving, then returns to MainActivity showing ProductFragment.
        // CLEAR_TOP removes the activities above it, and the editor finishes with a fade.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.saveWorkData();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("param_home_page", ProductFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        activity.finish();
    }

    /**
     * 触发返回时的操作
     *
     * @param isEditWork
     */
    public void actionBack(final Activity activity, boolean isEditWork, boolean isEdited) {
        String contentString = "是否保存作品？";
        // An edited existing work finishes at once, with a toast when something changed, and saves
        // nothing itself. A new work asks through the three-button dialog.
        if (isEditWork) {
            if (isEdited) {
                UIHelper.toastMessage(activity, "保存成功");
            }
            activity.finish();
        } else {
            showGoodsDialog(activity, contentString);
        }
    }

    /*
     * 书籍类弹窗
     */
    private void showGoodsDialog(final Activity activity, String content) {
        // clickL does nothing, clickM finishes with RESULT_OK, and clickR saves and returns to the
        // product page when logged in. When not logged in, clickR starts login with request code
        // 100.
        TipDialog dialog = new TipDialog(activity, new TipDialog.TipDialogListener() {
            @Override
            public void clickL() {

            }

            @Override
            // 中间有返回事件，所以需要activity的引用传递过来
            public void clickM() {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void clickR() {
                if (AppContext.me().isLogined()) {
                    saveWorkData();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("param_home_page", ProductFragment.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivityForResult(intent, 100);
                }
            }
        }, TipDialog.CountBtn.THREE);
        dialog.show();
        // The labels and message are set after show(), on the dialog that is already displayed.
        dialog.setBtnContent("取消", "保存作品", "重选图片");
        dialog.setMessage(content);
    }

    // 编辑弹窗
    private void showEditDialog(final Activity activity, String content, final int fromActivity) {
        // On confirm while logged in the work is saved. fromActivity 1 then just finishes, and any
        // other value returns to MainActivity with ProductFragment. Without a login, LoginActivity
        // starts with request code 100.
        new MaterialDialog.Builder(activity)
                .content(content)
                .negativeText("取消")
                .negativeColorRes(R.color.font_pink_80)
                .positiveText("确定")
                .positiveColorRes(R.color.font_pink_80)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        if (AppContext.me().isLogined()) {
                            saveWorkData();
                            if (fromActivity == 1) {
                                activity.finish();
                            } else {
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("param_home_page", ProductFragment.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivityForResult(intent, 100);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /*
     * 触发立即购买
     */
    public void actionBuy(final Activity activity) {
        // check valid of account
        if (AppContext.me().isAccountNotValid(activity)) {
            return;
        }
        // A work whose check by TemplateUtils.checkWorkComplete fails cannot be bought, and the
        // toast asks the user to replace the missing images.
        String localId = mWork.getLocalId();
        // check validation of works
        if (!TemplateUtils.checkWorkComplete(localId)) {
            UIHelper.toastMessageMiddle(activity, "作品图片丢失，无法购买，请更换缺失图片");
        } else {
            // goto buy
            BuyDialog dialog = new BuyDialog(activity, new BuyDialog.BuyDialogListener() {
                @Override
                public void editBack() {

                }

                //点击购买后的动作：
                //1.更新元素内容；
                //2.发送作品上传的事件；
                //3.活动界面跳转，到生成订单的页面；
                @Override
                public void buy() {
                    // If building the content fails, buy() stops before any upload event is posted
                    // or the order screen opens.
                    if (!TemplateUI.buildContent(activity, mPageContext)) {
                        return;
                    }
                    BusProvider.getInstance().post(new UploadWorkEvent(mWork));

                    Intent intent = new Intent(activity, OrderInfoActivity.class);
                    intent.putExtra("param_work_local_id", mWork.getLocalId());
                    intent.putExtra("param_goods", mGoods);
                    activity.startActivity(intent);
                    // After the order screen starts, the helper switches to edit mode, so a later
                    // build() or resetPages parses the saved content instead of regenerating pages
                    // from the template.
                    setEditMode(true);
                }
            });
            dialog.show();
        }
    }

    /**
     * Because pages are appended as covers, then fly pages, then inner pages, this sum is also the
     * position of the first inner page. For example, one cover and one fly page give 2.
     */
    public int getCoverAndFlyPageCount() {
        return this.mCoverPageNo + this.mFlyPageNo;
    }
}
