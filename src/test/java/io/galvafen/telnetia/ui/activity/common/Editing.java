package io.galvafen.telnetia.ui.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.galvafen.library.Config;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.ui.extend.BaseFragmentActivity;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.R;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.bean.Sense;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.dao.GoodsDao;
import io.galvafen.telnetia.dao.TemplateDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.photo.AddPhotoEvent;
import io.galvafen.telnetia.template.TemplateUI;
import io.galvafen.telnetia.ui.service.UserPhotoService;
import io.galvafen.telnetia.util.TelnetiaUtils;

/**
 * What the editor tests share: the bundled goods and templates imported at first start, a work with
 * photos written as image files, handed to the editor the way SelectPhotoActivity1 does
 * (TemplateUI.displayTemplateContent), and waiting on the main looper.
 */
public final class Editing {

    /** The screen the photo picking hands on from; an app activity, so AppManager knows it. */
    public static class Picker extends BaseFragmentActivity {
        @Override
        protected void beforeInitView() {
        }

        @Override
        protected void initView() {
        }

        @Override
        protected void initListener() {
        }

        @Override
        protected void initData() {
        }
    }

    private Editing() {
    }

    /** Waits for the bundled goods and templates that AppContext imports at first start. */
    public static void importBundled() {
        Backend.start();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Config.getInt("hardcode_version_code") != 0;
            }
        });
    }

    public static Goods goods(String goodsId) {
        importBundled();
        return new GoodsDao().getGoodsById(goodsId);
    }

    public static Template template(String goodsId) {
        importBundled();
        return new TemplateDao().getItemsByGoodsId(goodsId).get(0);
    }

    /**
     * Creates the work as TemplateUI.createWork does, picks count photos (image files written here)
     * as the picking screen does, and opens the editor for the goods' kind. Returns the editor.
     */
    public static <T extends Activity> T openEditor(Class<T> editor, String goodsId, int count) {
        Goods goods = goods(goodsId);
        Template template = template(goodsId);
        Work work = new Work();
        work.setLocalId(TelnetiaUtils.randomUUID().toString());
        // The theme form, left at its defaults.
        HashMap<String, String> workInfo = new HashMap<String, String>();
        workInfo.put("works_name", goods.getTitle());
        if (template.getOptions() != null) {
            for (Option option : template.getOptions()) {
                workInfo.put(option.getKey(), option.getmDefault());
            }
        }
        work.setWorkName(workInfo.get("works_name"));
        work.setWorkInfo(workInfo);
        work.setGoodsId(goods.getGoodsId());
        work.setTemplateId(template.getTemplateId());
        Robolectric.buildService(UserPhotoService.class).create();
        ArrayList<UserPhoto> photos = new ArrayList<UserPhoto>();
        for (int i = 0; i < count; i++) {
            photos.add(photo(goods, work, i));
        }
        work.setWorkPhotos(photos.size());
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        TemplateUI.displayTemplateContent(picker, goods, template, work, photos, false, false);
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertNotNull("an editor was started", intent);
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    /**
     * A photo of the work: a picture file of its own colour, picked as the picking screens pick it
     * (AddPhotoEvent; the photo service saves and compresses it).
     */
    public static UserPhoto photo(Goods goods, Work work, int i) {
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick-" + System.nanoTime() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(400 + 40 * i, 300, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(Color.rgb(40 * i % 255, 120, 200));
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            UserPhoto photo = new UserPhoto();
            photo.setId(TelnetiaUtils.randomUUID());
            photo.setName(file.getName());
            photo.setDate(new DateTime(1500000000000L + i * 60000L));
            photo.setPath(file.getAbsolutePath());
            photo.setWorkId(work.getWorkId());
            photo.setWorkLocalId(work.getLocalId());
            photo.setSyncStatus(SyncStatus.NOT);
            photo.setWidth((float) bitmap.getWidth());
            photo.setHeight((float) bitmap.getHeight());
            photo.setExifInfo(ExifInfo.parseSysExifInfo(new ExifInterface(file.getAbsolutePath())));
            photo.setSense(Sense.PHOTO);
            BusProvider.getInstance().post(new AddPhotoEvent(photo, goods, false));
            return photo;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The card set's pager, once it has its cards. */
    public static ViewPager cardPager(Activity cards) {
        final ViewPager pager = (ViewPager) cards.findViewById(R.id.vp_container);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        return pager;
    }

    /** Runs the main looper (and its delayed posts) until the condition holds, up to about 20 s. */
    public static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400 && !condition.call(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertTrue("condition reached in time", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted and delayed work run for about the given seconds of looper time. */
    public static void settle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The texts of the views with the given id under the view, in layout order. */
    public static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<String>();
        collect(view, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /** The first view of the type under the view (the view itself included), depth first; null if none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The element with the id in a work's content (cover, fly and inner pages); null if none. */
    public static JSONObject element(String content, String id) throws JSONException {
        JSONObject json = new JSONObject(content);
        for (String part : new String[]{"cover", "flypage", "inpage"}) {
            JSONArray pages = json.getJSONArray(part);
            for (int i = 0; i < pages.length(); i++) {
                JSONArray elements = pages.getJSONArray(i);
                for (int j = 0; j < elements.length(); j++) {
                    if (id.equals(elements.getJSONObject(j).optString("id"))) {
                        return elements.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    /** A slow drag over the view by dy pixels, from its middle. */
    public static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
