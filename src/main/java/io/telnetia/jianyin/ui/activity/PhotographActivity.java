/*
 * Starts the camera sample in initView with the "albumboolean" extra (false when absent), then
 * closes this activity two seconds after initData, or earlier when a PhotographEvent is delivered.
 */
package io.telnetia.jianyin.ui.activity;

import android.os.Handler;

import com.squareup.otto.Subscribe;

import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.event.PhotographEvent;
import io.telnetia.jianyin.ui.tusdk.CameraComponentSample;

public class PhotographActivity extends BaseFragmentActivity {

	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_photograph);

	}

	@Override
	protected void initView() {
		CameraComponentSample camesample = new CameraComponentSample();
		camesample.setAlbumboolean(getIntent().getBooleanExtra("albumboolean",
				false));
		camesample.showSample(this);

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		// The delay is never cancelled, so finish is called after two seconds even if the activity
		// has already closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PhotographActivity.this.finish();
			}
		}, 2000);

	}

	@Subscribe
	public void onLogoutEvent(PhotographEvent event) {
		finish();
	}

}
