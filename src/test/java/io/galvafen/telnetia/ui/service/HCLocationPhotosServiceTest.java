/*
 * Fills the MediaStore content provider with generated JPEG files carrying EXIF camera, date and
 * GPS values, then lets the app start HCLocationPhotosService. The test checks what the scan
 * publishes on AppContext and what it stores in the LocationInfo table. It detects that a scan has
 * finished by counting SystemImageReadyEvent posts on the Otto bus. The test registers on that bus
 * before the service starts and unregisters after each test. The first test checks the order of
 * the photos, their camera tags and dates, and the grouping of nearby photos into one cached
 * place. The second checks that a media row whose file is gone is skipped, and that a fresh start
 * scans again.
 */
package io.galvafen.telnetia.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.media.ExifInterface;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.squareup.otto.Subscribe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.galvafen.library.core.event.BusProvider;
import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.Backend;
import io.galvafen.telnetia.bean.LocationInfo;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.dao.LocationInfoDao;
import io.galvafen.telnetia.event.SystemImageReadyEvent;

/**
 * The scan of the device's photos (the media store stand-in) that the app starts when the pickers
 * ask for the photo list: EXIF read, the list published with SystemImageReadyEvent, and the
 * geotagged photos grouped by place, named by b2c_address/getAreaByLocation.
 */
@RunWith(RobolectricTestRunner.class)
public class HCLocationPhotosServiceTest {

    /**
     * Count of SystemImageReadyEvent posts seen; each finished scan adds one, so the waits compare
     * it with 1 and then 2.
     */
    private int ready;
    /**
     * Controller of the started service, which the second test destroys to stop it as the system
     * would.
     */
    private ServiceController<HCLocationPhotosService> service;

    @Subscribe
    public void onSystemImageReady(SystemImageReadyEvent event) {
        ready++;
    }

    @After
    public void stop() {
        // The bus is shared across tests, so without this the next test's events would also reach
        // this instance and its counter.
        BusProvider.getInstance().unregister(this);
    }

    /** A camera photo (noise, well over the scan's 40 KB floor) with its EXIF, given to the media store by path. */
    private static File take(File folder, String name, long time, String make, String model, String date, Double lat, Double lng) throws Exception {
        // Seeding with the name's hash makes each file's pixels repeat from run to run, yet differ
        // from one name to another.
        Random random = new Random(name.hashCode());
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Random noise compresses poorly, which keeps the 320x240 JPEG above the scan's size
        // floor.
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        File file = new File(folder, name);
        // ImageIO writes the plain JPEG first, and ExifInterface then adds its tags to that file.
        ImageIO.write(image, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, make);
        exif.setAttribute(ExifInterface.TAG_MODEL, model);
        exif.setAttribute(ExifInterface.TAG_DATETIME, date);
        if (lat != null) {
            // Each coordinate is written as whole degrees over 10000, with zero minutes and
            // seconds; for example 23.1291 becomes 231291/10000,0/1,0/1, and the N and E refs keep
            // both values positive.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Math.round(lat * 10000) + "/10000,0/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Math.round(lng * 10000) + "/10000,0/1,0/1");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        }
        // saveAttributes rewrites the file, so the modified time is set afterwards, because
        // setting it earlier would let the rewrite replace it.
        exif.saveAttributes();
        file.setLastModified(time);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        // Only the file path is inserted, so the scan has to read everything else from the file
        // itself.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    @Test
    public void scanReadsExifAndGroupsGeotaggedPhotosByPlace() throws Exception {
        File folder = mediaStore();
        // The file times are one minute apart in insertion order; IMG_4004 has no GPS and a date
        // text that does not parse.
        take(folder, "IMG_4001.jpg", 1700000000000L, "Canon", "EOS 5D", "2019:05:01 10:00:00", 23.1291, 113.2644);
        take(folder, "IMG_4002.jpg", 1700000060000L, "Canon", "EOS 5D", "2019:05:01 10:30:00", 23.1350, 113.2700);
        take(folder, "IMG_4003.jpg", 1700000120000L, "Sony", "A7", "2019:06:02 09:00:00", 39.9042, 116.4074);
        take(folder, "IMG_4004.jpg", 1700000180000L, "Sony", "A7", "not a date", null, null);

        BusProvider.getInstance().register(this);
        // The list starts empty, so everything checked below comes from this scan.
        assertTrue(AppContext.me().getSysImageInfoList().isEmpty());
        service = Jobs.started(HCLocationPhotosService.class);
        Jobs.waitFor("the photo list", () -> ready == 1);

        // newest first; the camera from EXIF; the EXIF date, or the file's time when it has none
        List<SysImageInfo> photos = AppContext.me().getSysImageInfoList();
        List<String> names = new ArrayList<String>();
        for (SysImageInfo photo : photos) {
            names.add(photo.getName());
        }
        // The list is newest first: IMG_4004 leads because, lacking a usable EXIF date, it takes
        // its file time 1700000180000, which is later than every EXIF date used here.
        assertEquals("[IMG_4004.jpg, IMG_4003.jpg, IMG_4002.jpg, IMG_4001.jpg]", names.toString());
        // The tag mark is the EXIF make and model joined by one space.
        assertEquals("Sony A7", photos.get(1).getTagMark());
        assertEquals("Canon EOS 5D", photos.get(3).getTagMark());
        // The expected time uses the service's own parseFor, so both sides apply the same time
        // zone.
        assertEquals(HCLocationPhotosService.parseFor("2019:06:02 09:00:00").getTime(), photos.get(1).getDate().getTime());
        assertEquals(1700000180000L, photos.get(0).getDate().getTime());

        // the two photos a kilometre apart in Guangzhou make one place, Beijing another
        Jobs.waitFor("the places named", () -> cities().containsKey("23.135") && cities().containsKey("39.9042") && cities().get("23.135") != null
                && cities().get("39.9042") != null);
        assertEquals("广州市", cities().get("23.135"));
        assertEquals("北京市", cities().get("39.9042"));
        // The Guangzhou place is keyed by 23.135, the latitude of IMG_4002, and no row exists for
        // IMG_4001's own latitude, so both photos share one place.
        assertTrue(!cities().containsKey("23.1291"));
        // The location index is the place's position in getAll order, kept by the LinkedHashMap,
        // stored as a string on both Guangzhou photos.
        int guangzhou = new ArrayList<String>(cities().keySet()).indexOf("23.135");
        assertEquals(String.valueOf(guangzhou), photos.get(3).getLocationInfoIndex());
        assertEquals(String.valueOf(guangzhou), photos.get(2).getLocationInfoIndex());
    }

    @Test
    public void photoWhoseFileIsGoneIsLeftOutAndAStartAfterAStopScansAgain() throws Exception {
        File folder = mediaStore();
        take(folder, "IMG_5001.jpg", 1700000000000L, "Canon", "EOS 5D", "2019:05:01 10:00:00", null, null);
        // The file is deleted after its media row is inserted, so the store lists two photos while
        // only one file exists.
        take(folder, "IMG_5002.jpg", 1700000060000L, "Canon", "EOS 5D", "2019:05:01 10:30:00", null, null).delete();

        BusProvider.getInstance().register(this);
        assertTrue(AppContext.me().getSysImageInfoList().isEmpty());
        service = Jobs.started(HCLocationPhotosService.class);
        Jobs.waitFor("the photo list", () -> ready == 1);
        assertEquals(1, AppContext.me().getSysImageInfoList().size());
        assertEquals("IMG_5001.jpg", AppContext.me().getSysImageInfoList().get(0).getName());

        // the system stops the service, the app starts it again
        service.destroy();
        // A new controller with a start command starts the service again, and the counter reaching
        // 2 shows that a second scan ran and published.
        Robolectric.buildService(HCLocationPhotosService.class).create().startCommand(0, 1);
        Jobs.waitFor("the photo list again", () -> ready == 2);
    }

    /** The backend, the bundled goods and the media store, with an empty camera folder for it. */
    private static File mediaStore() throws Exception {
        // Headless mode lets BufferedImage and ImageIO run without a display.
        System.setProperty("java.awt.headless", "true");
        Backend.start();
        // AppContext's start-up import holds the database while it loads images through the main looper
        Jobs.bundledGoods("363");
        // Registers MediaProvider under the media authority, so both the inserts in take and the
        // service's queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        return Files.createTempDirectory("DCIM").toFile();
    }

    /** The cached places: latitude to city name. */
    private static Map<String, String> cities() {
        // The LinkedHashMap keeps getAll's order for the index check; a later place with the same
        // latitude would replace the earlier city.
        Map<String, String> cities = new java.util.LinkedHashMap<String, String>();
        for (LocationInfo place : new LocationInfoDao().getAll()) {
            cities.put(place.getLat(), place.getCity());
        }
        return cities;
    }
}
