/*
 * Shows a user photo inside a frame mask and frame overlay on a template page, and keeps the
 * photo's rotation and crop in step with the backing Frame element. The constructor sizes the view
 * and registers it on the event bus, and initData must then be called to load the mask, the frame
 * and the photo, all asynchronously. Rotate and replace actions, photo-selection events and page
 * events all go through showPicture, which reloads the bitmap and writes crop offsets and sizes
 * back into the Frame in unscaled page units. A TemplateDestroyEvent unregisters the view and
 * recycles its bitmaps.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.element.Element;
import io.galvafen.telnetia.entity.element.Frame;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.event.ChangeCoverTypeEvent;
import io.galvafen.telnetia.event.FlyPageEvent;
import io.galvafen.telnetia.event.NewPhotoEvent;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.event.photo.PhotoChangeEvent;
import io.galvafen.telnetia.event.photo.SelectedPhotoEvent;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.template.PageContext;
import io.galvafen.telnetia.template.PageInfo;
import io.galvafen.telnetia.template.PageType;
import io.galvafen.telnetia.template.TemplateHelper;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.template.TemplateUtils;
import io.galvafen.telnetia.ui.activity.goods.ChangeCoverPicActivity;
import io.galvafen.telnetia.ui.activity.goods.SelectPhotoActivity1;
import io.galvafen.telnetia.ui.widget.maskablelayout.MaskableAbsoluteLayout;
import io.galvafen.telnetia.ui.widget.template.TemplateView;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EFrameView extends MaskableAbsoluteLayout implements InitResources, View.OnClickListener {
    private Logger logger = LoggerFactory.getLogger(EFrameView.class);
    private PageContext mPageContext;
    private PageInfo mPageInfo;
    private Frame mFrame;
    private TemplateHelper mTemplateHelper;
    /**
     * Stays true until the first completed load has applied the saved crop offset, and while true
     * the crop-change callback ignores offsets so the first layout does not overwrite saved
     * values.
     */
    private boolean isFistLoaded = true;
    /**
     * Set when the photo is replaced or rotated, so the next completed load resets the crop to the
     * origin and full image size and then clears the flag.
     */
    private boolean isNewPhoto = false;
    /**
     * Frame size in view pixels, from the frame size times the page scale.
     */
    private int mWidth, mHeight;
    private float mRotate;
    /**
     * True only for FLY pages of "life" or "paternity" templates; these frames get the photo
     * options but skip updatePhotoInfo.
     */
    private boolean isOneImg = false;

    /**
     * Registers on the bus before building the view, and the instance stays registered until
     * TemplateDestroyEvent arrives. No images load until initData is called.
     */
    public EFrameView(PageContext pageContext, PageInfo pageInfo, Frame frame) {
        super(pageContext.getContext());
        this.mPageContext = pageContext;
        this.mPageInfo = pageInfo;
        this.mFrame = frame;
        this.mTemplateHelper = AppContext.me().getTemplateHelper();

        BusProvider.getInstance().register(this);
        initView();
        initListener();
    }

    @Override
    public String toString() {
        return "EFrameView{" +
                "mFrame=" + mFrame +
                '}';
    }

    public Frame getFrame() {
        return mFrame;
    }


    @Override
    public void initView() {
        // For example, a frame width of 400 at scale 0.5 gives mWidth 200.
        mWidth = (int) (mFrame.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mFrame.getHeight() * mPageInfo.getScale());
        mRotate = mFrame.getRotation();

        setTag(R.string.tag_element_type, "frame");
        setTag(R.string.tag_element_code, mFrame.getType());

        TemplateLayout.setLayoutParams(mPageInfo, mFrame, this);
        // The view itself stays unrotated; the stored rotation is passed to the loader instead.
        setRotation(0);
    }

    @Override
    public void initListener() {
        // Converts view-pixel offsets back to frame units by dividing by the scale, e.g. x 60 at
        // scale 0.5 stores cutx 120; only when the URL resolves to a known photo and the first
        // load has finished.
        setOnImageCutListener(new OnImageCutListener() {
            @Override
            public void onChange(int x, int y) {
                UserPhoto imageInfo = TemplateUtils.getImageInfoByUri(mFrame.getUrl());
                if (null != imageInfo && !isFistLoaded) {
                    mFrame.setCutx(x / mPageInfo.getScale());
                    mFrame.setCuty(y / mPageInfo.getScale());
                    logger.d("cx:" + x + " xy:" + y);
                }
            }

            @Override
            public void onFinish() {

            }
        });

        // Every non-FLY page gets the photo options, while FLY pages get them only for the two
        // template types below.
        if (mPageInfo.getType() != PageType.FLY) {
            TemplateUI.registerPhotoOption(this, this);
        } else if ("life".equals(mPageContext.getTemplate().getType()) || "paternity".equals(mPageContext.getTemplate().getType())) {
            isOneImg = true;
            TemplateUI.registerPhotoOption(this, this);
        }
    }

    @Override
    public void initData() {
        // Mask and frame load independently, then the photo reloads at the current rotation.
        setMaskFrame();
        showPicture(mRotate);
    }


    private void setMaskFrame() {
        PhotoLoader.load(mFrame.getFrameMaskUrl(), mWidth, mHeight, new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                setMask(bitmap);
            }
        });

        PhotoLoader.load(mFrame.getFrameUrl(), mWidth, mHeight, new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                setFrame(bitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_rotate:
                actionRotate();
                break;
            case R.id.action_replace:
                actionReplace();
                break;
            case R.id.action_group_replace:
                BusProvider.getInstance().post(new FlyPageEvent());
                break;
        }
    }


    /**
     * Each press adds 90 degrees, cycling 0, 90, 180, 270, and then 360 wraps to 0; isNewPhoto
     * makes the reload reset the crop.
     */
    private void actionRotate() {
        isNewPhoto = true;
        showPicture(rotatePhoto(mRotate + 90));
    }

    private float rotatePhoto(float r) {
        return (r >= 360) ? 0 : r;
    }

    private void actionReplace() {
        Class<?> clazz = SelectPhotoActivity1.class;
        // Cover and FLY pages open ChangeCoverPicActivity, and others open SelectPhotoActivity1.
        // The frame id sent as "param_pic_uuid" is what onPhotoChange(SelectedPhotoEvent) later
        // matches.
        if (mPageInfo.getType() == PageType.COVER || mPageInfo.getType() == PageType.FLY) {
            clazz = ChangeCoverPicActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(mPageContext.getContext(), clazz);
        intent.putExtra("param_pic_uuid", mFrame.getId());
        mPageContext.getContext().startActivity(intent);
    }

    public void showPicture(UserPhoto userPhoto) {
        isNewPhoto = true;
        mFrame.setUrl("imageid://" + userPhoto.getId());
        showPicture(0);
        if (mFrame.getType() == 1) {
            mPageContext.getWork().setCoverImage(new Photo(mFrame.getUrl()));
        }

        //for fly page
        if (!isOneImg)
            updatePhotoInfo(userPhoto);
    }

    public void showPicture(float rotate) {
        mRotate = rotate;
        mFrame.setRotation(mRotate);
        // Loads at 1.5 times the frame size, e.g. a 200x300 frame requests 300x450.
        final int tw = (int) (mWidth * 1.5f);
        final int th = (int) (mHeight * 1.5f);
        PhotoLoader.load(mFrame.getUrl(), tw, th, mRotate, new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                float width = bitmap.getWidth(),
                        height = bitmap.getHeight();

                // For 90 or 270 the width and height are exchanged before the aspect comparison.
                if (mRotate == 90 || mRotate == 270) {
                    float temp = width;
                    width = height;
                    height = temp;
                }

                // A photo relatively wider than the view is set HORIZONTAL, otherwise VERTICAL,
                // e.g. 800x600 (1.33) against a 200x300 layout (0.67) gives HORIZONTAL.
                if (width / height > (float) getLayoutParams().width / getLayoutParams().height) {
                    setImage(bitmap, IMG_ORIENTATION.HORIZONTAL);
                } else {
                    setImage(bitmap, IMG_ORIENTATION.VERTICAL);
                }

                // The saved crop is restored first, and if a rotate or replace also happened
                // before the first load, resetPhoto then overrides that crop.
                if (isFistLoaded) {
                    setUserPhotoCutXY();
                }

                if (isNewPhoto) {
                    resetPhoto();
                }
            }
        }
        );

        //just support cover, if not support , last set rotation picture is used for next set rotation
        TemplateHelper templateHelper = AppContext.me().getTemplateHelper();
        // Keeps the cover image's rotation in step when this frame shows the cover photo URL.
        if (StringUtils.equals(mFrame.getUrl(), templateHelper.getWork().getCoverImage().getUrl())) {
            templateHelper.getWork().getCoverImage().setRotation(rotate);
        }


        // Stores the EXIF orientation, or 0 when the photo is unknown or has no EXIF data.
        UserPhoto userPhoto = TemplateUtils.getImageInfoByUri(mFrame.getUrl());
        if (userPhoto != null && userPhoto.getExifInfo()!=null) {
            ExifInfo exifInfo = userPhoto.getExifInfo();
            mFrame.setRotationExif(NumberUtils.toInt(exifInfo.getTAG_ORIENTATION()));
        } else {
            mFrame.setRotationExif(0);
        }

        logger.d("showPicture " + mFrame.getUrl());
    }


    private void updatePhotoInfo(UserPhoto userPhoto) {
        // Finds this page's view by page number and hands the photo, under the frame's image id,
        // to its template view.
        TemplateView templateView = mTemplateHelper.getPageViewByPosition(mPageInfo.getPageNo()).getTemplateView();
        templateView.processPhoto(mFrame.getImgid(), userPhoto, true);

    }

    private void resetPhoto() {
        // Converts image pixels to frame units, e.g. 300 px at scale 0.5 gives 600.
        float cutWidth = getImageWidth() / mPageInfo.getScale();
        float cutHeight = getImageHeight() / mPageInfo.getScale();
        mFrame.setCutx(0f);
        mFrame.setCuty(0f);
        mFrame.setCutwidth(cutWidth);
        mFrame.setCutheight(cutHeight);
        isNewPhoto = false;
    }

    /**
     * Moves the image to the saved offset scaled into pixels, then clears isFistLoaded so later
     * drags are recorded.
     */
    private void setUserPhotoCutXY() {
        int x = (int) (mFrame.getCutx() * mPageInfo.getScale());
        int y = (int) (mFrame.getCuty() * mPageInfo.getScale());

        moveBackImageTo(x, y);
        isFistLoaded = false;
        logger.d("setUserPhotoCut2 x:" + x + " y:" + y);

        // Posted so it runs after the image is laid out. The crop size is kept at least as large
        // as the frame, e.g. a 150 px image at scale 0.5 gives 300, but a frame width of 400 keeps
        // 400.
        post(new Runnable() {
            @Override
            public void run() {
                float cutWidth = getImageWidth() / mPageInfo.getScale();
                float cutHeight = getImageHeight() / mPageInfo.getScale();
                cutWidth = (mFrame.getWidth() > cutWidth) ? mFrame.getWidth() : cutWidth;
                cutHeight = (mFrame.getHeight() > cutHeight) ? mFrame.getHeight() : cutHeight;
                mFrame.setCutwidth(cutWidth);
                mFrame.setCutheight(cutHeight);
                logger.d("w:" + getLayoutParams().width + " h:" + getLayoutParams().height
                        + " cw:" + getImageWidth() + " ch:" + getImageHeight());
            }
        });

    }

    @Subscribe
    public void onFlyPageEvent(FlyPageEvent event) {
        // Only FLY pages react. The code finds the first photo group that contains the current
        // photo and shows a random member of it, which may be the same photo. If no group holds
        // it, nothing changes. Every registered FLY frame receives the event posted by
        // action_group_replace.
        if (mPageInfo.getType() == PageType.FLY) {
            logger.d("onFlyPageEvent " + mFrame.getUrl());
            UserPhoto userPhoto = TemplateUtils.getImageInfoByUri(mFrame.getUrl());
            for (List<UserPhoto> images : mPageContext.getPhotoGroup().getGroupPhotos()) {
                if (images.contains(userPhoto)) {
                    userPhoto = images.get(TelnetiaUtils.random(0, images.size() - 1));
                    showPicture(userPhoto);
                    break;
                }
            }
            logger.d("onFlyPageEvent " + mFrame.getUrl());
        }
    }

    @Subscribe
    public void onPhotoChange(SelectedPhotoEvent event) {
        logger.d("onPhotoChange: " + mFrame.getType() + " eventId:" + event.getId() + " id:" + mFrame.getId());

        // Only the frame whose id was sent to the selection activity takes the photo.
        if (StringUtils.equals(event.getId(), mFrame.getId())) {
            showPicture(event.getUserPhoto());
        }
    }

    @Subscribe
    public void onPhotoChange(PhotoChangeEvent event) {
        UserPhoto userPhoto = event.getUserPhoto();
        if (StringUtils.equals(userPhoto.getId(), mFrame.getUrl().replaceAll("imageid://", ""))) {
            showPicture(userPhoto);
        }
    }

    @Subscribe
    public void onChangeCoverTypeEvent(ChangeCoverTypeEvent event) {
        // Only cover pages react. Empty cover content shows a toast, and otherwise the content is
        // parsed as JSON into a Frame element.
        if (mPageInfo.getType() == PageType.COVER) {
            String content = event.getCover().getCoverContent();
            if (StringUtils.isEmpty(content)) {
                UIHelper.toastMessageMiddle(getContext(), "边框蒙板不存在");
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                } catch (JSONException e) {
                    logger.e("failed to ChangeCoverType", e);
                }
                Frame frame = (Frame) Element.parseElement(jsonObject);
                changeCover(frame);
            }
        }
    }

    /**
     * Copies only the mask and frame URLs, and initData then reloads those plus the current photo.
     */
    public void changeCover(Frame frame) {
        mFrame.setFrameMaskUrl(frame.getFrameMaskUrl());
        mFrame.setFrameUrl(frame.getFrameUrl());
        initData();
    }

    @Subscribe
    public void onNewPhotoEvent(NewPhotoEvent event) {
        UserPhoto oldPhoto = event.getOldPhoto();
        UserPhoto newPhoto = event.getNewPhoto();
        // Both photos must be present, and the swap happens only when the old photo is the one
        // this frame shows.
        if (oldPhoto != null && newPhoto != null) {
            logger.d("onPhotoReplaceEvent old:" + oldPhoto.getId() + " new:" + newPhoto.getId()
                    + " url:" + mFrame.getUrl());
            if (StringUtils.equals(oldPhoto.getId(), mFrame.getUrl().replaceAll("imageid://", ""))) {
                showPicture(newPhoto);
            }
        }
    }

    @Subscribe
    public void onTemplateDestroyEvent(TemplateDestroyEvent event) {
        // Unregisters and recycles bitmaps, so the view should not be used afterwards.
        BusProvider.getInstance().unregister(this);
        recycleBitmap();
        logger.d("onTemplateDestroyEvent");
    }


}
