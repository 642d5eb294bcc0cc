/*
 * Preview tile that loads a background image from a URL into its outer image view and can show a
 * pink highlight frame around itself. Image loading and highlight changes are posted to the view's
 * message queue rather than applied at once. The URL comes from the code constructor or from
 * setBgUrl, and a null URL gives a plain white background.
 */
package io.galvafen.telnetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class SmallBgExpView extends RelativeLayout {
	private Logger logger = LoggerFactory.getLogger(SmallBgExpView.class);

	private RelativeLayout rly_root;
	private ImageView iv_outside;
	private ImageView iv_inside;
	private String url;

	public SmallBgExpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initListener();
		initData();
	}
	public SmallBgExpView(Context context, String url) {
		super(context);
		this.url = url;
		initView();
		initListener();
		initData();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.widget_small_bg_exp_view, this);
		rly_root = (RelativeLayout) findViewById(R.id.rly_root);
		iv_inside = (ImageView) findViewById(R.id.iv_inside);
		iv_outside = (ImageView) findViewById(R.id.iv_outside);
	}

	private void initListener() {
	}
	
	private void initData() {
		// The posted runnable reads the url field when it runs, so a setBgUrl call made before
		// then decides what loads; the XML constructor leaves it null, which gives white.
		iv_outside.post(new Runnable() {
			
			@Override
			public void run() {
				setBg(url);
			}
		});
	}
	
	/**
	 * Returns the field set by the constructor or setBgUrl; setBg does not change it.
	 */
	public String getBgUrl() {
		return url;
	}


	public void setBg(final String url){
		// A null url sets a white background and starts no image load.
		if (url == null) {
			iv_outside.setBackgroundResource(R.color.white);
		}else {
			iv_outside.post(new Runnable() {
				
				@Override
				public void run() {
					PhotoLoader.display(url, iv_outside);
				}
			});
		}
	}
	/**
	 * Only stores the URL; nothing is shown until setBg is called or the initial posted load runs.
	 */
	public void setBgUrl(final String url) {
		this.url = url;
	}


	public void setClick(boolean b) {
		// Both branches are posted, so calls made in a row apply in the order they were made.
		if (b) {
			rly_root.post(new Runnable() {
				
				@Override
				public void run() {
					rly_root.setBackgroundResource(R.drawable.bg_small_bg_exp_view_pink);
				}
			});
		}else {
			rly_root.post(new Runnable() {
				
				@Override
				public void run() {
					rly_root.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			});
		}
	}

}
