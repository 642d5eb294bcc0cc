/*
 * Shows a store web page whose address comes from the "url" intent extra. Taps on links inside the
 * page either open native screens, switch home tabs, or load as normal. The page can also ask for
 * image uploads, and the user can share the current page. beforeInitView must fill url before
 * initData reads it. onClick must build share before the ShareDialog callbacks reach
 * getCollectionShare. Picked files come back through onActivityResult, which answers whichever
 * pending upload callback matches the request code and the API level.
 */
package io.telnetia.jianyin.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsStateEvent;

import io.galvafen.library.Config;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.NetworkUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.entity.Conection;
import io.telnetia.jianyin.entity.Share;
import io.telnetia.jianyin.event.HomeMainEvent;
import io.telnetia.jianyin.event.LoginEvent;
import io.telnetia.jianyin.ui.dialog.ShareDialog;
import ui.SwipeRefreshView;
import io.telnetia.jianyin.utils.TelnetiaUtils;
import io.telnetia.jianyin.utils.LogUtil;

/**
 * 有赞页面
 */

public class YouZanActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ShareDialog.ShareDialogListener {
	/**
	 * Browser view. It is found in initView, configured in initListener and initData, and released
	 * in onDestroy.
	 */
	private YouzanBrowser yzgoods_view;
	/**
	 * Replaced by the intent extra in beforeInitView. initData calls contains on it, so it must be
	 * non-null by then.
	 */
	private String url = "";
	private TextView youzan_title;
	private TextView action_share;
	private SwipeRefreshView swiperefresh;
	/**
	 * Built fresh on each share-button tap in onClick. It is null until then, and
	 * getCollectionShare reads it.
	 */
	private Share share;
	// 上传图片
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code for the single-Uri openFileChooser paths. It differs from REQUEST_SELECT_FILE
	 * (100), so onActivityResult can tell the two results apart.
	 */
	private final static int FILECHOOSER_RESULTCODE = 2;

	@Override
	protected void beforeInitView() {
		// The layout must be set here, before initView's findViewById calls, or they would return
		// null.
		setContentView(R.layout.activity_youzan);
		url = getIntent().getStringExtra("url");
	}

	@Override
	protected void initView() {
		yzgoods_view = (YouzanBrowser) findViewById(R.id.youzan_hybridview);
		youzan_title = (TextView) findViewById(R.id.youzan_title);
		action_share = (TextView) findViewById(R.id.action_share);
		swiperefresh = (SwipeRefreshView) findViewById(R.id.youzan_swipe_refresh);
		swiperefresh.setColorSchemeColors(Color.parseColor("#009688"),
				Color.parseColor("#4CAF50"), Color.parseColor("#00BCD4"));
	}

	@Override
	protected void initListener() {
		action_share.setOnClickListener(this);
		swiperefresh.setOnRefreshListener(this);
		// The SDK's own top bar is hidden, so the page title is shown in youzan_title, set when
		// the page-state event fires.
		yzgoods_view.hideTopbar(true);
		yzgoods_view.getSettings().setJavaScriptEnabled(true);
		// When needLogin is true, local config and the SDK session are cleared. A token holding
		// only the stored access token, with null cookie key and value, is then synced, LoginEvent
		// is posted and LoginActivity opens. When needLogin is false, nothing happens.
		yzgoods_view.subscribe(new AbsAuthEvent() {
			@Override
			public void call(Context context, boolean needLogin) {
				if (needLogin) {
					AppContext.me().clearConfig();
					YouzanSDK.userLogout(AppContext.me());
					YouzanToken youzanToken = new YouzanToken();
					youzanToken
							.setAccessToken(GsonUtils.fromJson(
									Config.getString("collection"),
									Conection.class).getYouzan_access_token());
					youzanToken.setCookieKey(null);
					youzanToken.setCookieValue(null);
					YouzanSDK.sync(AppContext.me(), youzanToken);
					BusProvider.getInstance().post(new LoginEvent());
					Intent intent = new Intent(YouZanActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// Runs when the page finishes loading. It copies the page title and stops the refresh
		// spinner, which onRefresh starts through reload.
		yzgoods_view.subscribe(new AbsStateEvent() {
			@Override
			public void call(Context context) {
				LogUtil.d("dddd", "dddd页面加载完成");
				youzan_title.setText(yzgoods_view.getTitle());
				swiperefresh.setRefreshing(false);
				swiperefresh.setEnabled(true);
			}
		});
	}

	@Override
	protected void initData() {

		// The share button appears only for goods or feature pages. shouldOverrideUrlLoading
		// repeats the same test, so visibility follows in-page navigation too.
		if (url.contains("https://h5.youzan.com/v2/goods/")
				|| url.contains("https://h5.youzan.com/v2/feature/")) {
			action_share.setVisibility(View.VISIBLE);
		} else {
			action_share.setVisibility(View.GONE);
		}
		LogUtil.d("dddd", "ddddurl  " + url);
		yzgoods_view.loadUrl(url);
		// Returning true tells the WebView the app handled the link and it must not load it.
		// Returning false lets the WebView load it.
		yzgoods_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("https://h5.youzan.com/v2/goods/")
						|| url.contains("https://h5.youzan.com/v2/feature/")) {
					action_share.setVisibility(View.VISIBLE);
				} else {
					action_share.setVisibility(View.GONE);
				}
				// Links to the app's own host go native. Without login data, LoginActivity opens.
				// The work page switches home to ProductFragment and closes. Any other app link
				// opens ProductionsActivity with the page title and the link.
				if (url.contains("https://app.example")) {
					if (AppContext.me().getLoginData() == null) {
						startActivity(new Intent(YouZanActivity.this,
								LoginActivity.class));
					} else {
						if (url.contains("https://app.example/user_work/work.html")) {
							BusProvider.getInstance().post(
									new HomeMainEvent("ProductFragment"));
							finish();
							// Returns false, so the WebView still loads the link while the
							// activity finishes.
							return false;
						} else {
							Intent intent = new Intent(YouZanActivity.this,
									ProductionsActivity.class);
							intent.putExtra("title", view.getTitle());
							// Links carrying sku_code get "&source=android" appended, which
							// assumes a query string already exists. Their app-host prefix is
							// swapped for the print host before the link is passed on.
							if (url.contains("sku_code")) {
								url = (url + "&source=android").replace(
										"https://app.example",
										"http://www.print.example");
								LogUtil.d("dddd", "ddddurl 制作 " + url);
							}
							intent.putExtra("url", url);
							startActivity(intent);
						}
					}
				}else if(url
					.contains("http://h5.koudaitong.com/v2/feature/n1gSzTX3xH?notShare=")){
					// This one feature page sends home to ProductFragment, announces a login
					// change and closes.
					BusProvider.getInstance().post(
							new HomeMainEvent("ProductFragment"));
					BusProvider.getInstance().post(new LoginEvent());
					finish();
				}  else if (url.contains("https://h5.koudaitong.com")) {
					// Any other link on this store host steps back in page history, or closes the
					// activity if none is left, and then opens login.
					onBackPressed();
					startActivity(new Intent(YouZanActivity.this,
							LoginActivity.class));
				} else if (url
						.contains("https://www.youzan.com/?from_source=support_logo&reft")) {
					// 拦截，不加载
				} else if (url
						.contains("https://h5.youzan.com/v2/showcase/category?alias=ifis7rdi")) {
					// The category page switches home to DiscoverFragment. Returning false lets
					// the WebView load it while the activity finishes.
					BusProvider.getInstance().post(
							new HomeMainEvent("DiscoverFragment"));
					finish();
					return false;
				} else if (url.contains("https://h5.youzan.com/v2/home/iasgrn")) {
					BusProvider.getInstance().post(
							new HomeMainEvent("HomeFragment"));
					finish();
				} else {
					// Unmatched links load normally in the WebView.
					return false;
				}
				// Reached only by handled branches, including the intercepted logo link, so the
				// WebView skips loading them.
				return true;
			}
		});
		// The three openFileChooser methods are not platform overrides. Each stores a single-Uri
		// callback in mUploadMessage and opens an image picker under FILECHOOSER_RESULTCODE.
		// onShowFileChooser handles the Uri[] form instead.
		yzgoods_view.setWebChromeClient(new WebChromeClient() {

			protected void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			public boolean onShowFileChooser(WebView mWebView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// A callback still pending from an earlier request is answered with null first, so
				// that page request finishes before it is replaced.
				if (uploadMessage != null) {
					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}

				uploadMessage = filePathCallback;
				Intent intent = fileChooserParams.createIntent();
				try {
					// REQUEST_SELECT_FILE sends the picked result to the Uri[] branch of
					// onActivityResult.
					startActivityForResult(intent, REQUEST_SELECT_FILE);
				} catch (ActivityNotFoundException e) {
					// With no picker app available, the callback is dropped and false is returned,
					// telling the WebView no chooser is showing.
					uploadMessage = null;
					Toast.makeText(YouZanActivity.this,
							"Cannot Open File Chooser", Toast.LENGTH_LONG)
							.show();
					return false;
				}
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against onDestroy running before initView found the view.
		if (yzgoods_view != null)
			yzgoods_view.destroy();
	}

	// For Android 5.0
	public ValueCallback<Uri[]> uploadMessage;
	/**
	 * Request code for onShowFileChooser results.
	 */
	public static final int REQUEST_SELECT_FILE = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// On API level 21 and up, only REQUEST_SELECT_FILE is handled. Below that, only
		// FILECHOOSER_RESULTCODE is handled, and any other code shows the failure toast. Each
		// callback is answered once and then cleared, so a repeated result is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null)
					return;
				// parseResult yields null when the user cancels, so the page is still answered.
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams
						.parseResult(resultCode, intent));
				uploadMessage = null;
			}
		} else if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			// A cancelled pick or a missing intent gives the page null. Otherwise it gets the
			// single chosen Uri.
			Uri result = intent == null || resultCode != RESULT_OK ? null
					: intent.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else
			Toast.makeText(YouZanActivity.this, "Failed to Upload Image",
					Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRefresh() {
		// Without a network, the spinner is reset here, because no reload runs and no page-state
		// event will arrive to stop it.
		if (!NetworkUtils.isNetworkConnected(this)) {
			UIHelper.toastMessage(this, "没有网络，刷新失败");
			swiperefresh.setRefreshing(false);
			swiperefresh.setEnabled(true);
		} else {
			yzgoods_view.reload();
		}
	}

	@Override
	public void onBackPressed() {
		// When pageGoBack returns false, the activity's default back handling runs instead.
		if (!yzgoods_view.pageGoBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Captures the current page address and title at tap time. The image comes from the share
		// section of the stored "collection" config.
		share = new Share();
		share.setUrl(yzgoods_view.getUrl());
		share.setTitle(yzgoods_view.getTitle());
		share.setContent(yzgoods_view.getTitle());
		share.setImage(GsonUtils
				.fromJson(Config.getString("collection"), Conection.class)
				.getShare().getImage());
		// Passes this activity as the listener, so the dialog's choice calls back into toWeiBo,
		// toWeChat, toMoment or toQQ.
		ShareDialog shareDialog = new ShareDialog(this, false, this);
		shareDialog.show();
	}

	@Override
	public void toWeiBo(String string) {
		// The string argument is ignored; each callback maps its target to a fixed index.
		getCollectionShare(0);
	}

	@Override
	public void toWeChat(String string) {
		getCollectionShare(1);
	}

	@Override
	public void toMoment(String string) {
		getCollectionShare(2);

	}

	@Override
	public void toQQ(String string) {
		getCollectionShare(3);
	}

	/**
	 * Sends the share built in the last onClick. Only the WeChat and QQ helpers take the extra
	 * true flag.
	 */
	private void getCollectionShare(int position) {
		// 0 is Weibo, 1 is WeChat, 2 is Moments and 3 is QQ. Other values do nothing.
		switch (position) {
		case 0:
			TelnetiaUtils.weiBoShare(this, share);
			break;
		case 1:
			TelnetiaUtils.weChatShare(this, share,true);
			break;
		case 2:
			TelnetiaUtils.momentShare(this, share);
			break;
		case 3:
			TelnetiaUtils.qqShare(this, share,true);
			break;
		}
	}
}
