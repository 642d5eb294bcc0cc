/*
 * The constructor sets the dialog's view and buttons, while the list is looked up and filled in
 * onCreate. The dialog is its own button listener: positive passes adapter.getSelected() to the
 * callback, and negative cancels.
 */
package io.galvafen.telnetia.ui.widget.option;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.ui.adapter.MultiSelectAdapter;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

/**
 * An AlertDialog listing mOptions for multiple selection. Confirming passes the checked options,
 * in list order, to the callback.
 */
public class MultiPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String BUTTON_POSITIVE_STRING = "确定";
    private static final String BUTTON_NEGATIVE_STRING = "取消";

    public interface ResultCallBackListener {

        void onSuccess(String[] result);
    }

    private Logger logger = LoggerFactory.getLogger(PickerDialog.class);
    private ListView list_view;

    private MultiSelectAdapter adapter;


    private String[]           mOptions        = null;
    private ResultCallBackListener iResultCallBackListener = null;
    private Context            mContext        = null;
    /**
     * Holds the last confirmed selection; nothing else in this class reads it.
     */
    private String[]           resultValue     = null;

    public MultiPickerDialog(Context context, int theme, String[] allRadioOptions, ResultCallBackListener
            iResultCallBackListener) {
        super(context, theme);
        this.mContext = context;
        mOptions = allRadioOptions;
        this.iResultCallBackListener = iResultCallBackListener;
        // setView and setButton must be called before the dialog is created, which is why they run
        // here rather than in onCreate.
        beforeInitView();
    }

    public MultiPickerDialog(Context context, String[] allRadioOptions, ResultCallBackListener iResultCallBackListener) {
        super(context);
        mContext = context;
        mOptions = allRadioOptions;
        this.iResultCallBackListener = iResultCallBackListener;
        beforeInitView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog's findViewById finds views only after onCreate has installed the content, so
        // the list lookup waits until here.
        initView();
        initListener();
        initData();
    }


    private void beforeInitView() {
        final Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        View view = inflater.inflate(R.layout.dialog_multi_picker, null);
        setView(view);

        setButton(BUTTON_POSITIVE, BUTTON_POSITIVE_STRING, this);
        setButton(BUTTON_NEGATIVE, BUTTON_NEGATIVE_STRING, this);
    }

    private void initView() {
        list_view = (ListView) findViewById(R.id.list_view);
    }


    private void initListener() {

    }

    /**
     * mOptions is iterated directly, so it must be non-null; items are added in array order. A
     * fresh adapter is built on every onCreate.
     */
    private void initData() {
        adapter = new MultiSelectAdapter(mContext);
        for (String str : mOptions) {
            logger.d("str:" + str);
            adapter.add(str);
        }

        list_view.setAdapter(adapter);
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                resultValue = adapter.getSelected();
                iResultCallBackListener.onSuccess(resultValue);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }


}
