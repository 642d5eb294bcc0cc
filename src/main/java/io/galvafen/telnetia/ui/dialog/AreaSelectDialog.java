/*
 * Dialog for picking a province, city and district on three linked NumberPickers, filled from the
 * application's area tree. The constructor inflates the layout and adds the OK and Cancel buttons.
 * onCreate then loads the tree, binds the views and listeners, shows the first entry of each level
 * and, when an old value was given, preselects the entries it names. The current choice lives in
 * three index fields; changing a higher level resets the lower ones to 0 and reloads their
 * pickers. getValue and getCode read the tree through those indices when OK is pressed.
 */
package io.galvafen.telnetia.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Area;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择弹出框
 */
public class AreaSelectDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private Logger logger = LoggerFactory.getLogger(AreaSelectDialog.class);

    private Context mContext;
    private OnAreaSelectClickListener mListener;

    private NumberPicker np_province;
    private NumberPicker np_city;
    private NumberPicker np_area;
    private TextView tv_title;
    private String mOldValue;
    /**
     * Set only by the String constructor, so with the theme constructor it and mOldValue stay
     * null.
     */
    private String[] mOldValueSplit;
    /**
     * Names longer than 5 characters are shown as their first 5 characters plus "...". For
     * example, a 7-character name shows 5 characters followed by "...". Old-value matching also
     * compares only the first 5 characters.
     */
    private static final int DEFAULT_LIMIT_NUMBER = 5;
    /**
     * 全部的地区列表
     */
    private List<Area> mAreaList = new ArrayList<>();
    /**
     * Indices matched by getOldCode, in order province, city, district. It holds 0 to 3 entries
     * depending on how many levels matched.
     */
    private List<Integer> mOldCodeList = new ArrayList<>();
    /**
     * 当前选择的省份的下标
     */
    private int mProvinceCode = 0;
    /**
     * 当前选择的城市的下标
     */
    private int mCityCode = 0;

    /**
     * 当前选择的地区的下标
     */
    private int mAreaCode = 0;

    /**
     * No old value is set here, so initData skips preselection and the dialog opens on the first
     * entries.
     */
    public AreaSelectDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        beforeInitView();
    }

    public AreaSelectDialog(Context context, String oldValue) {
        super(context, R.style.datePickerTheme);
        this.mContext = context;
        this.mOldValue = oldValue;
        // oldValue must be non-null here, since split is called on it directly.
        mOldValueSplit = mOldValue.split(" ");//字符数组下标：0 省,1 市,2 区
        // The view and buttons are attached before the dialog is shown, so the findViewById calls
        // in onCreate find the inflated layout.
        beforeInitView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the area list must be filled before initData reads it, and views must be
        // bound before listeners and data are set on them.
        initAreaData();
        initView();
        initListener();
        initData();

    }

    public AreaSelectDialog setOnAreaSelectClickListener(OnAreaSelectClickListener listener) {
        this.mListener = listener;
        return this;
    }

    private void beforeInitView() {
        Context context = getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_area_selete, null);
        setView(v);
        // Both buttons report to this dialog's onClick, which tells them apart by the button
        // constant.
        setButton(BUTTON_POSITIVE, "确定", this);
        setButton(BUTTON_NEGATIVE, "取消", this);
    }

    private void initAreaData() {
        // The tree is read once per dialog into its own list. Each index field and every lookup
        // below indexes into this list.
        mAreaList.addAll(AppContext.me().getAreaList());
    }

    private void initView() {
        np_province = (NumberPicker) findViewById(R.id.np_province);
        np_city = (NumberPicker) findViewById(R.id.np_city);
        np_area = (NumberPicker) findViewById(R.id.np_distance);
        tv_title = (TextView) findViewById(R.id.tv_title);

        setNumberPickerSelectionDividerColor(np_province, np_city, np_area);
    }

    /**
     * 设置分割选项的线的颜色
     */
    private void setNumberPickerSelectionDividerColor(NumberPicker np_province,
                                                      NumberPicker np_city, NumberPicker np_area) {
        // Uses reflection to replace NumberPicker's private mSelectionDivider drawable on all
        // three pickers. Errors in the lookup or the set are logged, and the pickers then keep
        // their default divider.
        Class<?> class_numberpicker = null;
        try {
            class_numberpicker = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            logger.e("failed to find NumberPicker.class", e);
        }
        Field selectionDivider = null;
        try {
            selectionDivider = class_numberpicker.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException e) {
            logger.e("failed to find field:mSelectionDivider, ", e);
        }
        // When the field is not found, nothing is changed.
        if (selectionDivider == null) return;
        try {
            selectionDivider.setAccessible(true);
            selectionDivider.set(np_province, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));
            selectionDivider.set(np_city, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));
            selectionDivider.set(np_area, mContext.getResources().getDrawable(R.drawable.bg_date_picker_individer));
        } catch (IllegalArgumentException e) {
            logger.e("failed to set field:selectionDivider, ", e);
        } catch (Resources.NotFoundException e) {
            logger.e("failed to set field:selectionDivider, ", e);
        } catch (IllegalAccessException e) {
            logger.e("failed to set field:selectionDivider, ", e);
        }
    }

    private void initListener() {

        // A province change resets the city and district indices to 0. It rebuilds the city picker
        // from the new province's children, then the district picker from that province's first
        // city.
        np_province.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mProvinceCode = newVal;
                mCityCode = 0;
                mAreaCode = 0;
                List<Area> tempCList = mAreaList.get(newVal).getChildren();
                // A province with no cities leaves both lower pickers with a single blank entry,
                // while the indices stay at 0.
                if (tempCList.size() == 0) {
                    setEmptyValue(np_city);
                    setEmptyValue(np_area);
                    return;
                }
                String[] clist = new String[tempCList.size()];
                for (int i = 0; i < clist.length; i++) {
                    String temp = tempCList.get(i).getName();
                    if (temp.length() > DEFAULT_LIMIT_NUMBER)
                        temp = temp.substring(0, DEFAULT_LIMIT_NUMBER).concat("...");
                    clist[i] = temp;
                }
                //防止重绘时索引越界
                if (clist.length <= np_city.getMaxValue()) {
                    // The order of range and values keeps the picker within its values array. When
                    // the new list is not longer, max is lowered first: for example, 10 cities
                    // (max 9) replaced by 3 gives max 2 before the 3-entry array is set.
                    np_city.setMinValue(0);
                    np_city.setMaxValue(clist.length - 1);
                    np_city.setDisplayedValues(clist);
                } else {
                    // When the new list is longer, the larger array is set first, so the raised
                    // max never points past the old array.
                    np_city.setDisplayedValues(clist);
                    np_city.setMinValue(0);
                    np_city.setMaxValue(clist.length - 1);
                }
                // setValue does not trigger the city listener, so the district picker is rebuilt
                // for city 0 right here.
                np_city.setValue(0);
                //对区域列表进行处理
                List<Area> tempAList = tempCList.get(0).getChildren();
                String[] alist = new String[tempAList.size()];
                // With no districts, the picker shows one blank entry and mAreaCode stays 0.
                if (tempAList.size() == 0) {
                    np_area.setMinValue(0);
                    np_area.setMaxValue(0);
                    np_area.setDisplayedValues(new String[]{" "});
                } else {
                    for (int i = 0; i < alist.length; i++) {
                        String temp = tempCList.get(0).getChildren().get(i).getName();
                        if (temp.length() > DEFAULT_LIMIT_NUMBER)
                            temp = temp.substring(0, DEFAULT_LIMIT_NUMBER).concat("...");
                        alist[i] = temp;
                    }
                    //防止重绘时索引越界
                    if (alist.length <= np_area.getMaxValue()) {
                        np_area.setMinValue(0);
                        np_area.setMaxValue(alist.length - 1);
                        np_area.setDisplayedValues(alist);
                    } else {
                        np_area.setDisplayedValues(alist);
                        np_area.setMinValue(0);
                        np_area.setMaxValue(alist.length - 1);
                    }
                    np_area.setValue(0);
                }
            }
        });

        np_city.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A city change resets only the district index. It rebuilds the district picker
                // from city newVal of the current province, with the same range-ordering rule.
                mCityCode = newVal;
                mAreaCode = 0;
                List<Area> tempAList = mAreaList.get(mProvinceCode).getChildren()
                        .get(newVal).getChildren();
                String[] alist = new String[tempAList.size()];

                if (tempAList.size() == 0) {
                    np_area.setMinValue(0);
                    np_area.setMaxValue(0);
                    np_area.setDisplayedValues(new String[]{" "});
                } else {
                    for (int i = 0; i < alist.length; i++) {
                        String temp = tempAList.get(i).getName();
                        if (temp.length() > DEFAULT_LIMIT_NUMBER)
                            temp = temp.substring(0, DEFAULT_LIMIT_NUMBER).concat("...");
                        alist[i] = temp;
                    }
                    //防止重绘时索引越界
                    if (alist.length <= np_area.getMaxValue()) {
                        np_area.setMinValue(0);
                        np_area.setMaxValue(alist.length - 1);
                        np_area.setDisplayedValues(alist);
                    } else {
                        np_area.setDisplayedValues(alist);
                        np_area.setMinValue(0);
                        np_area.setMaxValue(alist.length - 1);
                    }
                    np_area.setValue(0);
                }
            }
        });

        np_area.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The district picker has no lower level, so a change only records the index.
                mAreaCode = newVal;
            }
        });
    }

    private void initData() {
        tv_title.setText("省市区选择");
        setDefaultValue();

        // Preselection runs only for a non-empty old value, and it overrides the defaults set just
        // before.
        if (StringUtils.isNotEmpty(mOldValue)) setOldValue();

    }


    /**
     * 设置默认值
     */
    private void setDefaultValue() {
        // Shows the first province, its cities and the first city's districts, matching the index
        // fields at 0. This requires a non-empty tree whose first province has at least one city.
        setNumberPickerData(np_province, mAreaList);
        setNumberPickerData(np_city, mAreaList.get(0).getChildren());
        if (mAreaList.get(0).getChildren().get(0).getChildren().size() == 0) {
            setEmptyValue(np_area);
            // setEmptyValue does not touch wrapping, so it is turned off here as in
            // setNumberPickerData.
            np_area.setWrapSelectorWheel(false);
        } else {
            setNumberPickerData(np_area, mAreaList.get(0).getChildren().get(0)
                    .getChildren());
        }
    }

    /**
     * 设置选择器的数据
     */
    private void setNumberPickerData(NumberPicker np, List<Area> areaList) {

        // Initial fill only: the values are set before the range, with a 200 ms long-press
        // interval and no wrap-around.
        String[] list = new String[areaList.size()];
        for (int i = 0; i < list.length; i++) {
            String temp = areaList.get(i).getName();
            if (temp.length() > DEFAULT_LIMIT_NUMBER)
                temp = temp.substring(0, DEFAULT_LIMIT_NUMBER).concat("...");
            list[i] = temp;
        }
        np.setDisplayedValues(list);
        np.setMinValue(0);
        np.setMaxValue(list.length - 1);
        np.setOnLongPressUpdateInterval(200);
        np.setWrapSelectorWheel(false);
    }

    //获取旧值下表
    private void setOldValue() {
        // Fills mOldCodeList with the index matched at each level, stopping at the first level
        // with no match.
        if (mAreaList != null)
            getOldCode(0, mAreaList);

        if (mOldCodeList.size() > 0) {
            // Province matched: the index and picker are set, then the city picker is reloaded or
            // blanked for that province.
            mProvinceCode = mOldCodeList.get(0);
            np_province.setValue(mOldCodeList.get(0));
            if (mAreaList.get(mProvinceCode).getChildren().size() == 0)
                setEmptyValue(np_city);
            else
                changeDataSource(mAreaList.get(mProvinceCode).getChildren(), np_city);
        }

        if (mOldCodeList.size() > 1) {
            // City matched: the city list is rebuilt for the matched province before the matched
            // index is selected.
            mCityCode = mOldCodeList.get(1);
            changeDataSource(mAreaList.get(mOldCodeList.get(0)).getChildren(), np_city);
            np_city.setValue(mOldCodeList.get(1));
        }

        if (mOldCodeList.size() > 2) {
            // District matched: the district picker is loaded from the matched city's children and
            // set to the matched index.
            mAreaCode = mOldCodeList.get(2);
            changeDataSource(mAreaList.get(mOldCodeList.get(0)).getChildren().get(mOldCodeList.get(1)).getChildren(), np_area);
            np_area.setValue(mOldCodeList.get(2));
        } else {
            // With fewer than three matched levels, the area picker shows the current city's
            // districts from index 0, or a single blank entry if there are none.
            List<Area> cities = mAreaList.get(mProvinceCode).getChildren();
            // The city check keeps get(mCityCode) from running on a province without cities.
            if (cities.size() != 0 && cities.get(mCityCode).getChildren().size() != 0) {
                changeDataSource(cities.get(mCityCode).getChildren(), np_area);
                np_area.setValue(0);
            } else {
                setEmptyValue(np_area);
            }
        }

    }

    /**
     * Leaves the picker with one blank entry and range 0..0. Min and max are set before the
     * one-element array so the range never exceeds it.
     */
    private void setEmptyValue(NumberPicker np) {
        np.setMinValue(0);
        np.setMaxValue(0);
        np.setDisplayedValues(new String[]{" "});
    }

    /**
     * Replaces a picker's entries using the same shrink/grow ordering as the listeners. It does
     * not change the picker's current value.
     */
    private void changeDataSource(List<Area> dataSourceList, NumberPicker np) {
        String[] alist = new String[dataSourceList.size()];
        for (int i = 0; i < alist.length; i++) {
            String temp = dataSourceList.get(i).getName();
            if (temp.length() > DEFAULT_LIMIT_NUMBER)
                temp = temp.substring(0, DEFAULT_LIMIT_NUMBER).concat("...");
            alist[i] = temp;
        }

        //防止重绘时索引越界
        if (alist.length <= np.getMaxValue()) {
            np.setMinValue(0);
            np.setMaxValue(alist.length - 1);
            np.setDisplayedValues(alist);
        } else {
            np.setDisplayedValues(alist);
            np.setMinValue(0);
            np.setMaxValue(alist.length - 1);
        }
    }


    /**
     * Walks the tree one level per old-value part. At level count it compares the first 5
     * characters of each name with the part, records the first match and recurses into that
     * entry's children for the next part. For example, "A B C" matching province 3 and city 1 but
     * no district leaves [3, 1].
     */
    private void getOldCode(int count, List<Area> mDataList) {
        String t1, t2;

        for (int k = 0; k < mDataList.size(); k++) {

            if (mDataList.get(k).getName().length() > DEFAULT_LIMIT_NUMBER)
                t1 = mDataList.get(k).getName().substring(0, DEFAULT_LIMIT_NUMBER);
            else
                t1 = mDataList.get(k).getName();

            // Both sides are cut to 5 characters, so two names that share their first 5 characters
            // resolve to the earlier one in the list.
            if (mOldValueSplit[count].length() > DEFAULT_LIMIT_NUMBER)
                t2 = mOldValueSplit[count].substring(0, DEFAULT_LIMIT_NUMBER);
            else
                t2 = mOldValueSplit[count];

            if (StringUtils.equals(t1, t2)) {
                mOldCodeList.add(k);
                // Recursion stops once every part of the old value has been used.
                if ((count + 1) < mOldValueSplit.length)
                    getOldCode(count + 1, mDataList.get(k).getChildren());

                break;

            }
        }
    }


    /**
     * Returns full, untruncated names for the three levels, using "" for a city or district level
     * that has no entries.
     */
    public String[] getValue() {
        String[] values = new String[3];
        values[0] = mAreaList.get(mProvinceCode).getName();

        values[1] = (mAreaList.get(mProvinceCode).getChildren().size() != 0 ?
                mAreaList.get(mProvinceCode).getChildren().get(mCityCode).getName() : "");

        values[2] = (mAreaList.get(mProvinceCode).getChildren().size() != 0 &&
                mAreaList.get(mProvinceCode).getChildren().get(mCityCode).getChildren().size() != 0 ?
                mAreaList.get(mProvinceCode).getChildren().get(mCityCode).getChildren().get(mAreaCode).getName() : "");
        return values;
    }

    /**
     * Returns the code of the deepest level that exists: the district when the city has districts,
     * otherwise the city when the province has cities, otherwise the province.
     */
    public String getCode() {
        return (mAreaList.get(mProvinceCode).getChildren().size() != 0 &&
                mAreaList.get(mProvinceCode).getChildren().get(mCityCode).getChildren().size() != 0 ?
                mAreaList.get(mProvinceCode).getChildren().get(mCityCode).getChildren().get(mAreaCode).getCode() :
                (mAreaList.get(mProvinceCode).getChildren().size() != 0 ?
                        mAreaList.get(mProvinceCode).getChildren().get(mCityCode).getCode() :
                        (mAreaList.get(mProvinceCode)!=null?mAreaList.get(mProvinceCode).getCode() : null)));
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                // The listener must have been set through setOnAreaSelectClickListener before a
                // button is pressed.
                mListener.onNegative();
                break;
            case BUTTON_POSITIVE:
                // Passes both the display names and the code for the current indices.
                mListener.onPositive(getValue(), getCode());
                break;
            default:
                break;
        }
    }


    public interface OnAreaSelectClickListener {

        void onPositive(String[] values, String code);

        void onNegative();
    }



}
