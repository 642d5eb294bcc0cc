/*
 * Shows the about screen: beforeInitView sets the layout, initView finds the six action rows and
 * the version label, initListener sends all their clicks to onClick, and initData fills in the
 * version text. The help, agreement, me and feedback rows open ResourceActivity with a title and a
 * URL. The update row runs an update check. The share row shows a ShareDialog whose callbacks come
 * back to this activity and choose a share channel by a numeric id.
 */
package io.telnetia.jianyin.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.galvafen.library.Config;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;
import io.telnetia.jianyin.AppContext;
import io.telnetia.jianyin.R;
import io.telnetia.jianyin.api.Apis;
import io.telnetia.jianyin.entity.Conection;
import io.telnetia.jianyin.entity.Share;
import io.telnetia.jianyin.ui.dialog.ShareDialog;
import io.telnetia.jianyin.utils.TelnetiaUtils;
import io.telnetia.jianyin.utils.UpdateHelper;

public class AboutActivity extends BaseActivity implements View.OnClickListener ,ShareDialog.ShareDialogListener{

    private Logger                   logger = LoggerFactory.getLogger(AboutActivity.class);

    private View action_help;
    private View action_agreement;
    private View action_update;
    private View action_share;
    private View action_suggest;
    private View action_me;
    private TextView tv_version;
    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initView() {
        action_help = findViewById(R.id.action_help);
        action_agreement = findViewById(R.id.action_agreement);
        action_update = findViewById(R.id.action_update);
        action_share = findViewById(R.id.action_share);
        action_suggest = findViewById(R.id.action_suggest);
        action_me = findViewById(R.id.action_me);
        tv_version = (TextView)findViewById(R.id.tv_version);


    }

    @Override
    protected void initListener() {
        action_help.setOnClickListener(this);
        action_agreement.setOnClickListener(this);
        action_update.setOnClickListener(this);
        action_share.setOnClickListener(this);
        action_suggest.setOnClickListener(this);
        action_me.setOnClickListener(this);
        tv_version.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // The version name is passed as the format argument of the version_name string resource,
        // so the label shows the resource's text with the running app's version filled in.
        String version = AndroidUtils.getAppVersionName(this);
        tv_version.setText(getString(R.string.version_name,version));
    }

    @Override
    public void onClick(View v) {
        // The me row and the version label both lead to openMe; an id with no case is ignored.
        switch (v.getId()){
            case R.id.action_me:
                openMe();
                break;
            case R.id.tv_version:
                openMe();
                break;
            case R.id.action_help:
                openHelp();

                break;
            case R.id.action_agreement:
                openAgreement();
                break;
            case R.id.action_suggest:
                openFeedback();
                break;
            case R.id.action_update:
               new UpdateHelper().checkUpdate(this,false);
                break;
            case R.id.action_share:
                shareApp();
                break;
            default:
                break;
        }
    }

    /**
     * Help, agreement, me and feedback pages each start ResourceActivity with an explicit intent
     * carrying a "title" and a "url" extra, so that activity must read these exact keys.
     */
    private void openHelp(){
        Intent intent = new Intent();
        intent.setClass(this,ResourceActivity.class);
        intent.putExtra("title","帮助指引");
        intent.putExtra("url", Apis.URL_HELP);
        startActivity(intent);
        logger.d("open "+Apis.URL_HELP);
    }

    private void openAgreement(){
        Intent intent = new Intent();
        intent.setClass(this,ResourceActivity.class);
        intent.putExtra("title","免责声明");
        intent.putExtra("url", Apis.URL_AGREEMENT);
        startActivity(intent);
        logger.d("open "+Apis.URL_AGREEMENT);
    }

    private void openMe(){
        Intent intent = new Intent();
        intent.setClass(this,ResourceActivity.class);
        intent.putExtra("title","简印");
        intent.putExtra("url", Apis.URL_JIANYIN);
        startActivity(intent);
        logger.d("open "+Apis.URL_JIANYIN);
    }

    private void openFeedback(){
        Intent intent = new Intent();
        intent.setClass(this,ResourceActivity.class);
        intent.putExtra("title","反馈建议");
        String url = Apis.URL_FEEDBACK;

        // When logged in, the stored mobile number is appended as a username query parameter,
        // giving URL_FEEDBACK + "?username=" + the number; this plain concatenation assumes
        // URL_FEEDBACK carries no query string of its own.
        if(AppContext.me().isLogined()){
            url+="?username="+AppContext.me().getLoginData().getHc_cloud().getMobile();
        }
        intent.putExtra("url", url);
        startActivity(intent);
        logger.d("open: "+url);
    }

    private void shareApp() {
        // The third argument makes this activity the dialog's listener, which is how toWeiBo,
        // toWeChat, toMoment and toQQ are reached.
        ShareDialog dialog = new ShareDialog(this,false,this);
        dialog.show();
    }

    /**
     * Maps a channel id to a TelnetiaUtils share call. Ids 0 and 2 pass only the Share, ids 1 and
     * 3 also pass true, and any other id does nothing. The Share is read on every call from the
     * JSON stored in Config under "collection", parsed as Conection.
     */
    private void getShareApp(int id) {
        Share share = GsonUtils.fromJson(Config.getString("collection"), Conection.class).getShare();
        switch (id) {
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


    /**
     * Each callback ignores its argument and only picks the id for getShareApp: 0 here, then 1, 2
     * and 3 for the next three.
     */
    @Override
    public void toWeiBo(String last) {
        getShareApp(0);
    }

    @Override
    public void toWeChat(String last) {
        getShareApp(1);
    }

    @Override
    public void toMoment(String last) {
        getShareApp(2);
    }

    @Override
    public void toQQ(String last) {
        getShareApp(3);
    }
}
