/*
 * Shows the discovery web page in a WebView inside a fragment and exposes MyJavaScriptInterface to
 * its scripts. The progress bar takes values from two sources. A background thread steps it from 1
 * to 15 when a page starts, and the chrome client sets the real progress once that is above 15.
 * onPageFinished hides the bar.
 */
package io.galvafen.telnetia.ui.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.js.MyJavaScriptInterface;
import io.galvafen.library.ui.extend.BaseFragment;

public class DiscoverFragment extends BaseFragment{
	private WebView web_view;
	private ProgressBar progress_bar;
	
	/**
	 * Created on the main thread; the ramp thread posts bar updates through it.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_discover;
	}

	@Override
	protected void initView() {
		progress_bar = (ProgressBar) getView().findViewById(R.id.progress_bar);
		web_view = (WebView) getView().findViewById(R.id.wb_fragment_dicover);
		
		// Page script reaches the bridge object under this name.
		web_view.addJavascriptInterface(new MyJavaScriptInterface(getActivity()), "JavaScriptInterface");
		
		web_view.clearFormData();
		web_view.setInitialScale(1);
		web_view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
	}

	@Override
	protected void initListener() {
		// Keeps navigation inside this WebView and resets the bar for the new page.
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				progress_bar.setProgress(0);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress_bar.setVisibility(View.VISIBLE);
				// Simulated start: values 1 to 15 at 50 ms intervals, about 750 ms, each posted to
				// the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int progress = 0;
						while(progress<15){
	                        final int value = ++progress;
	                        handler.post(new Runnable() {
	                            @Override
	                            public void run() {
	                                progress_bar.setProgress(value);
	                            }
	                        });
	                        try {
	                            Thread.sleep(50);
	                        } catch (InterruptedException e) {
	                        }
	                    }
					}
				}).start();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress_bar.setVisibility(View.GONE);
			}
		});
		
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only values above 15 are applied, so the real progress takes over from where the
				// ramp ends; for example, 10 is ignored and 40 is shown.
				if(newProgress > 15){
                    progress_bar.setProgress(newProgress);
                }
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}

	@Override
	protected void initData() {
		web_view.loadUrl("http://www.photobook.example/index.php/appshow-show_page-discovery.html");
	}

}
