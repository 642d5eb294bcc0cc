/*
 * Runs as a JUnit test under Robolectric with native graphics, so the window can really be drawn
 * into a bitmap. The test brings up the local backend first. It then resolves the launcher class
 * with launcher, builds and shows that activity, and lets it run for about five seconds. Finally
 * it lists the decor view's texts with texts and renders the window to a file.
 */
package io.galvafen;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start command (README): finds the launcher activity through the manifest's MAIN/LAUNCHER
 * intent filter, starts it with the manifest's Application, prints the texts that the screen shows
 * and writes a PNG of its window to target/start-<app>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Parses with a default, non-namespace-aware DOM parser, so attributes are looked up by their
     * literal qualified name "android:name". Returns the first activity in document order that
     * holds a category element named as the launcher category. A leading dot gets the root's
     * package prefixed, so ".ui.Main" in package "a.b" becomes "a.b.ui.Main". Returns null when no
     * activity matches.
     */
    static String launcher(File manifest) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest).getDocumentElement();
        NodeList activities = root.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Element activity = (Element) activities.item(i);
            NodeList categories = activity.getElementsByTagName("category");
            for (int j = 0; j < categories.getLength(); j++) {
                if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
                    String name = activity.getAttribute("android:name");
                    return name.startsWith(".") ? root.getAttribute("package") + name : name;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order walk that appends every non-empty TextView text to out, including
     * buttons and edit fields since they are TextViews. An INVISIBLE or GONE view ends the walk
     * for its whole subtree.
     */
    static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        io.galvafen.telnetia.Backend.start();
        // -Dmanifest overrides the path; the relative default resolves against the working
        // directory.
        String name = launcher(new File(System.getProperty("manifest", "src/main/AndroidManifest.xml")));
        assertNotNull("the manifest names no MAIN/LAUNCHER activity yet: the start screen is not in the build", name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls).setup().visible().get();
        // the clock moves on with the waiting, so the app's delayed start-up work (postDelayed) runs too
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The real sleep gives worker threads wall time between idles, so results they post to
            // the main thread are handled in a later round.
            Thread.sleep(100);
        }
        View decor = activity.getWindow().getDecorView();
        List<String> out = new java.util.ArrayList<>();
        texts(decor, out);
        System.out.println("=== " + name);
        for (String text : out) {
            System.out.println(text);
        }
        // createBitmap rejects a zero width or height, so a decor view that was never laid out
        // still gives a 1×1 image rather than an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // -Dapp only names the file; the target folder must already exist, as FileOutputStream
        // does not create it.
        File png = new File("target/start-" + System.getProperty("app", "telnetia") + ".png");
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("=== screen written to " + png.getAbsolutePath());
    }
}
