/*
 * A labeled text input for an Option: the title comes from the option, its default becomes the
 * hint, and getContent falls back to that hint when nothing is typed. The editor swallows Enter
 * key presses, drops input the emoji filter rejects, and trims text that goes over a weighted
 * budget derived from the option's maximum length. When the option type maps to index 4, the row
 * is twice the dp_46 height with top-aligned text; otherwise the label is centred vertically.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.telnetia.util.TextUtils;
import io.galvafen.library.common.UIHelper;
import io.galvafen.library.core.event.extend.TextChangedAdapter;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class InputView extends RelativeLayout implements OptionInterface, View.OnTouchListener {
    Logger logger = LoggerFactory.getLogger(InputView.class);
    private Context mContext;
    private RelativeLayout rly_main;
    private TextView       text_view;
    private EditText       edit_text;

    private Option mOption;


    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public InputView(Context context, Option option) {
        super(context);
        mContext = context;
        mOption = option;
        initView();
        initListener();
        initData();
    }


    private void initView() {
        View.inflate(getContext(), R.layout.widget_input_view, this);
        rly_main = (RelativeLayout) findViewById(R.id.rly_main);
        text_view = (TextView) findViewById(R.id.text_view);
        edit_text = (EditText) findViewById(R.id.edit_text);
        // The option constructor sets mOption before initView, so this check can see the type; the
        // attribute-set constructor always takes the else branch.
        if (mOption != null && Option.valueOfIndex(mOption.getType()) == 4) {//多行文本框动态修改布局
            rly_main.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.dp_46) * 2;
            edit_text.setGravity(Gravity.TOP);
            edit_text.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_8), 0, getResources()
                    .getDimensionPixelOffset(R.dimen.dp_8));
            text_view.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dp_8), 0, getResources()
                    .getDimensionPixelOffset(R.dimen.dp_8));
        } else {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) text_view.getLayoutParams();
            layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            text_view.setLayoutParams(layoutParams);
        }
        edit_text.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.edit_text:
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                break;

            default:
                break;
        }
        return false;
    }

    private void initListener() {
        edit_text.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                return false;
            }
        });

        edit_text.addTextChangedListener(new TextChangedAdapter() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An InputFilter returns null to accept its input, so a non-null result means the
                // current text holds something the filter rejects. The text is then cut back to
                // what comes before the change position, the cursor is put at that end, and a
                // toast is shown.
                if (TextUtils.emojiFilter.filter(s.toString(), 0, s.toString().length(), null, 0, 0) != null) {
                    edit_text.setText(s.toString().subSequence(0, start));
                    edit_text.setSelection(start);
                    UIHelper.toastMessageMiddle(mContext, "不支持输入Emoji表情符号");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Characters for which TelnetiaUtils.isDbcCase is true weigh 1, and all others weigh
                // 2. The budget is maxLength × 2. For example, maxLength 5 allows 10 weight-1 or 5
                // weight-2 characters.
                int dbc = 0;
                int sbc = 0;

                // The two counts add up to i + 1 at each step, so sbc + dbc - 1 is the index of
                // the first character that breaks the budget, and showText keeps exactly the
                // characters before it. With maxLength 2 (budget 4), two weight-1 characters
                // followed by two weight-2 characters give running totals 1, 2, 4 and 6. The loop
                // stops at index 3 and the first three characters remain.
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (TelnetiaUtils.isDbcCase(c)) {
                        dbc++;
                    } else {
                        sbc++;
                    }
                    if (sbc * 2 + dbc > mOption.getMaxLength() * 2) {
                        // setText re-enters this watcher, but the shortened text fits the budget,
                        // so the second pass finishes without trimming.
                        showText(s.toString(), sbc + dbc - 1, edit_text.getSelectionStart());
                        break;
                    }

                }
            }
        });
    }

    private void initData() {
        if (mOption == null) {
            return;
        }
        text_view.post(new Runnable() {
            @Override
            public void run() {
                text_view.setText(mOption.getTitle() + ":");
            }
        });
        // Both setText and setHint are posted, so a getContent call made before they run returns
        // an empty string instead of the default.
        edit_text.post(new Runnable() {
            @Override
            public void run() {
                edit_text.setHint(mOption.getmDefault());
            }
        });

    }

    @Override
    public String getContent() {
        // Typed text comes first, then the hint, which holds the option's default, then an empty
        // string if there is no hint.
        return StringUtils.isEmpty(edit_text.getText().toString()) ? (edit_text.getHint() == null ? "" :
                edit_text.getHint().toString()) : edit_text.getText().toString();
    }

    @Override
    public String getTitle() {
        return mOption.getTitle();
    }

    @Override
    public String getKey() {
        return mOption.getKey();
    }

    @Override
    public void setContent(final String content) {
        edit_text.post(new Runnable() {
            @Override
            public void run() {
                // Concatenating with an empty string turns a null content into the text null.
                edit_text.setText("" + content);
            }
        });

    }

    public EditText getEditText() {
        return edit_text;
    }

    /**
     * The cursor ends at min(selection, length): with length 3, a selection of 2 stays 2 and a
     * selection of 4 becomes 3.
     */
    private void showText(String str, int length, int selection) {
        edit_text.setText(str.substring(0, length));
        edit_text.setSelection(selection - 1 < length ? (selection) : length);
    }


    /**
     * Compares the raw character count with getMaxLength, not the weighted budget. With maxLength
     * 5, six weight-1 characters fit the editor's budget of 10 but are reported as overflow here.
     */
    public boolean checkLength() {
        boolean isOverflow = false;
        if (edit_text.getText().toString().length() > mOption.getMaxLength()) {
            isOverflow = true;
        }
        return isOverflow;
    }
}
