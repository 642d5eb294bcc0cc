/*
 * Preview tile that loads a cover image from a URL into a single image view and can show a pink
 * highlight frame around itself. The load and highlight changes are posted to the view's queue.
 * Only the code constructor supplies a URL, and there is no setter for it.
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

public class SmallCoverExpView extends RelativeLayout {
	private Logger logger = LoggerFactory.getLogger(SmallCoverExpView.class);

	private RelativeLayout rly_root;
	private ImageView iv_cover;
	private String url;

	public SmallCoverExpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initListener();
		initData();
	}
	public SmallCoverExpView(Context context, String url) {
		super(context);
		this.url = url;
		initView();
		initListener();
		initData();
	}

	private void initView() {
		View.inflate(getContext(), R.layout.widget_small_cover_bg_exp_view, this);
		rly_root = (RelativeLayout) findViewById(R.id.rly_root);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
	}

	private void initListener() {
	}
	
	private void initData() {
		// Passes whatever url holds when the runnable runs; for the XML constructor that is null.
		iv_cover.post(new Runnable() {
			
			@Override
			public void run() {
				PhotoLoader.display(url, iv_cover);
			}
		});
	}

	public void setClick(boolean b) {
		// Posted like the load, so highlight changes run after it and in call order.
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
