/*
 * Shows one photo full screen and closes on tap. The photo is requested from PhotoLoader with
 * width and height bounds no larger than the screen.
 */
package io.galvafen.telnetia.ui.activity.goods;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;

/**
 * 全屏查看一张照片，点击关闭
 */
public class ShowBigPhotoActivity extends BaseActivity {

    /**
     * 照片路径
     */
    public static final String photoPathName = "photo_path";
    /**
     * 照片原始宽度(px)，解码时不超过它
     */
    public static final String photoWidthName = "photo_width";

    private ImageView iv_big_photo;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_show_big_photo);
    }

    @Override
    protected void initView() {
        iv_big_photo = (ImageView) findViewById(R.id.iv_big_photo);
    }

    @Override
    protected void initListener() {
        iv_big_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        String path = getIntent().getStringExtra(photoPathName);
        // 0 when the extra is missing, which leaves the screen width as the bound.
        float photoWidth = getIntent().getFloatExtra(photoWidthName, 0);
        // 按屏幕大小解码，照片比屏幕窄时不放大解码
        int width = AndroidUtils.getScreenWidth(this);
        // Example: on a 1080 px screen, a 640 px photo gives a bound of 640, while a 2000 px photo
        // keeps 1080. The cast truncates, so 640.7 becomes 640.
        if (photoWidth > 0 && photoWidth < width) {
            width = (int) photoWidth;
        }
        // The height bound is always the screen height. The bitmap is set only when the callback
        // fires.
        PhotoLoader.load(path, width, AndroidUtils.getScreenHeight(this), new PhotoLoader.OnLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                iv_big_photo.setImageBitmap(bitmap);
            }
        });
    }
}
