/*
 * Shows a labelled single-choice field: the Option's title becomes a caption, and its default
 * string, split on the bar character, becomes the entries of a PickerDialog. Tapping the content
 * text opens the dialog, and confirming writes the chosen entry back into that text. getContent
 * reports that text, alongside the Option's title and key. initView builds the dialog once, so the
 * entries stay fixed for the view's lifetime.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * 单选View
 * RadioView
 */
public class RadioView extends RelativeLayout implements OptionInterface {
    Logger logger = LoggerFactory.getLogger(RadioView.class);
    private Option mOption;
    private TextView tv_content;
    private TextView tv_title;
    private PickerDialog pickerDialog;


    /**
     * Receives the confirmed entry from PickerDialog and posts the text change to the view's
     * message queue.
     */
    private PickerDialog.ResultCallBackListener resultCallBackListener = new PickerDialog.ResultCallBackListener() {
        @Override
        public void onSuccess(final String result) {
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    tv_content.setText(result);
                }
            });

        }
    };
    private Context mContext;

    public RadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public RadioView(Context context, Option option) {
        super(context);
        mOption = option;
        mContext = context;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_radio_view, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // The dialog is built once, here, from whatever mOption holds at construction, styled with
        // datePickerTheme. The attribute-set constructor leaves mOption null.
        pickerDialog = new PickerDialog(mContext, R.style.datePickerTheme, parseRadioOption(mOption), resultCallBackListener);
    }

    private void initListener() {

        tv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.show();
            }
        });
    }

    private void initData() {
        // Posted, so the caption is set on a later pass of the UI queue. The null check covers the
        // attribute-set constructor; a title "Color" shows as "Color:".
        tv_title.post(new Runnable() {
            @Override
            public void run() {
                if (mOption != null) {
                    tv_title.setText(mOption.getTitle() + ":");
                }
            }
        });
    }

    @Override
    public String getContent() {
        return StringUtils.isEmpty(tv_content.getText().toString()) ? "" : tv_content.getText().toString();
    }

    @Override
    public String getTitle() {
        return mOption.getTitle();
    }

    @Override
    public String getKey() {
        return mOption.getKey();
    }

    /**
     * split takes a regular expression, so the bar is escaped; "Red|Green|Blue" gives three
     * entries. A null option falls back to an empty source string.
     */
    private String[] parseRadioOption(Option option) {
        String optionsString = option == null ? "" : option.getmDefault();
        logger.d("optionsString:" + optionsString);
        String[] radioArray = optionsString.split("\\|");
        return radioArray;
    }

    @Override
    public void setContent(final String content) {
        // Appending "" turns a null content into the text "null". Because the update is posted,
        // getContent called straight after may still return the old text.
        tv_content.post(new Runnable() {
            @Override
            public void run() {
                tv_content.setText(content + "");
            }
        });
    }

}
