/*
 * A labeled row that opens a MultiPickerDialog over a fixed option list and shows the confirmed
 * picks as text. Each click builds a new dialog from optionString, so earlier choices are not
 * pre-checked. Results are formatted with Arrays.toString, so picking the first and third options
 * shows [1, 3]. The title is always the literal text title:.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

public class MultiRadioView extends RelativeLayout {

    private TextView     tv_title;
    private TextView     tv_content;
    private Context mContext;
    private Option  mOption;
    Logger logger = LoggerFactory.getLogger(MultiRadioView.class);
    /**
     * Pipe-separated; parses into eight entries, 1 through 8.
     */
    private String optionString = "1|2|3|4|5|6|7|8";
    /**
     * Posted, so the label update runs from the UI thread's message queue after the callback
     * returns.
     */
    private MultiPickerDialog.ResultCallBackListener resultCallBackListener = new MultiPickerDialog
            .ResultCallBackListener() {
        @Override
        public void onSuccess(final String[] result) {
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    tv_content.setText(Arrays.toString(result));
                }
            });
        }
    };


    public MultiRadioView(Context context) {
        super(context);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public MultiRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
        initData();
    }


    private void initView() {
        View.inflate(getContext(), R.layout.widget_radio_view, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    private void initListener() {
        tv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiPickerDialog pickerDialog = new MultiPickerDialog(mContext, R.style.datePickerTheme, parseRadioOption
                        (optionString), resultCallBackListener);
                pickerDialog.show();
            }
        });
    }

    private void initData() {
        tv_title.post(new Runnable() {
            @Override
            public void run() {
                tv_title.setText("title:");
            }
        });
    }

    /**
     * split takes a regex, in which a bare pipe means alternation, so the pipe is escaped; 1|2|3
     * yields 1, 2 and 3.
     */
    private String[] parseRadioOption(String optionString) {
        return optionString.split("\\|");
    }
}
