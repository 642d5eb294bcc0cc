/*
 * Shows a confirm/cancel dialog with a string array on a NumberPicker wheel, and reports the
 * chosen string through ResultCallBackListener. Each constructor stores the options, makes the
 * first option the pending result, and attaches the layout and both buttons. onCreate then finds
 * the picker, sets its range and divider, and installs a change listener that keeps resultValue in
 * step with the wheel. The dialog is its own button listener: the positive button sends
 * resultValue to the callback, and the negative button cancels.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import io.galvafen.telnetia.R;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Field;

public class PickerDialog extends AlertDialog implements DialogInterface.OnClickListener{
    private Logger logger = LoggerFactory.getLogger(PickerDialog.class);
    private Context mContext;
    /**
     * Labels for the positive and negative buttons that beforeInitView registers.
     */
    private static final String BUTTON_POSITIVE_STRING = "确定";
    private static final String BUTTON_NEGATIVE_STRING = "取消";
    private NumberPicker numberPicker;
    private NumberPicker.OnValueChangeListener onChangeListener;
    private String[] mOptions = null;
    /**
     * Holds the string last selected on the wheel; onValueChange overwrites it and the positive
     * button hands it to the callback.
     */
    private String resultValue = null;

    private ResultCallBackListener iResultCallBackListener;

    public PickerDialog(Context context, int theme, String[] values, ResultCallBackListener resultCallBackListener) {
        super(context, theme);
        mContext = context;
        mOptions = values;
        iResultCallBackListener = resultCallBackListener;
        // Preset to the first option because onValueChange fires only when the wheel moves, so
        // confirming without scrolling must still return the entry shown at index 0. The array
        // needs at least one element for this indexing.
        resultValue = values[0];
        beforeInitView();
    }

    public PickerDialog(Context context, String[] values, ResultCallBackListener resultCallBackListener) {
        super(context);
        mContext = context;
        mOptions = values;
        iResultCallBackListener = resultCallBackListener;
        resultValue = values[0];
        beforeInitView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        initData();
    }

    /**
     * Runs from the constructors, before onCreate, because AlertDialog builds its window content
     * from the view and buttons registered here. The dialog itself listens to both buttons.
     */
    private void beforeInitView() {
        Context themeContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(themeContext);
        View groupLayout = inflater.inflate(R.layout.dialog_picker, null);
        setView(groupLayout);
        // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, which
        // onClick switches on.
        setButton(
                -1,
                BUTTON_POSITIVE_STRING, this);

        setButton(
                -2,
                BUTTON_NEGATIVE_STRING, this);

    }

    private void initView() {
        // The picker lives in the layout set by beforeInitView, so it can only be found after
        // super.onCreate has installed that content.
        numberPicker = (NumberPicker) findViewById(R.id.number_picker);
        numberPicker.setDisplayedValues(mOptions);
        // Indexes 0 to length-1 map one to one onto mOptions, so newVal in onValueChange can index
        // the array directly. For example, three options give a maximum of 2.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(mOptions.length - 1);
        // Sets 200 ms between steps while an arrow is held. Wrapping is off, so the wheel stops at
        // the first and last options. Blocking descendant focus keeps the picker's inner text
        // field from taking focus, so entries are chosen by scrolling.
        numberPicker.setOnLongPressUpdateInterval(200);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setDatePickerSelectionDividerColor();
    }

    private void initListener() {
        onChangeListener = new NumberPicker.OnValueChangeListener() {
            //当滚动选择器时执行此方法
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                logger.d("newVal:" + newVal + "mOptions:" + mOptions[newVal]);
                resultValue = mOptions[newVal];
            }
        };
        numberPicker.setOnValueChangedListener(onChangeListener);

    }

    private void initData() {

    }

    //将dataPicker选择器划分线的颜色改成我们想要的颜色
    private void setDatePickerSelectionDividerColor() {
        // Reaches the picker's private mSelectionDivider field by reflection and puts the app's
        // divider drawable into it. If the field is absent the method returns and the default
        // divider stays; failures while setting it are logged rather than thrown.
        Class<?> npClass = null;
        try {
            npClass = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            logger.e("failed to find class:android.widget.NumberPicker",e);
        }
        Field selectionDivider = null;
        try {
            selectionDivider = npClass.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException e) {
            logger.e("failed to find field:mSelectionDivider",e);
            return;
        }
        try {
            // Needed because the field is private to NumberPicker.
            selectionDivider.setAccessible(true);
            selectionDivider.set(numberPicker, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));

        } catch (IllegalArgumentException e) {
            logger.e("failed to set colors for selectionDivider",e);
        } catch (Resources.NotFoundException e) {
            logger.e("failed to set colors for selectionDivider",e);
        } catch (IllegalAccessException e) {
            logger.e("failed to set colors for selectionDivider",e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value is ignored.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                iResultCallBackListener.onSuccess(resultValue);
                break;
        }

    }

    public interface ResultCallBackListener {
        void onSuccess(String result);
    }
}
