/*
 * Dialog with its own layout, made only through createDialog; setMessage fills the message text of
 * that layout.
 */
package io.telnetia.jianyin.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import io.telnetia.jianyin.R;

/**
 * 进度框：转圈和一行提示，不能点外面关闭
 */
public class ProgressDialog extends Dialog {

    private ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
        // Taps outside do not close it; the back key keeps Dialog's default behaviour.
        setCanceledOnTouchOutside(false);
    }

    public static ProgressDialog createDialog(Context context) {
        return new ProgressDialog(context);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_progress_message)).setText(message);
    }
}
