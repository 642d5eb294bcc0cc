/*
 * Edits one text value passed in the intent and returns it through the event bus rather than an
 * activity result. The base class hooks set up the layout, then the listeners, then the data;
 * initData reads the id, the starting text and the character limit. A weighted count in calText
 * keeps the text within that limit and updates the counter. Emoji are rejected as they are typed,
 * and a key Enter is swallowed. The Done action or the confirm button posts a TextChangeEvent with
 * the id and final text, then the screen closes.
 */
package io.galvafen.telnetia.ui.activity.common;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.event.TextChangeEvent;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.TextUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.core.event.extend.TextChangedAdapter;
import io.galvafen.library.ui.extend.BaseActivity;
import io.galvafen.library.util.AndroidUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class TextEditActivity extends BaseActivity implements View.OnClickListener  {

    private Logger logger = LoggerFactory.getLogger(TextEditActivity.class);

    private String mId; // 文本主键
    private String mTextValue; // 输入的内容
    private int mMaxChar; // 最大显示字符数
    private View action_sure; // 确认
    private LinearLayout action_back;
    private TextView tv_nums;
    private TextView tv_nums_can;
    private EditText et_text_input;

    @Override
    protected void beforeInitView() {
        setContentView(R.layout.activity_text_edit);
        AndroidUtils.setStatusColor(this, getResources().getColor(R.color.bg_title));
    }

    @Override
    protected void initView() {
        action_sure = findViewById(R.id.action_sure);
        action_back = (LinearLayout) findViewById(R.id.action_back);
        tv_nums = (TextView) findViewById(R.id.tv_nums);
        tv_nums_can = (TextView) findViewById(R.id.tv_nums_can);
        et_text_input = (EditText) findViewById(R.id.et_text_input);
        // Resize lets the layout shrink above the soft keyboard, and the hidden state keeps the
        // keyboard closed until initData opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void initListener() {
        action_sure.setOnClickListener(this);
        action_back.setOnClickListener(this);
        et_text_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming only the down event of Enter keeps a hardware Enter from inserting a
                // line break, while other keys pass through.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
        et_text_input.addTextChangedListener(new TextChangedAdapter() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // By the InputFilter contract a null return means the text is accepted as is, so
                // any non-null result is taken as emoji being present.
                CharSequence emoji = TextUtils.emojiFilter.filter(s.toString(), 0, s.toString().length(), null, 0, 0);
                if (emoji != null) {
                    // Keeps only the text before the edit position, which drops the newly inserted
                    // characters and anything after them, and puts the cursor at that cut.
                    et_text_input.setText(s.toString().subSequence(0, start));
                    et_text_input.setSelection(start);
                    UIHelper.toastMessageMiddle(TextEditActivity.this, "不支持输入Emoji表情符号");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counting is skipped while emoji are still present, because onTextChanged has
                // just replaced the text and that replacement fires the listener again.
                CharSequence emoji = TextUtils.emojiFilter.filter(s.toString(), 0, s.toString().length(), null, 0, 0);
                if (emoji == null) {
                    calText(s.toString(), false);
                }
            }
        });
        et_text_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Mapping the keyboard Done action to a click on the confirm view makes both paths
                // post the same event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    action_sure.performClick();
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    protected void initData() {
        mId = getIntent().getStringExtra("param_text_id");
        mTextValue = getIntent().getStringExtra("param_text_value");
        // A missing extra yields 0, which turns off both the length filter and the cut in calText;
        // the counter then reads like "5/0".
        mMaxChar = getIntent().getIntExtra("param_text_max", 0);
        tv_nums_can.setText("可支持添加" + mMaxChar + "个字");

        log();

        if (mMaxChar > 0) {
            // The raw length cap is twice the limit because a half-width char weighs one unit, so
            // mMaxChar * 2 chars is the most that could still fit. calText makes the finer cut by
            // weight; for max 10, at most 20 chars can be entered.
            InputFilter[] filterArray = {new InputFilter.LengthFilter(mMaxChar * 2)};
            et_text_input.setFilters(filterArray);
        }
        tv_nums.setText("0/" + mMaxChar);
        et_text_input.setText(mTextValue);
        // Runs on the UI thread 150 ms later: counts the initial text, moves the cursor to the end
        // of the counted chars, then opens the keyboard.
        et_text_input.postDelayed(new Runnable() {
            public void run() {
                calText(mTextValue, true);

                AndroidUtils.showSoftKeyBoard(TextEditActivity.this.getWindow(), et_text_input);
            }
        }, 150);
        et_text_input.setSingleLine(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.action_sure:
                AndroidUtils.hideSoftKeyBoard(getWindow());
                // The result reaches listeners only through this bus event, keyed by the id from
                // the intent.
                BusProvider.getInstance().post(new TextChangeEvent(mId, et_text_input.getText().toString()));
                finish();
                log();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AndroidUtils.hideSoftKeyBoard(getWindow());
        finish();
    }

    /**
     * 统计字数
     *
     * @param str
     * @param isSetSelection
     */
    private void calText(String str, boolean isSetSelection) {
        // With a positive mMaxChar, counts weight up to mMaxChar * 2 units. The first char that would pass the limit is
        // uncounted, and the text is cut to the chars before it. Example: max 3 (6 units), "ab中文字"
        // gives 1, 2, 4, 6, then 8; the text is cut to "ab中文".
        int dbcNum = 0, sbcNum = 0;
        for (int i = 0; i < str.length(); i++) {
            char temp = str.charAt(i);
            if (TelnetiaUtils.isDbcCase(temp)) {// 半角
                dbcNum++;
            } else {// 全角
                sbcNum++;
            }
            if (mMaxChar <= 0 || sbcNum * 2 + dbcNum <= mMaxChar * 2) {
            } else {
                if (TelnetiaUtils.isDbcCase(temp)) {
                    dbcNum--;
                } else {
                    sbcNum--;
                }
                // Passes the current cursor so that showText can keep it in place, unless it would
                // fall beyond the cut text.
                showText(str.toString(), sbcNum + dbcNum, et_text_input.getSelectionStart());
                return;
            }
        }
        if (isSetSelection) {
            try {
                // Places the cursor after the counted chars, which is the end of the text when
                // nothing was cut; an out-of-range index is caught and only printed.
                et_text_input.setSelection(sbcNum + dbcNum);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        int input_text_num = sbcNum * 2 + dbcNum;
        // Rounds the unit count up to whole characters: 5 units gives 5/2 + 5%2 = 3, shown as
        // "3/max".
        int shownum = input_text_num / 2 + input_text_num % 2;
        tv_nums.setText(shownum + "/" + mMaxChar);
    }

    private void showText(String text, int num, int index) {
        et_text_input.setText(text.substring(0, num));
        // Clamps the cursor to the new end when it sat at or beyond that end: num 4 with index 5
        // gives 4, while index 3 stays 3.
        et_text_input.setSelection(index - 1 >= num ? num : index);
    }

    private void log() {
        logger.d("id:" + mId + " textValue:" + mTextValue + " maxChar:" + mMaxChar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
