/*
 * Photo-picker cell that shows a thumbnail with a selection marker and an overlay that greys out
 * photos the current goods cannot use. A tap on the cell first runs checks against the host picker
 * activity (selection limit, reselect rule, quality and, for one goods id, aspect ratio), then
 * flips the marker and forwards the tap to the listener the caller registered. Taps on the bottom
 * or left areas open the full-size viewer instead. setGoods must come before setSysImageInfo for
 * the overlay to be evaluated, and image info must be set before any tap.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.ui.activity.goods.SelectFolderPhotoActivity;
import io.galvafen.telnetia.ui.activity.goods.SelectPhotoActivity;
import io.galvafen.telnetia.ui.activity.goods.SelectPhotoActivity1;
import io.galvafen.telnetia.ui.activity.goods.ShowBigPhotoActivity;
import io.galvafen.telnetia.util.PhotoUtil;
import io.galvafen.telnetia.util.Thumbnails;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class PhotoView extends RelativeLayout implements View.OnClickListener {
	private Logger logger = LoggerFactory.getLogger(PhotoView.class);

	/**
	 * 点击事件
	 */
	private OnClickListener mOnClickListener;

	private ImageView iv_picture;
	private View iv_selected;
	private Context mContext;
	private String showMsg;
	private View ll_bottom;
	private View ll_in_left;
	private View lly_photo_top;
	/**
	 * Set only through initSelected; while it is true and the host reports isSelectOnePic, taps on
	 * this photo are refused.
	 */
	private boolean defaultSelected = false;
	/**
	 * 准备显示为选中状态时是否能够选中
	 */
	private boolean canSelected;
	private Goods mGoods;

	public PhotoView(Context context) {
		super(context);
		mContext = context;
		initView();
		initListener();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		initListener();
	}

	private void initView() {
		// Inflating with this as the root attaches the layout's children straight into this
		// RelativeLayout.
		View.inflate(getContext(), R.layout.widget_photo_view, this);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		iv_selected = findViewById(R.id.iv_selected);
		ll_bottom = findViewById(R.id.ll_bottom);
		ll_in_left = findViewById(R.id.ll_in_left);
		lly_photo_top = findViewById(R.id.lly_photo_top);
		// These children take their own clicks, so a tap on them opens the viewer and does not
		// toggle the selection.
		ll_bottom.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoBigShowActivity();
			}
		});
		ll_in_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoBigShowActivity();
			}
		});
	}
	
	/**
	 * Passes the path and width of mImageInfo, so it fails if no image info has been set.
	 */
	private void gotoBigShowActivity() {
		Intent intent = new Intent(mContext, ShowBigPhotoActivity.class);
		intent.putExtra(ShowBigPhotoActivity.photoPathName, mImageInfo.getPath());
		intent.putExtra(ShowBigPhotoActivity.photoWidthName, mImageInfo.getWidth());
		mContext.startActivity(intent);
	}

	private void initListener() {
		// The real click listener is this object; the overridden setOnClickListener below only
		// stores the caller's listener, which onClick calls after its checks.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	@Override
	public boolean isSelected() {
		// Selection state lives on the marker view, not on this layout's own selected flag.
		return iv_selected.isSelected();
	}

	public void initSelected(boolean isSelected) {
		// Records the starting state that the reselect rule in the onClickIn... methods relies on.
		defaultSelected = isSelected;
		setSelected(isSelected);
	}

	@Override
	public void setSelected(boolean isSelected) {
		iv_selected.setSelected(isSelected);
		if (isSelected) {
			Log.d("", "");
		}
	}

	public void setSysImageInfoThumb(SysImageInfo imageInfo) {
		mImageInfo = imageInfo;
		// Shows the thumbnail only and does not update the selectable overlay.
		Thumbnails.displayImage(mContext, imageInfo.getThumbPath(), iv_picture);
	}

	public void setSysImageInfo(SysImageInfo imageInfo) {
		mImageInfo = imageInfo;
		Benchmark.start("getThumbPic");
		// Fallback order: the thumbnail path, then the full path, then a default drawable.
		if (StringUtils.isNotEmpty(imageInfo.getThumbPath())) {
			Thumbnails.displayImage(mContext, imageInfo.getThumbPath(), iv_picture);
		}else if (StringUtils.isNotEmpty(imageInfo.getPath())) {
			Thumbnails.displayImage(mContext, imageInfo.getPath(), iv_picture);
		}else {
			iv_picture.setImageResource(R.drawable.ic_default_pic);
		}
		
		setTopImg(imageInfo);

		Benchmark.end("getThumbPic");
	}

	private void setTopImg(SysImageInfo imageInfo) {
		// Without goods or image info the overlay is left as it was.
		if (mGoods == null || imageInfo == null) {
			return;
		}
		canSelected = PhotoUtil.canSelected(imageInfo, mGoods);
		// Resets to the selectable look first, so a view earlier marked unselectable displays
		// correctly for a usable photo.
		lly_photo_top.setBackgroundColor(0);
		iv_selected.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		ll_in_left.setVisibility(View.VISIBLE);
		if (!canSelected) {
			lly_photo_top.setBackgroundResource(R.color.black_99);
			ll_bottom.setVisibility(View.GONE);
			ll_in_left.setVisibility(View.GONE);
			// INVISIBLE keeps the marker's space in the layout, while the two GONE areas collapse.
			iv_selected.setVisibility(View.INVISIBLE);
		}
		
	}

	private SysImageInfo mImageInfo;

	public String getImageUrl() {
		return mImageInfo.getPath();
	}

	/**
	 * 点击时 同步更改选中状态
	 */
	@Override
	public void onClick(View v) {
		logger.d("onClick");
		// Checks run only when the context is one of the three picker activities; in any other
		// context the tap toggles and forwards at once.
		if (mContext instanceof SelectPhotoActivity || mContext instanceof SelectPhotoActivity1
				|| mContext instanceof SelectFolderPhotoActivity) {
			if (mContext instanceof SelectPhotoActivity1) {
				if (!onClickInSelectPhotoActivity1()) {
					return;
				}
			}else if (mContext instanceof SelectFolderPhotoActivity) {
				if (!onClickInSelectFPhotoActivity()) {
					return;
				}
			}else {
				if (!onClickInSelectPhotoActivity()) {
					return;
				}
			}
			
			// Runs only after the host check passes; a failing photo shows a toast and stays in
			// its current state.
			if (!PhotoUtil.checkPicQualityOK(mImageInfo, mGoods)) {
				showMsg = "所选照片质量未达标";
				UIHelper.toastMessageMiddle(mContext, showMsg);
				return;
			}

			// The goods id is compared as a string; for that id a ratio code of 0 rejects the
			// photo, and codes 169 and 32 only warn, and only when selecting.
			if ("363".equals(mGoods.getGoodsId())) {
				int radio = PhotoUtil.checkPicRatio(mImageInfo);
				if (radio == 0) {
					showMsg = "照片比例不符合4:3/3:4";
					UIHelper.toastMessageMiddle(mContext, showMsg);
					return;
				}
				if (!isSelected() && 169 == radio) {
					showMsg = "比例16:9的照片会出现两边留白，影响最终效果";
					UIHelper.toastMessageMiddle(mContext, showMsg);
				}else if (!isSelected() && 32 == radio) {
					showMsg = "比例3:2的照片会出现两边留白，影响最终效果";
					UIHelper.toastMessageMiddle(mContext, showMsg);
				}
			}
			
			
		}

		logger.d("mGoods:" + mGoods);
		// Toggled before the caller's listener runs, so that listener sees the new state through
		// isSelected.
		iv_selected.setSelected(!iv_selected.isSelected());
		mOnClickListener.onClick(v);
	}

	private boolean onClickInSelectPhotoActivity() {
		boolean result = false;
		// Refuses to add a photo once the current count has reached the maximum, for example
		// current 9 and max 9 with this photo unselected; an already selected photo may still be
		// tapped, subject to the reselect rule.
		if (((SelectPhotoActivity) mContext).getCurrentPage() >= ((SelectPhotoActivity) mContext).getMaxPage()
				&& !iv_selected.isSelected()) {
			UIHelper.toastMessageMiddle(mContext, "所选照片张数已经超过最大照片张数");
		} else {
			result = !(defaultSelected && ((SelectPhotoActivity) mContext).isSelectOnePic());// 第一次进入只选中一张时不可反选;第二次及以后进入有选中图片时可以重新选
		}
		return result;
	}
	
	private boolean onClickInSelectPhotoActivity1() {
		boolean result = false;
		// Same rule as onClickInSelectPhotoActivity, using SelectPhotoActivity1's counts.
		if (((SelectPhotoActivity1) mContext).getCurrentPage() >= ((SelectPhotoActivity1) mContext).getMaxPage()
				&& !iv_selected.isSelected()) {
			UIHelper.toastMessageMiddle(mContext, "所选照片张数已经超过最大照片张数");
		} else {
			result = !(defaultSelected && ((SelectPhotoActivity1) mContext).isSelectOnePic());// 第一次进入只选中一张时不可反选;第二次及以后进入有选中图片时可以重新选
		}
		return result;
	}
	
	private boolean onClickInSelectFPhotoActivity() {
		boolean result = false;
		// Same rule again for SelectFolderPhotoActivity.
		if (((SelectFolderPhotoActivity) mContext).getCurrentPage() >= ((SelectFolderPhotoActivity) mContext).getMaxPage()
				&& !iv_selected.isSelected()) {
			UIHelper.toastMessageMiddle(mContext, "所选照片张数已经超过最大照片张数");
		} else {
			result = !(defaultSelected && ((SelectFolderPhotoActivity) mContext).isSelectOnePic());// 第一次进入只选中一张时不可反选;第二次及以后进入有选中图片时可以重新选
		}
		return result;
	}

	public void setImageInfo(SysImageInfo mImageInfo) {
		// Stores the info without loading a thumbnail or updating the overlay.
		this.mImageInfo = mImageInfo;
	}

	public void setGoods(Goods goods) {
		this.mGoods = goods;
	}

}
