/*
 * A labeled row for a date option. Tapping the content text opens a CalendarDateDialog, and the
 * chosen date is stored in mText as a dash-separated string while the label shows it with Chinese
 * units. Through OptionInterface the value can also be read with getContent and written with
 * setContent; setContent updates mText and the label but leaves the dialog's picker unchanged. One
 * specific option key switches the row into month-only mode, where the stored day is always 01.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.Calendar;

public class DateView extends RelativeLayout implements OptionInterface, DatePickerDialog.OnDateSetListener {
    Logger logger = LoggerFactory.getLogger(DateView.class);
    private TextView     tv_title;
    private TextView     tv_content;
    private CalendarDateDialog dialog;
    private Context mContext;
    private Option  mOption;
    private String  mText;
    /**
     * Must be settled before initView, because the dialog is built there and takes its mode from
     * this flag.
     */
    private boolean showDay = true;

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListener();
        initData();
    }

    public DateView(Context context, Option option) {
        super(context);
        mContext = context;
        mOption = option;
        if (StringUtils.equals(option.getKey(), "hitachi_start_date")) {
            showDay = false;
        }
        initView();
        initListener();
        initData();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.widget_date_view, this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        initDatePickerView();
    }

    /**
     * Without an option the picker starts at today's date. With one, mDefault must be
     * year-month-day text: a default ending in -03-15 sets Calendar month 2 and day 15, or day 1
     * in month-only mode.
     */
    private void initDatePickerView() {
        Calendar cal = Calendar.getInstance();
        if (mOption != null) {
            String[] tempStr = mOption.getmDefault().split("\\-");
            int day = Integer.valueOf(tempStr[2]);
            if (showDay == false) {
                day = 1;
            }
            // 默认值中的月份从 1 开始，Calendar 的月份从 0 开始
            cal.set(Integer.valueOf(tempStr[0]), Integer.valueOf(tempStr[1]) - 1, day);
        }
        // Built once and reused for every click, so the dialog reopens on the last picked date.
        dialog = new CalendarDateDialog(
                mContext, R.style.datePickerTheme, this, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DATE), showDay);

    }


    private void initListener() {
        tv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
    }

    private void initData() {
        // Posted to the UI thread's queue; with no option, the title from the layout stays.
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
        // Stays empty until a date is picked or setContent runs.
        return StringUtils.isEmpty(mText) ? "" : mText;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        if (showDay == false) {
            mText = year + "-" + (monthOfYear + 1) + "-" + "01";
            tv_content.setText(year + " 年 " + (monthOfYear + 1) + " 月 ");
        } else {
            mText = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tv_content.setText(year + " 年 " + (monthOfYear + 1) + " 月 " + dayOfMonth + " 日 ");
        }
    }

    @Override
    public String getTitle() {


        // Needs a view built with an Option; the attribute-set constructor leaves mOption null.
        return mOption.getTitle();
    }

    @Override
    public String getKey() {
        return mOption.getKey();
    }

    @Override
    public void setContent(String content) {
        // Expects at least three dash-separated parts when showDay is true and two otherwise.
        // mText changes at once, while the label is updated later through post.
        String[] tempStr = content.split("\\-");
        if (showDay == false) {
            mText = tempStr[0] + "-" + tempStr[1] + "-01";
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    tv_content.setText(tempStr[0] + " 年 " + tempStr[1] + " 月 ");
                }
            });
        } else {
            mText = tempStr[0] + "-" + tempStr[1] + "-" + tempStr[2];
            tv_content.post(new Runnable() {
                @Override
                public void run() {
                    tv_content.setText(tempStr[0] + " 年 " + tempStr[1] + " 月 " + tempStr[2] + " 日 ");
                }
            });
        }

    }
}
