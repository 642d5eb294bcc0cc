package io.galvafen.telnetia.ui.activity.goods;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.ui.service.HCLocationPhotosService;
import io.galvafen.telnetia.ui.fragment.Member;
import io.galvafen.telnetia.ui.activity.login.Accounts;

/**
 * The device's photos for the tests: JPEG files made here (noise, so that each is well over the
 * app's 40 KB floor), given to the media store stand-in (stubs) as a camera app would, and the
 * app's own photo scan (HCLocationPhotosService) run over them.
 */
final class DevicePhotos {

    private DevicePhotos() {
    }

    /** Puts count photos of width x height on the device and waits for the app's scan of them. */
    static List<File> give(int count, int width, int height) throws Exception {
        List<int[]> sizes = new ArrayList<int[]>();
        for (int i = 0; i < count; i++) {
            sizes.add(new int[]{width, height});
        }
        return give(sizes);
    }

    /** Puts one photo of each {width, height} on the device and waits for the app's scan of them. */
    static List<File> give(List<int[]> sizes) throws Exception {
        System.setProperty("java.awt.headless", "true");
        final int count = sizes.size();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File folder = Files.createTempDirectory("DCIM").toFile();
        Random random = new Random(count);
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < count; i++) {
            int width = sizes.get(i)[0];
            int height = sizes.get(i)[1];
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, random.nextInt(0xffffff));
                }
            }
            File file = new File(folder, "IMG_" + (1000 + i) + ".jpg");
            ImageIO.write(image, "jpg", file);
            file.setLastModified(1700000000000L + i * 60000L);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            files.add(file);
        }
        Robolectric.buildService(HCLocationPhotosService.class).create().startCommand(0, 1);
        Accounts.waitFor("the app's scan of the photos", () -> AppContext.me().getSysImageInfoList().size() == count);
        return files;
    }
}
