/*
 * Collects a star rating and free text for the order whose id arrives as the orderId extra and
 * sends them with OrderModule.getQuestionnaire. A loading dialog covers the request. On success
 * the server's message is shown and the screen closes. Otherwise the screen stays open, so the
 * user can submit again.
 */
package io.galvafen.telnetia.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.bean.QuestionnaireBean;
import io.galvafen.telnetia.module.OrderModule;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.core.http.api.StringHttpListener;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.gson.GsonUtils;

/**
 * 支付成功后的满意度问卷：为订单(extra "orderId")打星、写意见后提交，显示服务器返回的消息
 */
public class QuestionnaireActivity extends BaseActivity {

    private View action_back;
    private RatingBar rb_stars;
    private EditText et_content;
    private View btn_submit;
    private String orderId;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_questionnaire);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
        // Null when the extra is missing; it is passed to the request unchanged.
        orderId = getIntent().getStringExtra("orderId");
    }

    @Override
    protected void initView() {
        action_back = findViewById(R.id.action_back);
        rb_stars = (RatingBar) findViewById(R.id.rb_stars);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_submit = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initListener() {
        action_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void submit() {
        // Fractional ratings are truncated, so 3.5 stars is sent as "3".
        String stars = String.valueOf((int) rb_stars.getRating());
        // Empty text is sent as an empty string; no field is required before submitting.
        String content = et_content.getText().toString();
        OrderModule.getQuestionnaire(orderId, stars, content, new StringHttpListener() {
            @Override
            public void onStart() {
                super.onStart();
                UIHelper.showMaterLoading(QuestionnaireActivity.this, "正在提交...");
            }

            @Override
            public void onSuccess(String response) {
                // Parses the whole body as QuestionnaireBean and shows its msg in a mid-screen
                // toast before finishing.
                QuestionnaireBean bean = GsonUtils.fromJson(response, QuestionnaireBean.class);
                UIHelper.toastMessageMiddle(QuestionnaireActivity.this, bean.getMsg());
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UIHelper.hideMaterLoading();
            }
        });
    }
}
