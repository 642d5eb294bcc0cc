/*
 * A full-screen, title-less overlay screen whose behaviour is set by three boolean intent extras.
 * onCreate reads the flags, locks portrait when the ShuPing flag is set, and wires a single click
 * handler on the zhidaole view. That handler either closes the screen or hides in_edit_photo and
 * reveals move_photo and xuanzhuan_photo, plus add_words and change_bg when their flags allow.
 */
package io.galvafen.telnetia.ui.activity.work;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import io.galvafen.telnetia.R;

public class MengbanActivity extends Activity {

    /**
     * Extra keys read in onCreate. The photo-book and ShuPing flags default to false when absent;
     * the add-words flag defaults to true.
     */
    public static final String IS_PHOTO_BOOK = "isPhofoBook";

    public static final String IS_SHU_PING = "isShuPing";

    public static final String IS_SHOW_ADD_WORDS = "is_show_add_word";

    private View move_photo;

    private View zhidaoleView;

    private View in_edit_photo;

    private View xuanzhuan_photo;

    private View change_bg;

    private View add_words;

    /**
     * Starts true and is cleared once the click handler finishes the activity, so any click after
     * that takes the reveal branch.
     */
    private boolean isShowMengban = true;

    private boolean isPhofoBook = false;

    private boolean isShuPing = false;

    private boolean isShowAddWord = true;

    private String goods_type;

    public static final String LIULI_GOODSTYPE = "table";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.calendar_hcurl_fragment);

        Intent intent = getIntent();
        isPhofoBook = intent.getBooleanExtra(IS_PHOTO_BOOK, false);
        isShuPing = intent.getBooleanExtra(IS_SHU_PING, false);
        isShowAddWord = intent.getBooleanExtra(IS_SHOW_ADD_WORDS, true);

        goods_type = intent.getStringExtra("param_goods_type");
        Log.e("logcat", "goods_type=" + goods_type);

        if (isShuPing) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        move_photo = findViewById(R.id.move_photo);
        in_edit_photo = findViewById(R.id.in_edit_photo);
        xuanzhuan_photo = findViewById(R.id.xuanzhuan_photo);
        change_bg = findViewById(R.id.change_bg);
        add_words = findViewById(R.id.add_words);

        zhidaoleView = findViewById(R.id.zhidaole);
        zhidaoleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If move_photo is already visible, one tap closes the screen. If the layout
                // starts with it hidden, the first tap reveals the views and a second tap closes
                // it.
                if (isShowMengban && move_photo.getVisibility() == View.VISIBLE) {
                    finish();
                    isShowMengban = false;
                } else {
                    in_edit_photo.setVisibility(View.GONE);
                    move_photo.setVisibility(View.VISIBLE);
                    xuanzhuan_photo.setVisibility(View.VISIBLE);
                    if (isShowAddWord) {
                        add_words.setVisibility(View.VISIBLE);
                    }
                    if (isPhofoBook) {
                        change_bg.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

}
