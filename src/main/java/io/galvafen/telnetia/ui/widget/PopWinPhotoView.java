/*
 * Thumbnail cell for a popup list that carries a selection marker, which starts out selected. It
 * keeps the last URL it displayed and the SysImageInfo it was built or set with, so callers can
 * read them back. The constructor used from XML leaves that info null.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.util.Thumbnails;

public class PopWinPhotoView extends RelativeLayout {

	private ImageView iv_picture;
	private View view_selected;
	private String mImageUrl;

	private SysImageInfo info;

	public PopWinPhotoView(Context context, SysImageInfo info) {
		super(context);
		this.info = info;
		initView();
		initListener();
	}
	
	public PopWinPhotoView(Context context, AttributeSet attrs ) {
		super(context, attrs);
		initView();
		initListener();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.widget_popupwin_photo_view, this);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		view_selected = findViewById(R.id.view_selected);
		// Must follow findViewById, because the overridden setSelected writes to view_selected.
		setSelected(true);
	}

	private void initListener() {
	}
	
	
	@Override
	public boolean isSelected() {
		// Selection state is held by the marker view rather than by this layout.
		return view_selected.isSelected();
	}
	
	@Override
	public void setSelected(boolean isSelected) {
		view_selected.setSelected(isSelected);
	}

	public void setImageUrl(String url) {
		// getImageUrl returns this value, which stays null until this method is called.
		mImageUrl = url;
		Thumbnails.displayImage(getContext(),url, iv_picture);
	}
	
	public String getImageUrl() {
		return mImageUrl;
	}

    public SysImageInfo getInfo() {
        return info;
    }

    public void setInfo(SysImageInfo info) {
        this.info = info;
    }
}
