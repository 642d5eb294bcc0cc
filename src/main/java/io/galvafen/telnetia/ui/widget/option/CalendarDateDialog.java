/*
 * A DatePickerDialog whose title follows the current selection as year and month, plus day when
 * showDay is true, each with its Chinese unit suffix. With showDay false it serves month-only
 * input: the theme constructor limits the range to 1949-01-01 through 2099-12-31, and show() hides
 * the day column on API 23 and below. Both constructors run a reflection pass that, only on API 23
 * and below, blocks focus inside the year, month and day NumberPickers and swaps their selection
 * divider for an app drawable. The title is rebuilt from onDateChanged as the user scrolls.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import io.galvafen.telnetia.R;
import io.galvafen.library.util.date.Date;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Field;

/**
 * @描述: 适配各版本的 Calendar 对话框
 */

public class CalendarDateDialog extends DatePickerDialog {

    private static final Logger logger = LoggerFactory.getLogger(CalendarDateDialog.class);

    /**
     * Read by the divider styling to load the drawable, so each constructor assigns it before that
     * styling runs.
     */
    private Context mContext;
    private DatePicker mDatePicker;
    private boolean showDay;

    /**
     * Unlike the theme constructor, this one never sets min or max dates, even in month-only mode.
     */
    public CalendarDateDialog(
            Context context,
            OnDateSetListener callBack,
            int year,
            int monthOfYear,
            int dayOfMonth,
            boolean showDay) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        mContext = context;
        // Runs before mDatePicker is assigned, which is why the styling method fetches the picker
        // itself through getDatePicker().
        setDatePickerSelectionDividerColor(this);
        mDatePicker = getDatePicker();
        this.showDay = showDay;
        // Sets the first title from the constructor date, since onDateChanged only fires once the
        // user changes the selection.
        setTitle(year, monthOfYear, dayOfMonth);
    }

    public CalendarDateDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth, boolean showDay) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        mContext = context;
        setDatePickerSelectionDividerColor(this);
        mDatePicker = getDatePicker();
        this.showDay = showDay;
        if (showDay == false) {
            // The bounds apply only in month-only mode; with showDay true the picker keeps its
            // default range.
            mDatePicker.setMinDate(Date.parseFor("1949-01-01").getTime());
            mDatePicker.setMaxDate(Date.parseFor("2099-12-31").getTime());
        }
        setTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        //设置对话框的title
        setTitle(year, month, day);
    }

    /**
     * DatePicker months are zero-based, so one is added before display: month 0 shows as 1 and
     * month 11 as 12. Month-only mode leaves the day out.
     */
    private void setTitle(int year, int month, int day) {
        if (showDay == false) {
            setTitle(year + "年" + (month + 1) + "月");
        } else {
            setTitle(year + "年" + (month + 1) + "月" + day + "日");
        }

    }

    @Override
    public void show() {
        /**
         * 不显示日时，在 API 23 及以下通过系统资源 id 隐藏"日"一列
         */
        if (showDay == false) {
            // Above API 23 nothing is hidden here and the dialog is shown with all its columns.
            if (Build.VERSION.SDK_INT > 23) {
                super.show();
                return;
            }
            // Looks up the framework resource id named day at runtime and hides that column with
            // GONE, so it also takes no layout space.
            int day = Resources.getSystem().getIdentifier("day", "id", "android");
            mDatePicker.findViewById(day).setVisibility(View.GONE);
        }
        super.show();
    }

    /**
     * Works through reflection on com.android.internal.R$id and on NumberPicker's private
     * mSelectionDivider field. Each column is found by its internal id and set to
     * FOCUS_BLOCK_DESCENDANTS, which keeps its child views from taking focus. Each reflective step
     * catches and logs its own listed exceptions; apart from the API check, only a missing
     * mSelectionDivider field triggers an explicit return.
     */
    private void setDatePickerSelectionDividerColor(CalendarDateDialog buider) {

        if (android.os.Build.VERSION.SDK_INT > 23) {
            return;
        }
        Class<?> rIDCLass = null;
        try {
            rIDCLass = Class.forName("com.android.internal.R$id");
        }
        catch (ClassNotFoundException e) {
            logger.e("failed to find com.android.internal.R$id", e);
        }
        Field monthField = null;
        try {
            monthField = rIDCLass.getField("month");
        }
        catch (NoSuchFieldException e) {
            logger.e("failed to get field:month", e);
        }
        NumberPicker monthPicker = null;
        try {
            monthPicker = (NumberPicker) buider.getDatePicker()
                    .findViewById(monthField.getInt(null));
            monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
        catch (IllegalArgumentException e) {
            logger.e("failed to setDescendantFocusability for npMonth", e);
        }
        catch (IllegalAccessException e) {
            logger.e("failed to setDescendantFocusability for npMonth", e);
        }
        Field dayField = null;
        try {
            dayField = rIDCLass.getField("day");
        }
        catch (NoSuchFieldException e) {
            logger.e("failed to get field:day", e);
        }
        NumberPicker dayPicker = null;
        try {
            dayPicker = (NumberPicker) buider.getDatePicker()
                    .findViewById(dayField.getInt(null));
            dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
        catch (IllegalArgumentException e) {
            logger.e("failed to setDescendantFocusability for npDay", e);
        }
        catch (IllegalAccessException e) {
            logger.e("failed to setDescendantFocusability for npDay", e);
        }
        Field yearField = null;
        try {
            yearField = rIDCLass.getField("year");
        }
        catch (NoSuchFieldException e) {
            logger.e("failed to get field:year", e);
        }
        NumberPicker yearPicker = null;
        try {
            yearPicker = (NumberPicker) buider.getDatePicker()
                    .findViewById(yearField.getInt(null));
            yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
        catch (IllegalArgumentException e) {
            logger.e("failed to setDescendantFocusability for npYear", e);
        }
        catch (IllegalAccessException e) {
            logger.e("failed to setDescendantFocusability for npYear", e);
        }

        Class<?> numberPickerClass = null;
        try {
            numberPickerClass = Class.forName("android.widget.NumberPicker");
        }
        catch (ClassNotFoundException e) {
            logger.e("failed to find android.widget.NumberPicker", e);
        }
        Field selectionDivider = null;
        try {
            selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
        }
        catch (NoSuchFieldException e) {
            logger.e("failed to get field:mSelectionDivider", e);
            return;
        }
        try {
            // The field is private, so access checks are lifted before set(). The same Field
            // object is then applied to all three pickers, with a separate getDrawable call for
            // each.
            selectionDivider.setAccessible(true);
            selectionDivider
                    .set(monthPicker, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));
            selectionDivider
                    .set(dayPicker, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));
            selectionDivider
                    .set(yearPicker, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));
        }
        catch (IllegalArgumentException e) {
            logger.e("failed to set colors of selectionDivider", e);
        }
        catch (Resources.NotFoundException e) {
            logger.e("failed to set colors of selectionDivider", e);
        }
        catch (IllegalAccessException e) {
            logger.e("failed to set colors of selectionDivider", e);
        }

    }
}
