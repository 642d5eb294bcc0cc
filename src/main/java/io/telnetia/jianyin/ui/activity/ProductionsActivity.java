/*
 * Shows a web page in a JavaScript-bridge WebView and connects it to native features. The title,
 * page address and order number arrive as intent extras. initListener writes login and order
 * cookies for that address, enables JavaScript and DOM storage, and installs a chrome client that
 * sends page file pickers to the system chooser. It also registers two bridge handlers, one for
 * photo upload and one for sharing, and initData then loads the page. onActivityResult returns
 * picked files to the page, and once the upload screen reports code 101 it asks the page to open
 * its current work. The share built by the bridge is read later by the share-dialog callbacks.
 */
package io.telnetia.jianyin.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.entity.Share;
import io.telnetia.jianyin.ui.dialog.ShareDialog;
import io.telnetia.jianyin.utils.BitmapUtils;
import io.telnetia.jianyin.utils.TelnetiaUtils;
import io.telnetia.jianyin.utils.LogUtil;
import io.telnetia.jianyin.utils.Md5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductionsActivity extends BaseActivity implements ShareDialog.ShareDialogListener {

    private static final Logger logger = LoggerFactory.getLogger(ProductionsActivity.class);

    /**
     * Request code for the single-file pickers used before Lollipop; their results are answered
     * through mUploadMessage.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    private BridgeWebView web_view;

    private String sharetitle;
    private String desc;
    private String link;
    private String imgUrl;
    private int share_flag;
    private String share_imgurl;
    /**
     * Built by the shareWorkFromApp handler and read by getCollectionShare; it stays null until
     * the page has asked to share at least once.
     */
    private Share share;
    /**
     * Read from the "order_no" extra and sent to the page only as a cookie; if the extra is
     * absent, string concatenation writes the cookie as "order_no=null".
     */
    private String order_no;

    /**
     * Request code for the Lollipop-and-later chooser started from onShowFileChooser.
     */
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Pending multi-file callback from onShowFileChooser; it is held until onActivityResult
     * answers it or a newer request replaces it.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * Pending single-file callback for the older openFileChooser variants.
     */
    private ValueCallback<Uri> mUploadMessage;


    /**
     * Intent extra keys read in beforeInitView.
     */
    public static final String TITLE = "title";
    public static final String URL = "url";

    private TextView tv_title;
    public String url;
    public String title;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_productions);
        title = getIntent().getStringExtra(TITLE);
        url = getIntent().getStringExtra(URL);
        order_no = getIntent().getStringExtra("order_no");
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        web_view = (BridgeWebView) findViewById(R.id.web_view);

    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers stops JavaScript timers for every WebView in the process, not only this one,
        // so onResume must resume them again.
        web_view.onPause();
        web_view.pauseTimers();
    }

    @Override
    public void onResume() {
        super.onResume();
        web_view.resumeTimers();
        web_view.onResume();
    }

    @Override
    protected void initListener() {
        // The cookies must exist before web_view.loadUrl runs in initData, or the first page
        // request goes out without them.
        setCookie();
        WebSettings webSettings =web_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        web_view.setWebChromeClient(new WebChromeClient() {
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to every origin without asking the user; the final false
                // means the grant is not remembered.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // This overload and the two other openFileChooser methods are not part of the public
            // WebChromeClient API. Older WebViews look them up by exact signature, so renaming
            // them or changing their parameters stops image picking there.
            protected void openFileChooser(android.webkit.ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // For Lollipop 5.0+ Devices
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Only one multi-file request can be pending at a time. An earlier unanswered
                // request is cancelled with null so that the page's picker is released.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // createIntent builds a picker intent from the page's accept types and its
                // multiple-selection flag.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    // Clearing the callback and returning false tells WebView that no chooser was
                    // shown, so WebView cancels the request itself.
                    uploadMessage = null;
                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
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
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

        // The page sends JSON such as {"work_id": 5, "image_num": "3"}; work_id must be an int and
        // image_num is read as a string. The handler opens the upload screen with request code
        // 102, whose result is handled in onActivityResult. On malformed JSON the error is only
        // printed and nothing opens.
        web_view.registerHandler("uploadPhoto", new BridgeHandler() {
            @Override
            public void handler(String obj, CallBackFunction function) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(obj);
                    Intent intent = new Intent();
                    intent.putExtra("order_work_id", jsonObject.getInt("work_id"));
                    intent.putExtra("num", jsonObject.getString("image_num"));
                    intent.setClass(ProductionsActivity.this, H5UploadPhotosActivity.class);
                    startActivityForResult(intent, 102);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Expects title, desc, link, imgUrl, share_flag and share_imgurl; any missing key throws
        // JSONException and the share is dropped. share_flag selects the action: 0 shares the
        // link, 1 also attaches a saved image, and 2 only saves the image to storage. Any other
        // value builds share and then does nothing.
        web_view.registerHandler("shareWorkFromApp", new BridgeHandler() {
            @Override
            public void handler(String obj, CallBackFunction function) {
                LogUtil.d("dddd", "dddd shareWorkFromApp " + GsonUtils.toJson(obj));
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(obj);
                    sharetitle = jsonObject.getString("title");
                    desc = jsonObject.getString("desc");
                    link = jsonObject.getString("link");
                    imgUrl = jsonObject.getString("imgUrl");
                    share_flag = jsonObject.getInt("share_flag");
                    share_imgurl = jsonObject.getString("share_imgurl");

                    LogUtil.d("dddd", "dddd share_imgurl " + share_imgurl);


                    share = new Share();
                    share.setUrl(link);
                    share.setTitle(sharetitle);
                    share.setContent(desc);
                    share.setImage(imgUrl);
                    switch (share_flag) {
                        case 0:
                            shareApp();
                            break;
                        case 1:
                            // share_imgurl is expected to be a data URL such as
                            // "data:image/png;base64,AAAA", and the text after the first comma is
                            // the Base64 payload.
                            byte[] bitmapArray = Base64.decode(share_imgurl.split(",")[1], Base64.NO_WRAP);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                            BitmapUtils.saveCroppedImage(bitmap);
                            Bitmap b = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                            // The path returned by this save is the file that is attached to the
                            // share.
                            String imagePath = BitmapUtils.saveCroppedImage(b);
                            share.setPath(imagePath);
                            shareApp();
                            break;
                        case 2:
                            byte[] bitmapArray1 = Base64.decode(share_imgurl.split(",")[1], Base64.NO_WRAP);
                            Bitmap bitmap1 = BitmapFactory.decodeByteArray(bitmapArray1, 0, bitmapArray1.length);
                            BitmapUtils.saveImage(bitmap1);
                            Toast.makeText(ProductionsActivity.this, "图片保存成功", Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog reports the chosen target through toWeiBo, toWeChat, toMoment or toQQ, and each
     * of these shares the field share.
     */
    private void shareApp() {
        ShareDialog shareDialog = new ShareDialog(this, false, this);
        shareDialog.show();
    }

    /**
     * Writes three cookies for url with path /: user_id, token and order_no. token is the MD5 of
     * the global user id followed by encryption_key, so the server can check it against the id.
     * Session cookies are removed first so that cookies from an earlier session do not remain. A
     * logged-in user is required, because the id is read from AppContext's login data.
     */
    public void setCookie() {
        String encryption_key = "ENCRYPTION_KEY_PLACEHOLDER";
        String user_id = "user_id=" + AppContext.me().getLoginData().getHc_cloud().getGlobal_user_id() + ";path=/";
        String token = "token=" + Md5Utils.getMD5(AppContext.me().getLoginData().getHc_cloud().getGlobal_user_id()
                + encryption_key) + ";path=/";
        CookieManager cookieManager = CookieManager.getInstance();
        // removeSessionCookies and flush arrived in API 21; older releases use the deprecated
        // calls together with CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeSessionCookie();
            CookieSyncManager.getInstance().sync();
        }

        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, user_id);
        cookieManager.setCookie(url, token);
        cookieManager.setCookie(url, "order_no=" + order_no + ";path=/");
    }


    @Override
    protected void initData() {
        // When the extra is null or empty, the title view keeps its text from the layout.
        if (title != null && !StringUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        // 加载
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web_view.loadUrl(url);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // On API 21 and later only REQUEST_SELECT_FILE is answered here; older releases answer
        // FILECHOOSER_RESULTCODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null) {
                    // Do nothing
                } else {
                    // parseResult returns null when the user cancels. The page must still receive
                    // that value, or its file picker will not open again.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                }
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled pick or a missing intent passes null; for example, RESULT_CANCELED
                // gives null even when data is present.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (requestCode != 102) {
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }

        // Result 101 from the upload screen makes the page run its openCurrentwork handler, and
        // the reply is ignored.
        if (requestCode == 102 && resultCode == 101) {
            web_view.callHandler("openCurrentwork", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and finishes the activity only when no
        // earlier page is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_view.canGoBack()) {
                web_view.goBack(); // goBack()表示返回WebView的上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void toWeiBo(String content) {
        getCollectionShare(0);
    }

    @Override
    public void toWeChat(String content) {
        getCollectionShare(1);
    }

    @Override
    public void toMoment(String content) {
        getCollectionShare(2);
    }

    @Override
    public void toQQ(String content) {
        getCollectionShare(3);
    }


    /**
     * Uses share from the most recent shareWorkFromApp call. Modes map as 0 Weibo, 1 WeChat, 2
     * Moments and 3 QQ, and any other mode does nothing.
     */
    private void getCollectionShare(int mode) {
        switch (mode) {
            case 0:
                TelnetiaUtils.weiBoShare(this, share);
                break;
            case 1:
                TelnetiaUtils.weChatShare(this, share, true);
                break;
            case 2:
                TelnetiaUtils.momentShare(this, share);
                break;
            case 3:
                TelnetiaUtils.qqShare(this, share, true);
                break;
        }
    }


}
