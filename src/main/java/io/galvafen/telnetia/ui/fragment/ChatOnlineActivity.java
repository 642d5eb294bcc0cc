/*
 * Shows a chat web page in a WebView and links it to the app in two ways: a script bridge that
 * reports new messages and chat status, and a file-upload path that sends the page's file requests
 * to a system content picker. initView configures the WebView. initListener installs the clients
 * and the back button. initData reads the intent and loads the page with the member id. onResume
 * and onPause keep isCurrentView up to date, so a new message raises ChatRedEvent only while the
 * chat is off screen. Back either finishes or returns to MainActivity, depending on the intent
 * extra.
 */
package io.galvafen.telnetia.ui.fragment;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.event.ChatRedEvent;
import io.galvafen.telnetia.ui.activity.MainActivity;
import io.galvafen.library.Config;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;

public class ChatOnlineActivity extends BaseActivity{
	private static final Logger logger = LoggerFactory.getLogger(ChatOnlineActivity.class);
	protected WebView web_view;
	private final String host = "demo.com";
	private final String urlAddress = "http://"+host;
	private RelativeLayout mRlBack;
	protected ProgressBar progress_bar;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; the progress
	 * thread uses it to reach the bar.
	 */
	protected Handler handler = new Handler();
	/**
	 * True only between onResume and onPause; back() also clears it before leaving.
	 */
	private boolean isCurrentView;
	private boolean isFromOrder;
	
	private static final int CHAT_CLOSE=1;
	private static final int STATE_CHAT_OPEN = 0;
	private static final int STATE_CHAT_CLOSE = 2;
	/**
	 * Starts at 0; the bridge adds 1 for each closeChat and 2 for each "E" status, and "W" resets
	 * it to 0, so "E" followed by closeChat gives 3.
	 */
	private int isCloseChat = STATE_CHAT_OPEN;
	
	@Override
	protected void beforeInitView() {
		setContentView(R.layout.activity_chat_online);
		AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
	}

	@Override
	protected void initView() {
		mRlBack = (RelativeLayout) findViewById(R.id.action_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

		web_view = (WebView) this.findViewById(R.id.web_view);
		web_view.clearFormData();
		web_view.setInitialScale(1);
		web_view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Methods marked @JavascriptInterface on this object become callable from page script
		// under this name.
		web_view.addJavascriptInterface(new MyJsInterface(), "Live800PageConnector");
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webSettings.setAppCacheEnabled(true);
		// Replaces the outside-overlay style set above, so the inside overlay is the style that
		// takes effect.
		web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * Keeps every link inside this WebView by loading it here and returning true, instead of
	 * handing it to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			progress_bar.setProgress(0);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress_bar.setVisibility(View.VISIBLE);
			
			// Steps the bar from 1 to 15, one step every 50 ms (about 750 ms in all). The chrome
			// client here does not report progress, so the bar stays at 15 until onPageFinished
			// hides it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int progress = 0;
					while (progress < 15) {
						// A final copy is needed because the posted Runnable runs later, after
						// progress has moved on.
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
							logger.e("failed to sleep thread",e);
						}
					}
				}
			}).start();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progress_bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Only one of the two callback fields is filled per request, and onActivityResult answers
	 * whichever is set; acceptType and capture are ignored.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		//扩展支持5.0以前版本webview文件上传
		public void openFileChooser(ValueCallback uploadMsg) {
			mUploadMessage = uploadMsg;
			toSelectPhoto("image/*","File Chooser");
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			toSelectPhoto("*/*","File Browser");
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			mUploadMessage = valueCallback;
			toSelectPhoto("image/*","File Chooser");
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			mUploadCallbackAboveL = filePathCallback;
			toSelectPhoto("*/*","File Browser");
			// Returning true tells the WebView that filePathCallback will be answered, which
			// happens in onActivityResultAboveL.
			return true;
		}
	}

	class MyJsInterface {
		@JavascriptInterface
		public void newMsg(String msg) {
			Log.d("hh", "MyJsInterface----->msg = " + msg);
			// Bridge calls do not arrive on the main thread, so the check and the bus post are
			// moved onto the main looper.
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if(!isCurrentView){
						BusProvider.getInstance().post(new ChatRedEvent());
					}
				}
			});
		}
		
		@JavascriptInterface
		public void changeChatStatus(String msg) {
			if(StringUtils.equals("E", msg)){
				isCloseChat += STATE_CHAT_CLOSE;
			}else if(StringUtils.equals("W", msg)){
				isCloseChat = STATE_CHAT_OPEN;
			}
		}
		
		@JavascriptInterface
		public void closeChat(String msg) {
			isCloseChat += CHAT_CLOSE;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isCurrentView = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isCurrentView = false;
	}

	@Override
	protected void onNewIntent(Intent paramIntent) {
		super.onNewIntent(paramIntent);
		setIsFromOrder(paramIntent);
	}

	/**
	 * Any non-null value under "sign_chat_order" counts, even false; an intent with no extras
	 * counts as not from an order.
	 */
	private void setIsFromOrder(Intent paramIntent) {
		if(paramIntent.getExtras() == null){
			isFromOrder = false;
		}else if(paramIntent.getExtras().get("sign_chat_order") == null){
			isFromOrder = false;
		}else {
			isFromOrder = true;
		}
		logger.d("isFromOrder = "+isFromOrder);
	}

	private static final int FILECHOOSER_RESULTCODE = 1001;
	private ValueCallback mUploadMessage;
	private ValueCallback mUploadCallbackAboveL;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			// Ignores the picker result when no page request is pending.
			if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
			// Null when the user cancelled or no intent came back; when the result is OK but
			// carries no data URI, the file URI prepared in getUri is used instead.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			if (result == null && resultCode == RESULT_OK) {
				result = uri;
			}
			if (mUploadCallbackAboveL != null) {
				// The Lollipop path rebuilds its URIs from data alone, so the getUri fallback
				// reaches only the legacy callback.
				onActivityResultAboveL(requestCode, resultCode, data);
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				// Cleared after answering so a later result cannot reach a callback that has
				// already been answered.
				mUploadMessage = null;
			}
		}

	}

	@Override
	protected void initData() {
		setIsFromOrder(getIntent());
		
		// "0" is sent as mid when no user is logged in.
		String id = "0";
		if(AppContext.me().isLogined()){
			id = AppContext.me().getLoginData().getAccountinfo().getId();
		}
		
		web_view.loadUrl("http:/www.photobook.example/index.php/appshow-appchat.html?mid=" + id);
	}

	@Override
	protected void initListener() {
		web_view.setWebViewClient(new MyWebViewClient());
		web_view.setWebChromeClient(new MyWebChromeClient());
		mRlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private void back() {
		isCurrentView = false;
		// Opened from an order: finishing returns to the caller. Otherwise MainActivity is brought
		// forward and this activity stays in the stack.
		if(isFromOrder){
			finish();
		}else{
			toMain();
		}
	}

	private void toMain() {
		Intent toMainIntent = new Intent(this, MainActivity.class);
		// SINGLE_TOP reuses MainActivity if it is already on top instead of stacking a new copy.
		toMainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(toMainIntent);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void toSelectPhoto(String imageType, String title) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(imageType);
		i.putExtra("return-data", true);
		// Each request gets a fresh output URI, which also becomes the fallback result in
		// onActivityResult.
		i.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
		Intent choose = Intent.createChooser(i, title);
		startActivityForResult(choose, FILECHOOSER_RESULTCODE);
	}

	private Uri uri;

	/**
	 * Makes the image cache directory if it is missing and names the target by current
	 * milliseconds, such as <millis>.jpg. Only the URI is built; no file is created here.
	 */
	private Uri getUri() {
		File path = new File(Config.getImageCachePath());
		if (!path.exists()) {
			path.mkdirs();
		}
		String filename = System.currentTimeMillis() + ".jpg";
		File file = new File(path, filename);
		uri = Uri.fromFile(file);
		return uri;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		// The callback is always answered, with null when the user cancels, so the page is not
		// left waiting.
		if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == RESULT_OK) {
			if (data != null) {
				String dataString = data.getDataString();
				ClipData clipData = data.getClipData();
				// A multi-select result gives one URI per ClipData item.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				// A single data URI, when present, replaces any ClipData list built above.
				if (dataString != null)
					results = new Uri[] { Uri.parse(dataString) };
			}
		}
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void sendMsgNotify(boolean paramBoolean) {
	}

}
