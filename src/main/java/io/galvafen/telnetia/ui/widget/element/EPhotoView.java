/*
 * Displays one template photo slot as a maskable layer whose image can be dragged, rotated or
 * replaced, keeping the Photo entity's crop offset, crop size and rotation in template units. The
 * view registers itself on the shared event bus at construction, and initData() must be called to
 * load the picture. Drag callbacks and rotations write to the Photo and broadcast MovePhotoEvent,
 * and every slot showing the same URL, this one included, applies the new crop or rotation in
 * onMovePhotoEvent. Selection and change events swap in a different user photo, and
 * TemplateDestroyEvent unregisters the view and recycles its bitmap.
 */
package io.galvafen.telnetia.ui.widget.element;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.event.NewPhotoEvent;
import io.galvafen.telnetia.event.TemplateDestroyEvent;
import io.galvafen.telnetia.event.photo.MovePhotoEvent;
import io.galvafen.telnetia.event.photo.PhotoChangeEvent;
import io.galvafen.telnetia.event.photo.PhotoCountChangeEvent;
import io.galvafen.telnetia.event.photo.RemovePhotoEvent;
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
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.NumberUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class EPhotoView extends MaskableAbsoluteLayout implements InitResources, View.OnClickListener {

    /**
     * Each instance gets its own logger field.
     */
    private Logger logger = LoggerFactory.getLogger(EPhotoView.class);
    private Photo mPhoto;
    private PageInfo mPageInfo;
    private PageContext mPageContext;
    /**
     * Frame size in pixels: the template size multiplied by the page scale. It is passed to
     * PhotoLoader as the target size.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Current rotation in degrees, one of 0, 90, 180 or 270 when changed through actionRotate;
     * showPicture keeps it in step with the Photo entity.
     */
    private float mRotate;
    /**
     * Stays true until setUserPhotoCutXY has first moved the image to the saved crop offset. While
     * it is true, drag callbacks do not overwrite the saved offset and rotation events skip
     * setCutWH.
     */
    private boolean isFistLoaded = true;
    /**
     * Set when rotating or swapping the picture, so that the next finished load resets the crop to
     * the origin and to the image's full size.
     */
    private boolean isNewPhoto = false;
    private TemplateHelper mTemplateHelper;

    /**
     * Registration on the bus here is undone only in onTemplateDestroyEvent, so a view that never
     * receives that event stays subscribed.
     */
    public EPhotoView(PageContext pageContext, PageInfo iPageInfo, Photo photo) {
        super(pageContext.getContext());
        mPageContext = pageContext;
        mPageInfo = iPageInfo;
        mPhoto = photo;
        mTemplateHelper = AppContext.me().getTemplateHelper();
        BusProvider.getInstance().register(this);
        initView();
        initListener();
    }

    @Override
    public String toString() {
        return "EPhotoView{" +
                "mPhoto=" + mPhoto +
                '}';
    }

    public Photo getPhoto() {
        return mPhoto;
    }

    @Override
    public void initView() {
        // Casting to int truncates. For example, a width of 301 at scale 0.5 gives 150 px.
        mWidth = (int) (mPhoto.getWidth() * mPageInfo.getScale());
        mHeight = (int) (mPhoto.getHeight() * mPageInfo.getScale());
        mRotate = mPhoto.getRotation();

        setTag(R.string.tag_element_type, "photo");
        setTag(R.string.tag_element_code, mPhoto.getType());

        TemplateLayout.setLayoutParams(mPageInfo, mPhoto, this);
        // The view itself is never rotated; the rotation is passed to PhotoLoader in showPicture
        // instead.
        setRotation(0);
    }

    @Override
    public void initData() {
        showPicture(mRotate);
    }

    @Override
    public void initListener() {
        // The drag reports pixel offsets, which are divided by the scale before they are stored.
        // For example, x = 40 at scale 0.5 is stored as cutx 80. onFinish then broadcasts type 0
        // (move), so other slots with the same URL follow.
        setOnImageCutListener(new OnImageCutListener() {
            @Override
            public void onChange(int x, int y) {
                UserPhoto userPhoto = TemplateUtils.getImageInfoByUri(mPhoto.getUrl());
                if (userPhoto != null && !isFistLoaded) {
                    mPhoto.setCutx(x / mPageInfo.getScale());
                    mPhoto.setCuty(y / mPageInfo.getScale());
                    logger.d("rx:" + x + " ry:" + y + " cx:" + mPhoto.getCutx() + " cy:" + mPhoto.getCuty() + " scale:" + mPageInfo.getScale());
                }
            }

            @Override
            public void onFinish() {
                BusProvider.getInstance().post(new MovePhotoEvent(mPhoto, 0));
            }
        });
        TemplateUI.registerPhotoOption(this, this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_replace:
                actionReplace();
                break;
            case R.id.action_rotate:
                actionRotate();
                break;
        }
    }

    @Subscribe
    public void onMovePhotoEvent(MovePhotoEvent event) {
        Log.e("hh", "MovePhotoEvent------");
        Photo photo = event.getPhoto();
        // Only slots showing the same URL react, and the slot that posted the event receives it
        // too.
        if (StringUtils.equals(photo.getUrl(), mPhoto.getUrl())) {
            int type = event.getType();
            // 0:移动 1:旋转
            if (type == 0) {
                mPhoto.setCutx(photo.getCutx());
                mPhoto.setCuty(photo.getCuty());
                setUserPhotoCutXY();
            } else {
                mPhoto.setRotation(photo.getRotation());
                showPicture(photo.getRotation());
                if (!isFistLoaded) {
                    setCutWH();
                }
            }
        }
    }

    private void actionReplace() {
        logger.d("mPhoto.getType():" + mPhoto.getType());

        Class<?> clazz = SelectPhotoActivity1.class;
        // Cover pages, unless the goods id is "409", and fly pages whose photo type is not 2 open
        // ChangeCoverPicActivity. Every other case opens SelectPhotoActivity1. The photo id goes
        // along as "param_pic_uuid", the same id that onPhotoChange(SelectedPhotoEvent) matches
        // against.
        if ((!StringUtils.equals(mPageInfo.getWork().getGoodsId(), "409") &&
                mPageInfo.getType() == PageType.COVER) ||
                (mPageInfo.getType() == PageType.FLY && mPhoto.getType() != 2)) {
            clazz = ChangeCoverPicActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(mPageContext.getContext(), clazz);
        intent.putExtra("param_pic_uuid", mPhoto.getId());
        mPageContext.getContext().startActivity(intent);
    }

    private void actionRotate() {
        isNewPhoto = true;
        // The angle advances by 90 and wraps from 360 back to 0, so 270 becomes 0.
        showPicture(rotatePhoto(mRotate + 90));
        BusProvider.getInstance().post(new MovePhotoEvent(mPhoto, 1));
    }

    private float rotatePhoto(float rotation) {
        float result = 0f;
        // Only an exact value of 360 or more resets to 0. Smaller values pass through unchanged.
        result = rotation >= 360f ? 0f : rotation;
        return result;
    }

    public void showPicture(UserPhoto userPhoto) {
        isNewPhoto = true;
        mPhoto.setUrl("imageid://" + userPhoto.getId());
        showPicture(0);
        updatePhotoInfo(userPhoto);
    }

    public void showPicture(float rotate) {
        mRotate = rotate;
        mPhoto.setRotation(mRotate);
        // When the bitmap arrives, its aspect ratio picks the fitting direction. For a 90 or 270
        // rotation, width and height are swapped first. For example, a 400x300 bitmap in a 200x200
        // frame has a ratio of 1.33, which is above 1, so it fits horizontally. At 90° it counts
        // as 300x400, a ratio of 0.75, so it fits vertically.
        PhotoLoader.load(mPhoto.getUrl(), mWidth, mHeight, mRotate, new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                if (mRotate == 90 || mRotate == 270) {
                    width = bitmap.getHeight();
                    height = bitmap.getWidth();
                }
                if ((width / height) > ((float) getLayoutParams().width / getLayoutParams().height)) {
                    setImage(bitmap, IMG_ORIENTATION.HORIZONTAL);
                } else {
                    setImage(bitmap, IMG_ORIENTATION.VERTICAL);
                }
                // The first load restores the saved crop offset. A load after a rotation or
                // replacement then resets the offset to 0,0.
                if (isFistLoaded) {
                    setUserPhotoCutXY();
                }

                if (isNewPhoto) {
                    resetPhoto();
                }
            }
        });

        TemplateHelper templateHelper = AppContext.me().getTemplateHelper();
        // The cover image rotation and the EXIF rotation are updated only when the work has a
        // non-empty cover image URL. Otherwise the EXIF rotation keeps its previous value.
        if (templateHelper != null && templateHelper.getWork() != null && templateHelper.getWork().getCoverImage() != null &&
                templateHelper.getWork().getCoverImage().getUrl() != null && !StringUtils.isEmpty(templateHelper.getWork().getCoverImage().getUrl())) {
            if (StringUtils.equals(mPhoto.getUrl(), templateHelper.getWork().getCoverImage().getUrl())) {
                templateHelper.getWork().getCoverImage().setRotation(rotate);
            }

            UserPhoto userPhoto = TemplateUtils.getImageInfoByUri(mPhoto.getUrl());
            if (userPhoto != null && userPhoto.getExifInfo() != null) {
                ExifInfo exifInfo = userPhoto.getExifInfo();
                mPhoto.setRotationExif(NumberUtils.toInt(exifInfo.getTAG_ORIENTATION()));
            } else {
                mPhoto.setRotationExif(0);
            }
            logger.d("showPicture " + mPhoto.getUrl());
        }

    }

    /**
     * The crop size is the displayed image size converted back to template units. For example, 250
     * px at scale 0.5 gives 500.
     */
    private void resetPhoto() {
        float cutWidth = getImageWidth() / mPageInfo.getScale();
        float cutHeight = getImageHeight() / mPageInfo.getScale();
        mPhoto.setCutx(0f);
        mPhoto.setCuty(0f);
        mPhoto.setCutwidth(cutWidth);
        mPhoto.setCutheight(cutHeight);
        isNewPhoto = false;
        logger.d("resetPhoto width:" + cutWidth + " height:" + cutHeight);
    }

    /**
     * Converts the stored template offset into pixels, the reverse of the drag callback, and moves
     * the image there.
     */
    private void setUserPhotoCutXY() {
        int x = (int) (mPhoto.getCutx() * mPageInfo.getScale());
        int y = (int) (mPhoto.getCuty() * mPageInfo.getScale());
        moveBackImageTo(x, y);
        logger.d("setUserPhoto rx:" + mPhoto.getCutx() + " ry:" + mPhoto.getCuty() + " cx:" + x + " cy:" + y + " scale:" + mPageInfo.getScale());
        setCutWH();
        isFistLoaded = false;
    }

    // 设置剪切图背景大小
    private void setCutWH() {
        // Posted so that the sizes are read after the pending layout pass. Each crop dimension is
        // at least the frame size. For example, a frame width of 300 with an image of 100 px at
        // scale 0.5 gives 200, which is raised to 300.
        post(new Runnable() {
            @Override
            public void run() {
                float cutWidth = getImageWidth() / mPageInfo.getScale();
                float cutHeight = getImageHeight() / mPageInfo.getScale();

                cutWidth = mPhoto.getWidth() > cutWidth ? mPhoto.getWidth() : cutWidth;
                cutHeight = mPhoto.getHeight() > cutHeight ? mPhoto.getHeight() : cutHeight;
                mPhoto.setCutwidth(cutWidth);
                mPhoto.setCutheight(cutHeight);
                logger.d("w:" + getLayoutParams().width + " h:" + getLayoutParams().height + " cw:" + getImageWidth() + " ch:" + getImageHeight());
            }
        });
    }

    @Subscribe
    public void onPhotoChange(SelectedPhotoEvent event) {
        if (StringUtils.equals(event.getId(), mPhoto.getId())) {
            UserPhoto newPhoto = event.getUserPhoto();
            String goodsId = mPageInfo.getWork().getGoodsId();
            if (mPageInfo.getType() == PageType.IN ||
                    StringUtils.equals(goodsId, "409")) {
                List<UserPhoto> photoList = mTemplateHelper.getSelectedPhotos();
                UserPhoto oldUserPhoto = null;
                for (int i = 0; i < photoList.size(); i++) {
                    if (StringUtils.equals(photoList.get(i).getId(), (mPhoto.getUrl().replaceAll("imageid://", "")))) {
                        oldUserPhoto = photoList.get(i);
                        photoList.remove(i);
                        break;
                    }
                }
                Log.e("hh", "mTemplateHelper.getSelectedPhotos().add(newPhoto)------->");
                mTemplateHelper.getSelectedPhotos().add(newPhoto);
                mPageContext.replacePhoto(oldUserPhoto, newPhoto);
                BusProvider.getInstance().post(new RemovePhotoEvent(oldUserPhoto));
                BusProvider.getInstance().post(new PhotoCountChangeEvent(false, null, oldUserPhoto));
                BusProvider.getInstance().post(new PhotoCountChangeEvent(true, null, newPhoto));
                if (oldUserPhoto != null) {
                    BusProvider.getInstance().post(new NewPhotoEvent(oldUserPhoto, newPhoto));
                }
            }
            showPicture(newPhoto);
            updatePhotoInfo(newPhoto);
        }
    }

    @Subscribe
    public void onPhotoChange(PhotoChangeEvent event) {
        UserPhoto userPhoto = event.getUserPhoto();
        Log.e("hh", "onPhotoChange111------->" + (StringUtils.equals(userPhoto.getId(), mPhoto.getUrl().replaceAll("imageid://", ""))));
        // The photo is reloaded only when the changed user photo is the one this slot currently
        // shows.
        if (StringUtils.equals(userPhoto.getId(), mPhoto.getUrl().replaceAll("imageid://", ""))) {
            Log.e("hh", "onPhotoChange------->"+userPhoto.getPath());
            showPicture(userPhoto);
        }
    }

    private void updatePhotoInfo(UserPhoto userPhoto) {

        // Looks up this page's TemplateView by page number and hands it the new user photo, keyed
        // by the Photo's image id.
        TemplateView templateView = mTemplateHelper
                .getPageViewByPosition(mPageInfo.getPageNo()).getTemplateView();
        templateView.processPhoto(mPhoto.getImgid(), userPhoto, true);
    }

    @Subscribe
    public void onNewPhotoEvent(NewPhotoEvent event) {
        UserPhoto oldPhoto = event.getOldPhoto();
        UserPhoto newPhoto = event.getNewPhoto();
        if (StringUtils.equals(oldPhoto.getId(), mPhoto.getUrl().replaceAll("imageid://", ""))) {
            showPicture(newPhoto);
        }
    }

    @Subscribe
    public void onTemplateDestroyEvent(TemplateDestroyEvent event) {
        BusProvider.getInstance().unregister(this);
        recycleBitmap();
        logger.d("onTemplateDestroyEvent");
    }
}
