/*
 * Builds a page's views from a JSON template and fills them with data. setPageInfo posts one pass
 * that parses and sorts the elements, measures how far tier 1 and 2 (bleed) elements reach past
 * the page edges to set the page offsets, creates one element view per element, and then fills
 * those views. While views are created, many are sorted by type code into maps keyed by their
 * model. initData and the public processPhoto later scan those maps, matching a model's imgid
 * against the photo being shown. setPageView and setDateStr must be called before the posted pass
 * runs, because it reads both. setSoup, setCoverFrame, setPageBackground and initElementData only
 * reach views that the pass has already created.
 */
package io.galvafen.telnetia.ui.widget.template;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.LocationInfo;
import io.galvafen.telnetia.bean.WeatherInfo;
import io.galvafen.telnetia.dto.WeathersDTO;
import io.galvafen.telnetia.entity.Cover;
import io.galvafen.telnetia.entity.Soup;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.element.Background;
import io.galvafen.telnetia.entity.element.Calendar;
import io.galvafen.telnetia.entity.element.Canvas;
import io.galvafen.telnetia.entity.element.Common;
import io.galvafen.telnetia.entity.element.Decoration;
import io.galvafen.telnetia.entity.element.Element;
import io.galvafen.telnetia.entity.element.Frame;
import io.galvafen.telnetia.entity.element.Page;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.entity.element.Smart;
import io.galvafen.telnetia.entity.element.Special;
import io.galvafen.telnetia.entity.element.Text;
import io.galvafen.telnetia.event.ChangeCoverTypeEvent;
import io.galvafen.telnetia.module.CalendarModule;
import io.galvafen.telnetia.module.TemplateModule;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.telnetia.template.PhotoGroup;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.template.calendar.CalendarInfo;
import io.galvafen.telnetia.ui.widget.element.EBackgroundView;
import io.galvafen.telnetia.ui.widget.element.ECalendarView;
import io.galvafen.telnetia.ui.widget.element.ECanvasView;
import io.galvafen.telnetia.ui.widget.element.EDecorationView;
import io.galvafen.telnetia.ui.widget.element.EFrameView;
import io.galvafen.telnetia.ui.widget.element.EPhotoView;
import io.galvafen.telnetia.ui.widget.element.ESmartView;
import io.galvafen.telnetia.ui.widget.element.ESpecialView;
import io.galvafen.telnetia.ui.widget.element.ETextView;
import io.galvafen.telnetia.ui.widget.element.InitResources;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.TextChangedAdapter;
import io.galvafen.library.core.http.api.HttpResponseListener;
import io.galvafen.library.core.http.response.HttpResponse;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.BaseDate;
import io.galvafen.library.util.date.Date;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 根据模板初始化相关UI，子元素由子view init 完成初始化，对外提供一些public接口调用，请查看元素子类实现接口
 */
public class TemplateView extends RelativeLayout {

    private final Logger logger = LoggerFactory.getLogger(TemplateView.class);
    /**
     * Holds the content view that receives bleed-tier views. initElement calls setContentHeight on
     * it without a null check, so it must be set before the pass posted by setPageInfo runs.
     */
    private PageView mPageView;
    /**
     * Read from the page context at the start of the posted pass. processPhoto searches its
     * grouped photos to find the group that holds a given photo.
     */
    private PhotoGroup mPhotoGroup;
    private PageContext mPageContext;
    private PageInfo mPageInfo;

    public void setPageView(PageView pageView) {
        this.mPageView = pageView;
    }

    /**
     * 所有元素，例如：文字、背景、贴纸、边框等
     */
    private List<Element> mElements = new ArrayList<>();

    /**
     * Text views keyed by their model, one map per text type, filled by dispatchText. processPhoto
     * rewrites only the entries whose model imgid equals the imgid it is given.
     */
    private Map<Text, ETextView> mPhotoAgeNMap = new HashMap<>();
    private Map<Text, ETextView> mPhotoAgeCMap = new HashMap<>();
    private Map<Text, ETextView> mCameraInfoMap = new HashMap<>();
    private Map<Text, ETextView> mPhotoDateMap = new HashMap<>();
    private Map<Text, ETextView> mCalendarDateMap = new HashMap<>();
    private Map<Text, ETextView> mPhotoDescMap = new HashMap<>();
    /**
     * Frame views keyed by their model. initData uses it to show grouped pictures, and
     * setCoverFrame forwards cover changes to type 1 frames through it.
     */
    private Map<Frame, EFrameView> mFrameMap = new HashMap<>();
    private Map<Text, ETextView> mPhotoTimeRange = new HashMap<>();
    private Map<Text, ETextView> mPhotoConut = new HashMap<>();
    /**
     * Type 2 smart views. Like mPhotoConut, they get the size of the photo group that holds the
     * matched photo.
     */
    private Map<Smart, ESmartView> mPhotoConut2 = new HashMap<>();
    /**
     * Photo models and frame models in sorted element order. initData walks them, and the frame
     * order decides which photo group each frame takes.
     */
    private List<Photo> mPhotos = new ArrayList<>();
    private List<Frame> mFrames = new ArrayList<>();
    /**
     * Every background view. setPageBackground changes the URL of all of them at once.
     */
    private List<EBackgroundView> mBackgroundViews = new LinkedList<>();
    private List<EPhotoView> mPhotoViews = new ArrayList<>();
    /**
     * Views for text types 6, 7 and 8. Only the last view of each type is kept, and initData fills
     * it from the lunar data of the birthday.
     */
    private ETextView mBirthLunarView;
    private ETextView mShengXiaoView;
    private ETextView mConstellationView;
    /**
     * Decorations of type 1. They stay hidden until processPhoto sees a photo taken on the
     * birthday's month and day.
     */
    private Map<Decoration, EDecorationView> mBirthMap = new HashMap<>();
    /**
     * Canvas views and canvas models keyed by relateID. Elements whose relateFID names a canvas
     * are nested inside its view and take its imgid.
     */
    private Map<String, ECanvasView> mCanvasViewMap = new HashMap<>();
    private Map<String, Canvas> mCanvasMap = new HashMap<>();
    /**
     * Every element view in the order it was created, including tier views that are never
     * attached. initElementData walks this list.
     */
    private List<View> mViews = new LinkedList<>();
    /**
     * Calendar date string set by setDateStr. It feeds Calendar elements, type 23 texts and the
     * type 6 zodiac decorations, so it must be set before the posted pass runs.
     */
    private String mCalendarDate;
    /**
     * Left and right separator decorations paired with description texts by imgid. initData
     * positions them and switches them with the description's text.
     */
    private Map<Decoration, EDecorationView> mColonLeftMap = new HashMap<>();
    private Map<Decoration, EDecorationView> mColonRightMap = new HashMap<>();
    private Map<Decoration, EDecorationView> mHolidayMap = new HashMap<>();
    private Map<Decoration, EDecorationView> mCalendarMap = new HashMap<>();
    private Map<Decoration, EDecorationView> mZodiacImgs = new HashMap<>();
    private Map<Smart, ESmartView> mLocationMap = new HashMap<>();
    private Map<Text, ETextView> mLocationMap2 = new HashMap<>();
    private Map<Smart, ESmartView> mWeatherMap = new HashMap<>();
    private Map<Smart, ESmartView> mCalPhotoTimeRangeMap = new HashMap<>();
    private Map<Smart, ESmartView> mGroupPhotoMap = new HashMap<>();
    private Map<Smart, ESmartView> mSoupViewMap = new HashMap<>();

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the context and page, then returns at once if the page has no elements. The fields
     * stay assigned even then, but no views are built.
     */
    public void setPageInfo(final PageContext pageContext, final PageInfo pageInfo) {
        this.mPageContext = pageContext;
        this.mPageInfo = pageInfo;

        if (mPageInfo.getElements() == null)
            return;
        if (mPageInfo.getElements().length() == 0)
            return;

        // The build runs later through the app handler rather than inside this call. Callers
        // therefore see no views right after setPageInfo returns.
        AppContext.handler().post(new Runnable() {
            @Override
            public void run() {
                mPhotoGroup = mPageContext.getPhotoGroup();
                // The order matters. initElement must fill mElements and the canvas views before
                // initView adds views, and initView must fill the type maps before initData scans
                // them.
                initElement();
                initView();
                initData();
                List<Soup> soups = mPageContext.getSoupList();
                // When soups exist, one is picked at random with TelnetiaUtils.random over indexes
                // 0 to size - 1, and it fills the type 6 smart views.
                if (CollectionUtils.isNotEmpty(soups)) {
                    int index = TelnetiaUtils.random(0, soups.size() - 1);
                    setSoup(soups.get(index));
                }
            }
        });
    }

    /**
     * 初始化元素
     */
    private void initElement() {
        //解析元素
        JSONArray elements = null;
        Element element = null;
        // A parsing exception stops the loop, but elements already added are kept and still sorted
        // and laid out below.
        try {
            elements = mPageInfo.getElements();
            for (int i = 0; i < elements.length(); i++) {
                // Element.parseElement returns null for JSON it does not turn into an element.
                // That entry is logged and skipped.
                element = Element.parseElement(elements.getJSONObject(i));
                if (element != null) {
                    mElements.add(element);
                    // Canvas views are created here, before initView runs, so a child sorted ahead
                    // of its canvas still finds its container in addElementView.
                    if (element instanceof Canvas) {
                        Canvas tempFrame = (Canvas) element;
                        mCanvasMap.put(tempFrame.getRelateID(), (Canvas) element);
                        mCanvasViewMap.put(tempFrame.getRelateID(), new ECanvasView(mPageContext, mPageInfo, tempFrame));
                    } else if (element instanceof Page) {
                        mPage = (Page) element;
                    } else if (element instanceof Background) {
                    }
                } else {
                    logger.w("Element is null " + elements.getJSONObject(i));
                }
            }
        } catch (Exception e) {
            logger.e("解析元素失败", e);
        }
        // Sorting by Element's natural order decides the order in which initView adds views. Views
        // added later draw above earlier ones in the same parent.
        Collections.sort(mElements);

        // These track the farthest reach of bleed elements. offsetX and offsetY start at 0 and
        // only go negative, and the other four start at 0 and only grow.
        float offsetY = 0;
        float topHeight = 0;
        float offsetX = 0;
        float leftWidth = 0;
        float bottomHeight = 0;
        float rightWidth = 0;

        for (Element ele : mElements) {
            if (ele instanceof Common) {
                Common common = (Common) ele;
                // An element nested in a canvas copies the canvas imgid, so imgid matches in
                // processPhoto and initData treat it as bound to the canvas photo. It is left out
                // of the bleed measure.
                if (StringUtils.isNotEmpty(common.getRelateFID())) {
                    if (mCanvasMap.get(common.getRelateFID()) != null) {
                        common.setImgid(mCanvasMap.get(common.getRelateFID()).getImgid());
                    }
                } else if (common.getTier() == 1 || common.getTier() == 2) {//出血

                    // Example for the top edge: a bleed element with y = -20 and height 50 gives
                    // offsetY = -20 and topHeight = 30. Later the page gets offsetY 20 and
                    // topHeight 20 + 30 = 50.
                    if (common.getY() < offsetY) {
                        offsetY = common.getY();
                    }
                    if (common.getY() + common.getHeight() > topHeight) {
                        topHeight = common.getY() + common.getHeight();
                    }


                    if (common.getX() < offsetX) {
                        offsetX = common.getX();
                    }
                    if (common.getX() + common.getWidth() > leftWidth) {
                        leftWidth = common.getX() + common.getWidth();
                    }

                    // Only bottoms past the page height count. With page height 1000 and an
                    // element at y = 980 with height 40, bottomHeight is 1020 and the page's
                    // bottom height becomes 20.
                    if (common.getY() + common.getHeight() > bottomHeight && common.getY() + common.getHeight() > mPageInfo.getHeight()) {
                        bottomHeight = common.getY() + common.getHeight();
                    }

                    if (common.getX() + common.getWidth() > rightWidth && common.getX() + common.getWidth() > mPageInfo.getWidth()) {
                        rightWidth = common.getX() + common.getWidth();
                    }
                }
            }

        }

        // Offsets are stored as positive amounts, and the top and left extents include that
        // offset. The page keeps its zero defaults when no bleed element crosses an edge.
        if (offsetY < 0) {
            mPageInfo.setOffsetY(Math.abs(offsetY));
            mPageInfo.setTopHeight(mPageInfo.getOffsetY() + topHeight);
        }
        if (offsetX < 0) {
            mPageInfo.setOffsetX(Math.abs(offsetX));
            mPageInfo.setLeftWidth(mPageInfo.getOffsetX() + leftWidth);
        }
        if (bottomHeight > mPageInfo.getHeight()) {
            mPageInfo.setBottomHeight(bottomHeight - mPageInfo.getHeight());
        }
        if (rightWidth > mPageInfo.getWidth()) {
            mPageInfo.setRightWith(rightWidth - mPageInfo.getWidth());
        }
        // Runs after the page's bleed sizes are set, so the content height counts the extra
        // margins.
        mPageView.setContentHeight();
        logger.d("offsetY:" + offsetY + " topHeight:" + topHeight + " bottomHeight:" + (bottomHeight - mPageInfo.getHeight()));
    }

    /**
     * Creates one view per sorted element and hands typed elements to the dispatch methods, which
     * register them in the type maps. Photos, frames and backgrounds are also collected for
     * initData and the public setters.
     */
    private void initView() {
        for (Element ele : mElements) {
            if (ele instanceof Text) {
                Text text = (Text) ele;
                ETextView eText = new ETextView(mPageContext, mPageInfo, text);
                addElementView(ele, eText);
                try {
                    // If dispatching fails, the text is cleared on both the model and the view.
                    // The view stays added, so one bad format does not stop the rest of the page.
                    dispatchText(text, eText);
                } catch (Exception e) {
                    text.setText("");
                    eText.setText("");
                    logger.e("dispatchText", e);
                }
            } else if (ele instanceof Decoration) {
                Decoration decoration = (Decoration) ele;
                EDecorationView waterMarkView = new EDecorationView(mPageContext, mPageInfo, decoration);
                addElementView(ele, waterMarkView);
                dispatchDecoration(decoration, waterMarkView);
            } else if (ele instanceof Special) {
                Special special = (Special) ele;
                ESpecialView eText = new ESpecialView(mPageContext, mPageInfo, special);
                addElementView(ele, eText);
                // Special type 3 shows only on page number 0. The model's visible flag is kept in
                // step with the view on every other page.
                if (special.getType() == 3) {
                    if (mPageInfo.getPageNo() == 0) {
                        special.setVisible(1);
                        eText.setVisibility(VISIBLE);
                    } else {
                        special.setVisible(0);
                        eText.setVisibility(GONE);
                    }
                }
            } else if (ele instanceof Background) {
                Background background = (Background) ele;
                EBackgroundView backgroundView = new EBackgroundView(mPageContext, mPageInfo, background);
                addElementView(ele, backgroundView);
                mBackgroundViews.add(backgroundView);
            } else if (ele instanceof Smart) {
                Smart smart = (Smart) ele;
                ESmartView eText = new ESmartView(mPageContext, mPageInfo, smart);
                addElementView(ele, eText);
                try {
                    dispatchSmart(smart, eText);
                } catch (Exception e) {
                    logger.d("dispatchSmart", e);
                }
            } else if (ele instanceof Photo) {
                Photo photo = (Photo) ele;
                EPhotoView ePhotoView = new EPhotoView(mPageContext, mPageInfo, photo);
                addElementView(ele, ePhotoView);
                mPhotoViews.add(ePhotoView);
                mPhotos.add((Photo) ele);
            } else if (ele instanceof Frame) {
                Frame frame = (Frame) ele;
                EFrameView eFrameView = new EFrameView(mPageContext, mPageInfo, frame);
                addElementView(ele, eFrameView);
                mFrameMap.put(frame, eFrameView);
                mFrames.add(frame);
            } else if (ele instanceof Calendar) {
                Calendar calendar = (Calendar) ele;
                // Calendars take mCalendarDate as it is now, so setDateStr has to run before the
                // posted pass.
                calendar.setShowDate(mCalendarDate);
                ECalendarView calendarView = new ECalendarView(mPageContext, mPageInfo, calendar);
                addElementView(ele, calendarView);
            } else if (ele instanceof Canvas) {
                Canvas canvas = (Canvas) ele;
                // Reuses the view built in initElement. Children nested through relateFID may
                // already have been added to it.
                addElementView(ele, mCanvasViewMap.get(canvas.getRelateID()));
            }
        }
    }

    /**
     * Records every view in mViews and picks its parent from the element tier. Tier 0, and any
     * tier when the work's goodsId equals "409", goes into this layout, or into the canvas view
     * named by relateFID. Tiers 1 and 2 go into the page view's content view, hidden.
     */
    private void addElementView(Element element, View view) {
        mViews.add(view);
        if (element instanceof Common) {
            Common common = (Common) element;
            int tier = common.getTier();
            String goodsId = mPageInfo.getWork().getGoodsId();
            if (tier == 0 || StringUtils.equals(goodsId, "409")) {
                if (StringUtils.isNotEmpty(common.getRelateFID()) && mCanvasViewMap.get(common.getRelateFID()) != null) {
                    mCanvasViewMap.get(common.getRelateFID()).addView(view);
                } else {
                    addView(view);
                }
            } else if (tier == 1 || tier == 2) {//出血
                // A bleed view is added only when a page view is set. It is hidden either way and
                // keeps the tier tag.
                if (mPageView != null) {
                    mPageView.getContentView().addView(view);
                }
                view.setVisibility(GONE);
                logger.d("tier:" + tier + " " + element.getJson());
            }
            // Every Common view carries its tier under tag_element_tier. A view whose tier is
            // neither 0, 1 nor 2 (and goodsId is not "409") is tagged and listed but never given a
            // parent.
            view.setTag(R.string.tag_element_tier, tier);
        } else {
            addView(view);
        }
    }

    /**
     * Files decorations by type. Types 1, 4 and 6 start hidden with the model's visible flag set
     * to 0, and processPhoto later shows them. Types 2 and 3 hide only the view. Type 5 stays as
     * built.
     */
    private void dispatchDecoration(Decoration decoration, EDecorationView view) {
        switch (decoration.getType()) {
            case 1:
                view.setVisibility(GONE);
                decoration.setVisible(0);
                mBirthMap.put(decoration, view);
                break;
            // Types 2 and 3 are the left and right separators of description texts. The text
            // watcher set up in initData shows them once the description is not empty.
            case 2:
                view.setVisibility(GONE);
                mColonLeftMap.put(decoration, view);
                break;
            case 3:
                view.setVisibility(GONE);
                mColonRightMap.put(decoration, view);
                break;
            case 4:
                view.setVisibility(GONE);
                decoration.setVisible(0);
                mHolidayMap.put(decoration, view);
                logger.d("HolidayDecoration4 " + decoration);
                break;
            case 5:
                mCalendarMap.put(decoration, view);
                logger.d("HolidayDecoration5 " + decoration);
                break;
            case 6:
                view.setVisibility(GONE);
                decoration.setVisible(0);
                mZodiacImgs.put(decoration, view);
                break;
            default:
                break;
        }

    }

    /**
     * Outside edit mode the template text is cleared from the view, but the model's text is kept.
     * Later checks such as the weather and count checks read that model text.
     */
    private void dispatchSmart(Smart smart, ESmartView view) {
        if (!mPageContext.isEditMode()) {
            view.setText("");
        }
        switch (smart.getType()) {
            // Types 1 and 3 start visible only when the model has template text. processPhoto then
            // sets them from the matched photo's info or from the weather service.
            case 1:
                if (StringUtils.isEmpty(smart.getText())) {
                    view.setVisibility(GONE);
                } else {
                    view.setVisibility(VISIBLE);
                }
                mLocationMap.put(smart, view);
                break;
            case 2:
                mPhotoConut2.put(smart, view);
                break;
            case 3:
                if (StringUtils.isEmpty(smart.getText())) {
                    view.setVisibility(GONE);
                } else {
                    view.setVisibility(VISIBLE);
                }
                mWeatherMap.put(smart, view);
                break;
            case 4:
                mCalPhotoTimeRangeMap.put(smart, view);
                break;
            case 6:
                mSoupViewMap.put(smart, view);
                break;
            case 14:
                mGroupPhotoMap.put(smart, view);
                break;
            default:
                break;
        }
        logger.d("smart=" + smart.getType());

    }

    /**
     * type 类型：1.姓名 2.年龄(数字) 3.年龄(中文) 4.性别 5.生日 6.农历 7.生肖 8.星座 9.作品名称
     * 10.图片拍摄时间--开始 11.图片拍摄时间--结束 12.拍摄张数 13.照片拍摄日期 14.图片组时间 15.封面起止时间
     * 17.相机标记 18.相机光圈 19.照片描述 20.地点 21.摄影师 22.摄影师简介 23.日历日期
     */
    private void dispatchText(Text text, ETextView view) {
        logger.d("isEditMode:" + mPageContext.isEditMode());
        // Outside edit mode every typed text starts empty, so only the values set below or in
        // processPhoto and initData show. Type 0 keeps its template text.
        if (!mPageContext.isEditMode() && text.getType() != 0){
            view.setText("");
        }
        switch (text.getType()) {
            case 1:
                // In edit mode the template text is left for the user to edit, so name, work name,
                // photographer fields and the cover range fill in only when not editing.
                if(!mPageContext.isEditMode()) {
                    String name = getName();
                    String content = TemplateUtils.textFormat(text.getFormat(), name);
                    view.setText(content);
                }
                break;
            case 2:
                if (StringUtils.isNotEmpty(getBirthday())) {
                    // Gives the age as of now. processPhoto later overwrites this entry with the
                    // age on the photo's date if a photo with the same imgid is processed.
                    String pretty = TelnetiaUtils.getPrettyAge(Date.parseFor(getBirthday()), new java.util.Date(), true);
                    String content = TemplateUtils.textFormat(text.getFormat(), pretty);
                    view.setText(content);
                } else {
                    view.setText("");
                    UIHelper.toastMessageMiddle(getContext(), "出生日期为空");
                }
                mPhotoAgeNMap.put(text, view);
                break;
            case 3:
                if (StringUtils.isNotEmpty(getBirthday())) {
                    String pretty = TelnetiaUtils.getPrettyAgeChinese(Date.parseFor(getBirthday()), new java.util.Date());
                    String content = TemplateUtils.textFormat(text.getFormat(), pretty);
                    view.setText(content);
                } else {
                    view.setText("");
                    UIHelper.toastMessageMiddle(getContext(), "出生日期为空");
                }
                mPhotoAgeCMap.put(text, view);
                break;
            case 4:
                String gender = getGender();
                String contentSex = TemplateUtils.textFormat(text.getFormat(), gender);
                view.setText(contentSex);
                break;
            case 5:
                if (StringUtils.isNotEmpty(getBirthday())) {
                    String format = TemplateUtils.dateFormat(text.getFormat(), Date.parseFor(getBirthday()));
                    view.setText(format);
                } else {
                    view.setText("");
                    UIHelper.toastMessageMiddle(getContext(), "出生日期为空");
                }
                break;
            case 6:
                // Lunar, zodiac and constellation texts are only remembered here. initData fills
                // them once, after all views exist, from a single lunar conversion of the
                // birthday.
                mBirthLunarView = view;
                break;
            case 7:
                mShengXiaoView = view;
                break;
            case 8:
                mConstellationView = view;
                break;
            case 9:
                if(!mPageContext.isEditMode()) {
                    if (StringUtils.isNotEmpty(getWorkName())) {
                        String contentWorkName = TemplateUtils.textFormat(text.getFormat(), getWorkName());
                        view.setText(contentWorkName);
                    } else {
                        view.setText("");
                        UIHelper.toastMessageMiddle(getContext(), "作品名称为空");
                    }
                }
                break;
            case 10://图片拍摄时间--开始
                // Uses the start and end times of the whole photo group, not of any one photo.
                String fStart = TemplateUtils.dateFormat(text.getFormat(), mPhotoGroup.getPhotoStartTime());
                view.setText(fStart);
                break;
            case 11:
                String fEnd = TemplateUtils.dateFormat(text.getFormat(), mPhotoGroup.getPhotoEndTime());
                view.setText(fEnd);
                break;
            case 12:
                mPhotoConut.put(text, view);
                break;
            case 13:
                mPhotoDateMap.put(text, view);
                break;
            case 14:
                mPhotoTimeRange.put(text, view);
                break;
            case 15://	封面起止时间
                logger.d("封面开始和结束时间 " + text.getFormat());
                if(!mPageContext.isEditMode()) {
                    DateTime startTime = mPhotoGroup.getPhotoStartTime();
                    DateTime endTime = mPhotoGroup.getPhotoEndTime();
                    String coverTime = TemplateUtils.dateFormat(text.getFormat(), startTime, endTime);
                    // When start and end fall on the same date and the formatted range contains
                    // "-", only the part before the first "-" is kept. For example "A-A" becomes
                    // "A".
                    if(StringUtils.isNotEmpty(coverTime) &&
                            startTime.toDate().equals(endTime.toDate()) && coverTime.contains("-")){
                        coverTime = coverTime.split("-")[0];
                    }
                    view.setText(coverTime);
                }
                break;
            case 16:
                view.setText("");
                break;
            case 17:
                logger.d("相机品牌 " + text);
                // 汇总各照片不重复的标记，最多保留最后4个
                List<String> infos = new LinkedList<>();
                // Tag marks are gathered without repeats in photo order, and only the last four
                // are kept. For marks A, B, A, C, D, E the list becomes B, C, D, E, shown as "B,
                // C,  D,  E".
                for (UserPhoto photo : mPageContext.getPhotoGroup().getPhotos()) {
                    if (StringUtils.isNotEmpty(photo.getTagMark())) {
                        String tagMark = photo.getTagMark();
                        if (!infos.contains(tagMark)) {
                            infos.add(tagMark);
                        }
                    }
                }
                while (infos.size() > 4) {
                    infos.remove(0);
                }
                StringBuffer sb = new StringBuffer();
                Iterator<String> result = infos.iterator();
                while (result.hasNext()) {
                    sb.append(result.next());
                    if (result.hasNext()) {
                        sb.append(",  ");
                    }
                }
                view.setText(sb.toString());
                logger.d("相机品牌17 text:" + view.getText() + " line:" + text.getLines());
                break;
            case 18:
                logger.d("相机光圈信息 " + text);
                mCameraInfoMap.put(text, view);
                break;
            case 19:
                // Descriptions show a grey hint when empty. Registering them lets initData pair
                // them with separator decorations by imgid.
                view.setHint("点击这里写点什么");
                view.setHintTextColor(Color.parseColor("#b8b8b8"));
                mPhotoDescMap.put(text, view);
                break;
            case 20:
                mLocationMap2.put(text, view);
                break;
            case 21:
                if(!mPageContext.isEditMode()) {
                    String photographer = getPhotographer();
                    String contentPhotographer = TemplateUtils.textFormat(text.getFormat(), photographer);
                    view.setText(contentPhotographer);
                }
                break;
            case 22:
                if(!mPageContext.isEditMode()) {
                    String photographerDesc = getPhotographerDesc();
                    String contentPhotographerDesc = TemplateUtils.textFormat(text.getFormat(), photographerDesc);
                    view.setText(contentPhotographerDesc);
                }
                break;
            case 23:
                mCalendarDateMap.put(text, view);
                break;
            default:
                break;
        }

    }

    private Page mPage;

    /**
     * 初始化数据
     */
    private void initData() {
        // Each photo element is processed with the info found for its URL. When TemplateUtils
        // finds none, processPhoto returns early and the photo's bound texts keep their defaults.
        for (Photo photo : mPhotos) {
            UserPhoto userPhoto = TemplateUtils.getImageInfoByUri(photo.getUrl());
            processPhoto(photo.getImgid(), userPhoto, false);
        }
        List<List<UserPhoto>> photoGroup = mPageContext.getPhotoGroup().getGroupPhotos();
        for (int i = 0; i < mFrames.size(); i++) {
            Frame frame = mFrames.get(i);
            // Frame i takes group i, and frames beyond the group count reuse the last group. With
            // 3 groups and 5 frames, frames 3 and 4 both take group 2. With no groups, photos
            // stays null and no picture is shown.
            List<UserPhoto> photos = photoGroup.isEmpty() ? null : photoGroup.get(photoGroup.size() - 1);
            if (i < photoGroup.size()) {
                photos = photoGroup.get(i);
            }
            if (CollectionUtils.isNotEmpty(photos) && !frame.getUrl().startsWith("imageid://")) {
                UserPhoto userPhoto = photos.get(TelnetiaUtils.random(0, photos.size() - 1));
                mFrameMap.get(frame).showPicture(userPhoto);
            }
            // Bound texts of the frame are resolved from the frame's URL, not from the random
            // picture shown above.
            UserPhoto frameUserPhoto = TemplateUtils.getImageInfoByUri(frame.getUrl());
            processPhoto(frame.getImgid(), frameUserPhoto, false);
            logger.d("photoGroup " + frame);
        }

        //初始化同行显示
        for (Text text : mPhotoDescMap.keySet()) {
            final ETextView textView = mPhotoDescMap.get(text);
            // A description is tagged with its matching left separator, if any. The left separator
            // is shown and hidden only by the watcher, which is added just when a right separator
            // also matches.
            for (Decoration decoration : mColonLeftMap.keySet()) {
                if (StringUtils.equals(text.getImgid(), decoration.getImgid())) {
                    textView.setTag(R.string.tag_element_colon_left, decoration);
                }
            }

            for (Decoration decoration : mColonRightMap.keySet()) {
                final EDecorationView decorationView = mColonRightMap.get(decoration);
                if (StringUtils.equals(text.getImgid(), decoration.getImgid())) {
                    textView.setTag(R.string.tag_element_colon_right, decoration);
                    // On each text change the watcher lays the text out at the view's width, moves
                    // the right separator to the end of the text, and shows or hides both
                    // separators.
                    textView.addTextChangedListener(new TextChangedAdapter() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            Decoration leftDec = (Decoration) textView.getTag(R.string.tag_element_colon_left);
                            Decoration rightDec = (Decoration) textView.getTag(R.string.tag_element_colon_right);
                            // StaticLayout reports the width it was given, so
                            // staticLayout.getWidth() below equals the text view's layout width.
                            StaticLayout staticLayout = new StaticLayout(s, textView.getPaint(),
                                    textView.getLayoutParams().width, Layout.Alignment.ALIGN_NORMAL,
                                    1.0F, 0.0F, true);

                            //同行结束符宽度
                            int sepWidth = decorationView.getLayoutParams().width;
                            //同行左边距离
                            int left = (int) (NumberUtils.toFloat(text.getLeft()) * mPageInfo.getScale()) * 2;
                            // Example: left "100" at scale 0.5 gives left = 100. With sepWidth 40,
                            // sepLeft is 60. A measured width of 200 gives textXLineOne 260. A
                            // layout width of 500 gives sepWidthX 60 + 500 - 10 = 550.
                            int sepLeft = (left - sepWidth);
                            //第一行计算，文字宽度
                            int textXLineOne = sepLeft + (int) textView.getPaint().measureText(s + " ");
                            //全文结束结束符x位置
                            int sepWidthX = sepLeft + staticLayout.getWidth() - sepWidth / 4;

                            // A single line puts the separator at the nearer of the two positions,
                            // 260 in the example above. Several lines always put it at sepWidthX.
                            if (staticLayout.getLineCount() == 1) {
                                //如果行数为1并且第一行的文字宽度小于全文结束符位置，设置同行显示第一行文字后面
                                decorationView.setViewX(Math.min(textXLineOne, sepWidthX));
                            } else {
                                //多行文字，结束x位置设置为全文结束
                                decorationView.setViewX(sepWidthX);
                            }


                            // Y is the top of the last line. For tvY 300 and three lines of height
                            // 30, that is 300 + 90 - 30 = 360.
                            float tvY = textView.getY();
                            //同行y位置加上文字高度，减去一行的文字高度
                            decorationView.setViewY((int) (tvY + staticLayout.getHeight() - textView.getLineHeight()));
                            // Empty text hides both separators and any other text shows them. A
                            // null tag finds no view in the map, so a missing left separator is
                            // skipped.
                            if (s.length() == 0) {
                                View v = mColonLeftMap.get(leftDec);
                                if (v != null) {
                                    v.setVisibility(GONE);
                                }
                                v = mColonRightMap.get(rightDec);
                                if (v != null) {
                                    v.setVisibility(GONE);
                                }
                            } else {
                                View v = mColonLeftMap.get(leftDec);
                                if (v != null) {
                                    v.setVisibility(VISIBLE);
                                }
                                v = mColonRightMap.get(rightDec);
                                if (v != null) {
                                    v.setVisibility(VISIBLE);
                                }
                            }
                        }
                    });
                    if (StringUtils.isNotEmpty(text.getText())) {
                        // Stored text is set again through the view's queue, after this pass. The
                        // change fires the watcher above, so the separators are placed for the
                        // saved description.
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText(text.getText());
                            }
                        });
                    }
                }
            }
        }
        //初始化日期显示
        for (Text text : mCalendarDateMap.keySet()) {
            // Every type 23 text gets the calendar date in its own format. It is written to both
            // the model and the view, so the model holds the formatted value too.
            String content = TemplateUtils.dateFormat(text.getFormat(), DateTime.shortParseFor(mCalendarDate));
            text.setText(content);
            mCalendarDateMap.get(text).setText(content);
            logger.d("mCalendarDate:" + mCalendarDate + " content:" + content);
        }
        //初始化生日显示
        if (StringUtils.isNotEmpty(getBirthday())) {
            // One solar-to-lunar conversion of the birthday feeds the lunar, zodiac and
            // constellation texts. With no birthday those views keep the empty text they got in
            // dispatchText.
            CalendarInfo info = CalendarModule.solarToLunar(Date.parseFor(getBirthday()));
            if (mBirthLunarView != null) {
                String content = TemplateUtils.textFormat(mBirthLunarView.getEText().getFormat(), info.getGanZhiYear() + "年" + info.getLunarMonthName() + info.getLunarDayName());
                mBirthLunarView.setText(content);
            }
            if (mShengXiaoView != null) {
                String content = TemplateUtils.textFormat(mShengXiaoView.getEText().getFormat(), info.getLunarZodiac());
                mShengXiaoView.setText(content);
            }
            if (mConstellationView != null) {
                String content = TemplateUtils.textFormat(mConstellationView.getEText().getFormat(), info.getConstellation());
                mConstellationView.setText(content);
            }
            logger.d(info);
        }

    }

    /**
     * Updates every registered view bound to imgid from one photo's info. isReMatch only affects
     * weather, where it forces a new lookup even if the smart already has template text. A null
     * photo changes nothing.
     */
    public void processPhoto(String imgid, UserPhoto userPhoto, boolean isReMatch) {
        if (userPhoto == null) {
            logger.d("processPhoto UserPhoto is null");
            return;
        }

        //同行的日期替换
        for (Smart smart : mCalPhotoTimeRangeMap.keySet()) {
            // Finds the first group containing the photo and takes the dates of that group's first
            // and last photos as the range. The text is stored on the model as well, and the
            // same-day range is cut at the first "-".
            if (StringUtils.equals(smart.getImgid(), imgid)) {
                PhotoGroup group = mPhotoGroup;
                List<List<UserPhoto>> groupInYear = group.getGroupPhotos();
                for (List<UserPhoto> photos : groupInYear) {
                    if (photos.contains(userPhoto)) {
                        DateTime start = photos.get(0).getDate();
                        DateTime end = photos.get(photos.size() - 1).getDate();
                        String timeline = TemplateUtils.dateFormat(smart.getFormat(), start, end);
                        if (start.toDate().equals(end.toDate()) && timeline != null && timeline.contains("-")) {
                            timeline = timeline.split("-")[0];
                        }
                        smart.setText(timeline);
                        mCalPhotoTimeRangeMap.get(smart).setText(timeline);
                        logger.d("CalTimeline " + timeline + " " + smart.getFormat());
                        break;
                    }
                }
            }
        }
        //smart 输出地址详细
        for (Smart smart : mLocationMap.keySet()) {
            final ESmartView view = mLocationMap.get(smart);
            if (StringUtils.equals(smart.getImgid(), imgid)) {
                // Location views show the photo's info text in the element's format, and they hide
                // when the info is empty.
                if (StringUtils.isNotEmpty(userPhoto.getInfo())) {
                    logger.d("initInfo_SysImageInfoOK " + userPhoto.getInfo());
                    String locationInfo = TemplateUtils.textFormat(smart.getFormat(), userPhoto.getInfo());
                    view.setText(locationInfo);
                    view.setVisibility(VISIBLE);
                } else {
                    view.setText("");
                    view.setVisibility(GONE);
                }
            }
        }
        //text 输出地址详细
        for (Text smart : mLocationMap2.keySet()) {
            final ETextView view = mLocationMap2.get(smart);
            if (StringUtils.equals(smart.getImgid(), imgid)) {
                if (StringUtils.isNotEmpty(userPhoto.getInfo())) {
                    logger.d("initInfo_SysImageInfoOK " + userPhoto.getInfo());
                    String locationInfo = TemplateUtils.textFormat(smart.getFormat(), userPhoto.getInfo());
                    view.setText(locationInfo);
                    view.setVisibility(VISIBLE);
                } else {
                    view.setText("");
                    view.setVisibility(GONE);
                }
            }
        }
        //拍摄时间替换
        for (Text text : mPhotoDateMap.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                DateTime photoAt = userPhoto.getDate();
                String content = TemplateUtils.dateFormat(text.getFormat(), photoAt);
                mPhotoDateMap.get(text).setText(content);
                logger.d("mPhotoDate " + content);
            }
        }
        //年龄数字、中文显示
        for (Text text : mPhotoAgeNMap.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                if (StringUtils.isNotEmpty(getBirthday())) {
                    // Ages here are measured at the photo's date, not today. On inside pages, a
                    // photo taken on the birthday's month and day gets "(生日)" appended.
                    String pretty = TelnetiaUtils.getPrettyAge(Date.parseFor(getBirthday()), userPhoto.getDate(), false);
                    String content = TemplateUtils.textFormat(text.getFormat(), pretty);
                    // isBirthday parses the birthday, so it is only reached after the non-empty
                    // check above.
                    if (mPageInfo.getType() == PageType.IN && isBirthday(userPhoto.getDate())) {
                        content = content + "(生日)";
                    }
                    mPhotoAgeNMap.get(text).setText(content);
                } else {
                    UIHelper.toastMessageMiddle(getContext(), "出生日期为空");
                }
            }
        }

        for (Text text : mPhotoAgeCMap.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                if (StringUtils.isNotEmpty(getBirthday())) {
                    String pretty = TelnetiaUtils.getPrettyAgeChinese(Date.parseFor(getBirthday()), userPhoto.getDate());
                    String content = TemplateUtils.textFormat(text.getFormat(), pretty);
                    if (mPageInfo.getType() == PageType.IN && isBirthday(userPhoto.getDate())) {
                        content = content + "(生日)";
                    }
                    mPhotoAgeCMap.get(text).setText(content);
                } else {
                    UIHelper.toastMessageMiddle(getContext(), "出生日期为空");
                }
            }
        }
        //相机光圈信息 type	18
        for (Text text : mCameraInfoMap.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                String content = null;
                // Without aperture info the view is set to an empty string, not left with its old
                // text.
                if (StringUtils.isNotEmpty(userPhoto.getTagAperture())) {
                    content = TemplateUtils.textFormat(text.getFormat(), userPhoto.getTagAperture());
                }
                content = content == null ? "" : content;
                mCameraInfoMap.get(text).setText(content);
            }
        }
        //生日气球
        for (Decoration decoration : mBirthMap.keySet()) {
            if (StringUtils.equals(decoration.getImgid(), imgid)) {
                EDecorationView view = mBirthMap.get(decoration);
                if (StringUtils.isNotEmpty(getBirthday())) {
                    // A photo with no date leaves the decoration as it was. Otherwise it is shown
                    // only when the photo's month and day match the birthday's.
                    if (userPhoto.getDate() != null) {
                        if (isBirthday(userPhoto.getDate())) {
                            view.setVisibility(VISIBLE);
                            decoration.setVisible(1);
                        } else {
                            view.setVisibility(GONE);
                            decoration.setVisible(0);
                        }
                    }
                } else {
                    UIHelper.toastMessageMiddle(getContext(), "出生日期为空");
                }
            }
        }
        //天气
        for (Smart smart : mWeatherMap.keySet()) {
            logger.d("weather check " + smart.getImgid() + " " + imgid + " " + userPhoto.getLocationInfo() + " " + smart.getText());
            if (StringUtils.equals(smart.getImgid(), imgid)) {
                final ESmartView view = mWeatherMap.get(smart);
                LocationInfo locationInfo = userPhoto.getLocationInfo();
                if (locationInfo != null && StringUtils.isNotEmpty(locationInfo.getCity())) {
                    // With a city present, the weather view hides if a lookup is due but the photo
                    // has no date. It starts a lookup if one is due and a date exists. When the
                    // model already has text and this is not a rematch, it keeps that text
                    // visible.
                    if ((isReMatch || StringUtils.isEmpty(smart.getText())) && userPhoto.getDate() == null) {
                        view.setVisibility(GONE);
                    } else if (isReMatch || StringUtils.isEmpty(smart.getText())) {
                        // "市" is removed from the city name before the lookup. The view updates
                        // later, in the response callback.
                        loadWeatherByDate(view, userPhoto.getDate(), locationInfo.getCity().replaceAll("市", ""));
                    } else {
                        view.setVisibility(VISIBLE);
                    }
                    logger.d("weather check ok");
                } else {
                    view.setVisibility(GONE);
                }
            }
        }
        //拍摄张数
        for (Text text : mPhotoConut.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                // Counts are filled only when the model has no text. The count is the size of the
                // first group that contains the photo.
                if (StringUtils.isEmpty(text.getText())) {
                    PhotoGroup group = mPhotoGroup;
                    List<List<UserPhoto>> groupInYear = group.getGroupPhotos();
                    for (List<UserPhoto> photos : groupInYear) {
                        if (photos.contains(userPhoto)) {
                            String content = TemplateUtils.textFormat(text.getFormat(), photos.size() + "");
                            mPhotoConut.get(text).setText(content);
                            break;
                        }
                    }
                }
            }
        }

        for (Smart text : mPhotoConut2.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                if (StringUtils.isEmpty(text.getText())) {
                    PhotoGroup group = mPhotoGroup;
                    List<List<UserPhoto>> groupInYear = group.getGroupPhotos();
                    for (List<UserPhoto> photos : groupInYear) {
                        if (photos.contains(userPhoto)) {
                            String content = TemplateUtils.textFormat(text.getFormat(), photos.size() + "");
                            mPhotoConut2.get(text).setText(content);
                            break;
                        }
                    }
                }
            }
            logger.d("smart:" + text.getImgid() + " text:" + text.getText());
        }
        //拍摄时间
        for (Text text : mPhotoTimeRange.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                if (StringUtils.isEmpty(text.getText())) {
                    logger.d("\u5c5d\u9875 图片组时间1:" + text.getText());
                    PhotoGroup group = mPhotoGroup;
                    List<List<UserPhoto>> groupInYear = group.getGroupPhotos();
                    for (List<UserPhoto> photos : groupInYear) {
                        if (photos.contains(userPhoto)) {
                            DateTime start = photos.get(0).getDate();
                            DateTime end = photos.get(photos.size() - 1).getDate();
                            logger.d("\u5c5d\u9875 图片组时间1" + ":start = " + start + ",end = " + end);
                            String timeline = TemplateUtils.dateFormat(text.getFormat(), start, end);
                            if (start.toDate().equals(end.toDate()) && timeline != null && timeline.contains("-")) {
                                timeline = timeline.split("-")[0];
                            }
                            mPhotoTimeRange.get(text).setText(timeline);
                            logger.d("FrameTimeline " + timeline);
                            break;
                        }
                    }
                }
            }
        }


        //拍摄时间
        for (Smart text : mGroupPhotoMap.keySet()) {
            if (StringUtils.equals(text.getImgid(), imgid)) {
                if (StringUtils.isEmpty(text.getText())) {
                    logger.d("\u5c5d\u9875 图片组时间2:" + text.getText());
                    PhotoGroup group = mPhotoGroup;
                    List<List<UserPhoto>> groupInYear = group.getGroupPhotos();
                    for (List<UserPhoto> photos : groupInYear) {
                        if (photos.contains(userPhoto)) {
                            DateTime start = photos.get(0).getDate();
                            DateTime end = photos.get(photos.size() - 1).getDate();
                            String timeline = TemplateUtils.dateFormat(text.getFormat(), start, end);
                            if (start.toDate().equals(end.toDate()) && timeline != null && timeline.contains("-")) {
                                timeline = timeline.split("-")[0];
                            }
                            mGroupPhotoMap.get(text).setText(timeline);
                            logger.d("FrameTimeline " + timeline);
                            break;
                        }
                    }
                }
            }
        }
        //节假日

        for (Decoration decoration : mHolidayMap.keySet()) {
            EDecorationView view = mHolidayMap.get(decoration);
            if (StringUtils.equals(decoration.getImgid(), imgid)) {
                // Holiday decorations show and reload their image only when the photo's date falls
                // on a holiday. Otherwise they hide, and the visible flag follows the view.
                CalendarInfo info = CalendarModule.solarToLunar(userPhoto.getDate());
                if (info.hasHoliday()) {
                    view.reloadImage();
                    view.setVisibility(VISIBLE);
                    decoration.setVisible(1);
                } else {
                    view.setVisibility(GONE);
                    decoration.setVisible(0);
                }

                logger.d("节假日1 " + info.hasHoliday() + " " + info.getWhenTime() + " " + info.getHoliday());
            }
        }

        // Zodiac decorations do not check imgid, so every processPhoto call sets all of them from
        // mCalendarDate. They are skipped while that date is empty.
        for (Decoration decoration : mZodiacImgs.keySet()) {
            if (StringUtils.isEmpty(mCalendarDate)) {
                continue;
            }
            Date mDate = Date.parseFor(mCalendarDate);
            CalendarInfo info = CalendarModule.solarToLunar(mDate);
            EDecorationView view = mZodiacImgs.get(decoration);
            view.setVisibility(VISIBLE);
            decoration.setVisible(1);
            // The remark stores the zodiac's index from AppContext's index map, and the image
            // comes from its zodiac map, both keyed by the lunar zodiac name.
            int index = AppContext.me().getIndexMap().get(info.getLunarZodiac());
            decoration.setRemark(String.valueOf(index));
            view.setImageResource(AppContext.me().getZodiacMap().get(info.getLunarZodiac()));
        }


        for (Decoration decoration : mCalendarMap.keySet()) {
            EDecorationView view = mCalendarMap.get(decoration);
            if (StringUtils.equals(decoration.getImgid(), imgid)) {
                CalendarInfo info = CalendarModule.solarToLunar(userPhoto.getDate());
                if (info.hasHoliday()) {
                    // On a holiday the decoration switches to its holiday URL and reloads. Nothing
                    // here switches it back for a non-holiday photo.
                    decoration.setUrl(decoration.getUrlHoliday());
                    view.reloadImage();
                }

                logger.d("节假日2 " + info.hasHoliday() + " " + info.getWhenTime() + " " + info.getHoliday());
            }
        }


    }

    /**
     * Compares only month and day in "MM-dd" form, so the year does not matter. A null date
     * returns false, and callers must ensure the birthday is not empty before calling.
     */
    private boolean isBirthday(BaseDate date) {
        if (date != null) {
            String photoAt = date.toFormat("MM-dd");
            String birthAt = Date.parseFor(getBirthday()).toFormat("MM-dd");
            if (StringUtils.equals(photoAt, birthAt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks TemplateModule for the weather at a date and city and fills the view when the response
     * arrives. The view's own smart model supplies the format.
     */
    private void loadWeatherByDate(final ESmartView view, final DateTime dateTime, String city) {
        logger.d("loadWeatherByDate：" + dateTime.toDate() + " " + city);
        TemplateModule.getWeatherInfo(dateTime, city, new HttpResponseListener() {
            @Override
            public void onSuccess(HttpResponse response) {
                WeathersDTO data = response.convert(WeathersDTO.class);
                if (data.result != null && data.result.getWeatherInfo() != null) {
                    WeatherInfo info = data.result.getWeatherInfo();
                    // Formats the weather text with the mean of the minimum and maximum
                    // temperatures followed by "°C", and sets the icon from the returned URL.
                    String content = TemplateUtils.textFormat(view.getSmart().getFormat(), info.getWeather(), (info.getMinC() + info.getMaxC()) / 2 + "°C");
                    view.setText(content);
                    view.setIcon(info.getIconUrl());
                    view.setVisibility(VISIBLE);
                    logger.d("loadWeatherByDate：" + content);
                } else {
                    // A response without a result or weather info clears and hides the view.
                    view.setText("");
                    view.setVisibility(GONE);
                }
            }
        });
    }

    private String getName() {
        // Reads from the work info map of the page's work. A missing key gives whatever the map
        // returns for it.
        return mPageInfo.getWork().getWorkInfo().get("name");
    }

    private String getBirthday() {
        return mPageInfo.getWork().getWorkInfo().get("date_birth");
    }

    private String getGender() {
        return mPageInfo.getWork().getWorkInfo().get("sex");
    }

    /**
     * 作品名称
     */
    private String getWorkName() {
        return mPageInfo.getWork().getWorkInfo().get("works_name");
    }

    /**
     * 摄影师
     */
    private String getPhotographer() {
        return mPageInfo.getWork().getWorkInfo().get("photography_name");
    }

    /**
     * 摄影师简介
     */
    private String getPhotographerDesc() {
        return mPageInfo.getWork().getWorkInfo().get("photographer_profile");
    }

    public void setPageBackground(String bgUrl) {
        // Applies one URL to every background view of this page.
        for (EBackgroundView view : mBackgroundViews) {
            view.setUrl(bgUrl);
        }
    }

    public void setSoup(Soup soup) {
        if (mSoupViewMap != null) {
            // Writes the soup's content, in each view's own format, into every type 6 smart view.
            // Before the posted pass has run, the map is empty and nothing changes.
            for (Smart smart : mSoupViewMap.keySet()) {
                ESmartView smartView = mSoupViewMap.get(smart);
                String soupContent = TemplateUtils.textFormat(smartView.getSmart().getFormat(), soup.getContent());
                smartView.setText(soupContent);
            }
        }


        logger.d("心灵鸡汤 " + soup);
    }

    public void setCoverFrame(Cover cover) {
        for (Frame frame : mFrameMap.keySet()) {
            // Only frames of type 1 receive the cover change, passed as a ChangeCoverTypeEvent.
            if (frame.getType() == 1) {
                EFrameView view = mFrameMap.get(frame);
                view.onChangeCoverTypeEvent(new ChangeCoverTypeEvent(cover));
            }
        }
    }

    public void setDateStr(String dateStr) {
        // Must be called before setPageInfo's posted pass runs, since calendars, type 23 texts and
        // zodiac decorations read this value while being built.
        this.mCalendarDate = dateStr;
    }

    public void initElementData() {
        // Lets each view that implements InitResources load its data, in creation order. Called
        // before the posted pass, the list is still empty.
        for (View view : mViews) {
            if (view instanceof InitResources) {
                InitResources initResources = (InitResources) view;
                initResources.initData();
            }
        }
    }
}
