/*
 * Scans the device's external image store for pictures at or above a size floor, turns each row
 * into a SysImageInfo with EXIF camera text and a date, and publishes the whole list through
 * AppContext. A start command or a ReloadBDPhotosEvent calls startLoad, which runs one scan at a
 * time on a monitor executor. The scan counts matching rows, builds one query of 400 rows per
 * page, runs the pages on a second executor and joins them in page order. After the UI event is
 * posted, a third executor groups photos that have coordinates into stored locations and asks a
 * web API for place names of locations that lack them.
 */
package io.galvafen.telnetia.ui.service;

import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.IBinder;
import android.provider.MediaStore;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.otto.Subscribe;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.bean.LocationInfo;
import io.galvafen.telnetia.bean.SysImageInfo;
import io.galvafen.telnetia.dao.CursorEntity;
import io.galvafen.telnetia.dao.LocationInfoDao;
import io.galvafen.telnetia.entity.RawLocationInfo;
import io.galvafen.telnetia.event.ReloadBDPhotosEvent;
import io.galvafen.telnetia.event.ReloadBDPhotosSuccessEvent;
import io.galvafen.telnetia.event.SystemImageReadyEvent;
import io.galvafen.telnetia.util.LocationUtils;
import io.galvafen.telnetia.util.SyncRequestUtil;
import io.galvafen.library.ui.extend.BaseService;
import io.galvafen.library.util.Benchmark;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;

public class HCLocationPhotosService extends BaseService {

    private static final Logger logger = LoggerFactory.getLogger(HCLocationPhotosService.class);
    private static final LocationInfoDao mLocationInfoDao = new LocationInfoDao();
    /**
     * The executors are static, so they are shared by every instance; onDestroy shuts them down
     * and onCreate replaces any that are already shut down.
     */
    private static ExecutorService mMonitor = Executors.newSingleThreadExecutor();
    private static ExecutorService mPageService = Executors.newSingleThreadExecutor();
    /**
     * Being single-threaded, location grouping for successive scans runs one scan after another,
     * never in parallel.
     */
    private static ExecutorService mLocationQueryService = Executors.newSingleThreadExecutor();


    /**
     * getPhotoDataFromDB reads columns by these entries at indexes 0 to 7, so reordering the array
     * changes which column fills each field.
     */
    public static String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media.DATA, //0
            MediaStore.Images.Media.DISPLAY_NAME, //1
            MediaStore.Images.Media.DATE_ADDED, //2
            MediaStore.Images.Media.LATITUDE, //3
            MediaStore.Images.Media.LONGITUDE, //4
            MediaStore.Images.Media.MINI_THUMB_MAGIC, //5
            MediaStore.Images.Media.WIDTH, //6
            MediaStore.Images.Media.HEIGHT //7
    };


    public static final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    /**
     * 40 * 1024 gives 40960; DB_SELECTION keeps only rows whose SIZE is at least that, and the
     * float is appended as the text "40960.0".
     */
    public static final float LIMIT_PHOTO_QUALITY = 40 * 1024f;
    public static final String DB_SELECTION = MediaStore.Images.Media.SIZE + " >= " + LIMIT_PHOTO_QUALITY;
    private static final int ITEM_EACH_QUERY = 400;
    /**
     * Holds the last submitted scan so that startLoad can drop a new request while a scan is
     * queued or running, rather than queue it.
     */
    private Future scanTask;

    public HCLocationPhotosService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mMonitor.isShutdown()) {
            mMonitor = Executors.newSingleThreadExecutor();
        }
        if (mPageService.isShutdown()) {
            mPageService = Executors.newSingleThreadExecutor();
        }
        if (mLocationQueryService.isShutdown()) {
            mLocationQueryService = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // isBDEvent false makes the scan finish with SystemImageReadyEvent rather than the reload
        // success event.
        startLoad(false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued tasks finish but refuses new ones; onCreate builds fresh executors
        // for the next instance.
        mMonitor.shutdown();
        mPageService.shutdown();
        mLocationQueryService.shutdown();
    }

    /**
     * A reload that arrives while a scan is running is dropped, and no ReloadBDPhotosSuccessEvent
     * is posted for it.
     */
    @Subscribe
    public void onReloadBDPhotosEvent(ReloadBDPhotosEvent event) {
        startLoad(true);
    }


    private void startLoad(final boolean isBDEvent) {
        if ((scanTask != null) && (!scanTask.isDone())) {
            logger.e("skipp execute new task.");
            return;
        }
        scanTask = mMonitor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are caught and logged here, so scanTask still becomes done and
                    // the next start can run.
                    queryTotalAndScan(isBDEvent);
                } catch (Exception e) {
                    logger.e("failed to queryTotalAndScan:", e);
                }
            }
        });
    }

    private void queryTotalAndScan(boolean isBDEvent) {
        // The raw projection "count(*) AS count" makes the provider return one row holding the
        // number of images over the size floor, which sizes the page loop.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"count(*) AS count"},
                DB_SELECTION, null, null);
        if (cursor == null) {
            logger.e("failed to queryDbCount");
            // This runs inside the current task, which is not yet done, so scanTask is cleared
            // first to let the guard in startLoad pass and submit the count again.
            scanTask = null;
            startLoad(isBDEvent);
        } else {
            cursor.moveToFirst();
            int dbCount = cursor.getInt(0);
            cursor.close();
            advanceLoadImages(isBDEvent, dbCount);
        }
    }


    private void advanceLoadImages(boolean isBDEvent, int dbCount) {
        Benchmark.start("hclocation_advanceLoadImages");
        final List<SysImageInfo> mAllImages = new ArrayList<>();
        ArrayList<Callable<List<SysImageInfo>>> callables = new ArrayList<>();
        int offset;
        int page = 0;
        // For example, dbCount 1000 gives offsets 0, 400 and 800, so three callables; at page 3
        // the offset 1200 is at least 1000 and the loop breaks.
        if (dbCount > 0) {
            do {
                offset = ITEM_EACH_QUERY * page;
                if (offset >= dbCount) {
                    break;
                }
                Callable<List<SysImageInfo>> callable = genPage(offset);
                callables.add(callable);
                page++;
            } while (offset < dbCount);

            try {
                // invokeAll blocks until every page has finished, and the futures come back in
                // submission order, so the merged list keeps DATE_ADDED descending across pages.
                List<Future<List<SysImageInfo>>> futures = mPageService.invokeAll(callables);
                for (Future<List<SysImageInfo>> future : futures) {
                    List<SysImageInfo> pageImages = future.get();
                    mAllImages.addAll(pageImages);
                }
            } catch (Exception e) {
                logger.e("failed to advanceLoadImages:", e);
            }
            Benchmark.end("hclocation_advanceLoadImages");
            logger.d("dbCount:" + dbCount + ", mAllImages count:" + mAllImages.size());
            // The shared list is replaced before the UI event, so listeners that read it on the
            // event see this scan's images.
            AppContext.me().cleanSysImageInfoList();
            AppContext.me().resetSysImageInfoList(mAllImages);
            responseToUi(isBDEvent);
            logger.d("start to post SystemImageReadyEvent");
            // Location grouping starts only after the UI has been notified, so it does not delay
            // the ready event.
            queryLocation(mAllImages);
        } else {
            logger.e("empty dbCount, skip query");
            // With no matching rows the shared list is emptied and the UI still gets its event;
            // location grouping is skipped.
            AppContext.me().cleanSysImageInfoList();
            responseToUi(isBDEvent);
        }
    }

    private void responseToUi(boolean isBDEvent) {
        if (isBDEvent) {
            postEventOnMain(new ReloadBDPhotosSuccessEvent());
        } else {
            postEventOnMain(new SystemImageReadyEvent());
        }
    }


    private Callable<List<SysImageInfo>> genPage(final int offset) {
        Callable<List<SysImageInfo>> callable = new Callable<List<SysImageInfo>>() {
            @Override
            public List<SysImageInfo> call() throws Exception {
                List<SysImageInfo> infos = null;
                // The page window comes from LIMIT and OFFSET appended to the sort order; DATA as
                // a second key orders rows that share a DATE_ADDED.
                final String ordering = MediaStore.Images.Media.DATE_ADDED + " DESC, " + MediaStore.Images.Media.DATA + " DESC LIMIT "
                        + ITEM_EACH_QUERY + " OFFSET " + offset;
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        DB_SELECTION,
                        null, ordering);
                if (cursor != null) {
                    try {
                        int dbCount = cursor.getCount();
                        infos = getPhotoDataFromDB(cursor, dbCount);
                    } catch (IOException e) {
                        logger.e("failed to getPhotoDataFromDB:", e);
                    } finally {
                        cursor.close();
                    }
                }
                // A null cursor or a read error gives an empty page rather than null, so the merge
                // can add it directly.
                return infos != null ? infos : new ArrayList<SysImageInfo>();
            }
        };

        return callable;
    }


    /**
     * Builds one SysImageInfo per row. For each image it also opens the file's EXIF data to fill
     * the camera summary and the date. An image whose EXIF data cannot be read is left out.
     */
    private List<SysImageInfo> getPhotoDataFromDB(Cursor mCursor, int count) throws IOException {
        List<SysImageInfo> infos = new ArrayList<>();
        String path;
        String name;
        String lat;
        String lon;
        SysImageInfo info;
        Float width;
        Float height;

        if (count > 0) {
            mCursor.moveToFirst();
            CursorEntity entity = new CursorEntity(mCursor);
            final long minTime = 946656000000L;//2000-1-1
            // An EXIF date is accepted only if it falls from minTime up to this moment; see
            // getPhotoDate.
            final long maxTime = System.currentTimeMillis();

            do {
                path = entity.getString(IMAGE_PROJECTION[0]);
                name = entity.getString(IMAGE_PROJECTION[1]);
                long mData = entity.getLong(IMAGE_PROJECTION[2]);
                lat = entity.getString(IMAGE_PROJECTION[3]);
                lon = entity.getString(IMAGE_PROJECTION[4]);
                long thumbId = entity.getLong(IMAGE_PROJECTION[5]);
                width = entity.getFloat(IMAGE_PROJECTION[6]);
                height = entity.getFloat(IMAGE_PROJECTION[7]);

                info = new SysImageInfo();
                info.setName(name);
                info.setPath(path);
                info.setLat(lat);
                info.setLon(lon);
                info.setThumbId(thumbId);
                info.setWidth(width);
                info.setHeight(height);
                ExifInfo exifInfo;
                try {
                    exifInfo = ExifInfo.parseSysExifInfo(new ExifInterface(info.getPath()));
                } catch (IOException e) {
                    logger.e("failed to read exif:", e);
                    // In a do-while loop, continue goes to the moveToNext condition, so the
                    // unreadable row is skipped and the loop moves on.
                    continue;
                }
                info.setExifInfo(exifInfo);
                // getExifInfo reads from info.getExifInfo(), so it must run after setExifInfo.
                getExifInfo(info);
                DateTime date = getPhotoDate(info, path, minTime, maxTime);
                info.setDate(date);
                infos.add(info);
            } while (mCursor.moveToNext());

            logger.d("read cursor finished, infos.size():" + infos.size());
        }
        return infos;
    }


    /**
     * Uses the EXIF DateTime tag when it parses and lies in [minTime, maxTime); otherwise it uses
     * the file's last-modified time. For example, "1999:12:31 10:00:00" is before the minimum, so
     * the file time is used, and File.lastModified gives 0 for a missing file.
     */
    private static DateTime getPhotoDate(final SysImageInfo info, String path, long minTime, long maxTime) {
        DateTime time;
        if (StringUtils.isNotEmpty(info.getExifInfo().getTAG_DATETIME())) {
            time = parseFor(info.getExifInfo().getTAG_DATETIME());
            if ((time != null) && (time.getTime() >= minTime) && (time.getTime() < maxTime)) {
                return time;
            }
        }
        File f = new File(path);
        time = new DateTime(f.lastModified());
        return time;
    }


    /**
     * Returns null when FORMATTER cannot parse the text, which makes getPhotoDate fall back to the
     * file time.
     */
    public static DateTime parseFor(final String string) {
        Date date = null;
        try {
            date = FORMATTER.parse(string);
        } catch (ParseException e) {
            return null;
        }
        return new DateTime(date);
    }


    /**
     * Builds two strings from the EXIF fields and leaves out empty ones: a full summary of make,
     * model, ISO, aperture, exposure and focal length, stored by setTagAperture, and a
     * make-and-model string, stored by setTagMark. Neither setter is called when its string is
     * empty.
     */
    private static void getExifInfo(SysImageInfo info) {
        String TAG_ISO = info.getExifInfo().getTAG_ISO();
        String TAG_MAKE = info.getExifInfo().getTAG_MAKE();
        String TAG_MODEL = info.getExifInfo().getTAG_MODEL();
        String TAG_APERTURE = info.getExifInfo().getTAG_APERTURE();
        String TAG_FOCAL_LENGTH = info.getExifInfo().getTAG_FOCAL_LENGTH();
        String TAG_EXPOSURE_TIME = info.getExifInfo().getTAG_EXPOSURE_TIME();

        StringBuffer sb = new StringBuffer();
        String appendInfo;

        if (StringUtils.isNotEmpty(TAG_MAKE)) {
            sb.append(TAG_MAKE);
        }

        if (StringUtils.isNotEmpty(TAG_MODEL)) {
            sb.append(" ");
            sb.append(TAG_MODEL);
        }

        if (StringUtils.isNotEmpty(TAG_ISO)) {
            sb.append("  ISO：");
            sb.append(TAG_ISO);
        }

        if (StringUtils.isNotEmpty(TAG_APERTURE)) {
            sb.append("  光圈值：");
            sb.append("f/" + TAG_APERTURE);
        }

        if (StringUtils.isNotEmpty(TAG_EXPOSURE_TIME)) {
            sb.append("  曝光时间：");
            sb.append(TAG_EXPOSURE_TIME + " s");
        }

        if (StringUtils.isNotEmpty(TAG_FOCAL_LENGTH)) {

            // A focal length written as a fraction is turned into a decimal; for example, "42/10"
            // becomes 4.2 and is shown as "4.2 mm".
            if (TAG_FOCAL_LENGTH.contains("/")) {
                String[] args = TAG_FOCAL_LENGTH.split("/");
                TAG_FOCAL_LENGTH = (Float.parseFloat(args[0]) / Float.parseFloat(args[1]) + "");
            }

            sb.append("  焦距：");
            sb.append(TAG_FOCAL_LENGTH + " mm");
        }

        appendInfo = sb.toString();

        if (StringUtils.isNotEmpty(appendInfo)) {
            info.setTagAperture(appendInfo);
        }

        StringBuffer makeInfo = new StringBuffer();

        if (StringUtils.isNotEmpty(TAG_MAKE)) {
            makeInfo.append(TAG_MAKE);
        }

        if (StringUtils.isNotEmpty(TAG_MODEL)) {
            makeInfo.append(" ");
            makeInfo.append(TAG_MODEL);
        }

        String appendMake = makeInfo.toString();

        if (StringUtils.isNotEmpty(appendMake)) {
            info.setTagMark(makeInfo.toString());
        }
    }


    /**
     * The grouping is posted through AppContext's handler with a 50 ms delay, and then handed to
     * the location executor so it runs off the handler's thread.
     */
    private void queryLocation(final List<SysImageInfo> mAllImages) {

        AppContext.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLocationQueryService.submit(new Runnable() {
                    @Override
                    public void run() {
                        initLocationList(mAllImages);
                    }
                });
            }
        }, 50);
    }


    /**
     * Starts from every stored LocationInfo. Each photo that has both lat and lon gets, as a
     * string, the index of the first entry within 5000 as LocationUtils.getDistance measures it;
     * if no entry is that close, a new entry is created and its index is used. For example, with
     * an empty store photo A makes entry 0, a distant photo B makes entry 1, and photo C near A
     * gets "0".
     */
    private static void initLocationList(List<SysImageInfo> infos) {
        List<LocationInfo> cacheList = new ArrayList<>();
        cacheList.addAll(mLocationInfoDao.getAll());
        for (SysImageInfo info : infos) {

            if (StringUtils.isEmpty(info.getLat()) || StringUtils.isEmpty(info.getLon())) {
                continue;
            }

            if (CollectionUtils.isEmpty(cacheList)) {
                saveNewLocationInfo(cacheList, info.getLat(), info.getLon());
                info.setLocationInfoIndex(cacheList.size() - 1 + "");
            } else {
                boolean inTheScope = false;
                for (int i = 0; i < cacheList.size(); i++) {
                    // Both coordinate pairs are passed with longitude first, then latitude.
                    double tempDouble = LocationUtils.getDistance(Double.valueOf(info.getLon()), Double.valueOf(info.getLat()), Double.valueOf(cacheList.get(i).getLng()), Double.valueOf(cacheList.get(i).getLat()));
                    if (tempDouble <= 5000) {
                        inTheScope = true;
                        info.setLocationInfoIndex(i + "");
                        break;
                    }
                }

                if (!inTheScope) {
                    saveNewLocationInfo(cacheList, info.getLat(), info.getLon());
                    info.setLocationInfoIndex(cacheList.size() - 1 + "");
                }
            }

        }

        // Names are then requested for every entry without them, including older stored ones.
        if (CollectionUtils.isNotEmpty(cacheList)) {

            logger.d("cacheList:" + cacheList.toString());

            getCityNameFromApi(cacheList);
        }
    }


    /**
     * The entry is added to the list before its index is read, so the caller's cacheList.size() -
     * 1 is the new entry's index; it is also saved right away.
     */
    private static void saveNewLocationInfo(List<LocationInfo> tempList, String lat, String lng) {
        LocationInfo tempInfo = new LocationInfo();
        tempInfo.setLat(lat);
        tempInfo.setLng(lng);
        tempList.add(tempInfo);
        mLocationInfoDao.saveOrUpdate(tempInfo);
    }


    /**
     * Entries that already have a nation and a province are skipped. An entry whose request fails,
     * or whose reply cannot be read, stays unnamed and is requested again on the next scan.
     */
    private static void getCityNameFromApi(List<LocationInfo> tempList) {
        final String URL_GET_ADDRESS = "http://www.photoshop-app.example/index.php/openapi/b2c_address/getAreaByLocation";

        for (final LocationInfo info : tempList) {
            if (StringUtils.isNotEmpty(info.getNation()) && StringUtils.isNotEmpty(info.getProvince())) {
                continue;
            }

            logger.d("run getCityNameFromApi");

            final RequestParams params = new RequestParams();

            params.put("lat", info.getLat() + "");
            params.put("lng", info.getLng() + "");

            SyncRequestUtil.getInstance().post(URL_GET_ADDRESS, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        RawLocationInfo rawLocationInfo = GsonUtils.fromJson(responseString, RawLocationInfo.class);
                        // A missing key or malformed JSON throws inside this try and is only
                        // logged, and the entry is not saved with names.
                        info.setNation(rawLocationInfo.getResult().get("nation").getAsString() == null ? "" : rawLocationInfo.getResult().get("nation").getAsString());
                        info.setProvince(rawLocationInfo.getResult().get("province").getAsString() == null ? "" : rawLocationInfo.getResult().get("province").getAsString());
                        info.setCity(rawLocationInfo.getResult().get("city").getAsString() == null ? "" : rawLocationInfo.getResult().get("city").getAsString());
                        mLocationInfoDao.saveOrUpdate(info);
                        logger.d("run getCityNameFromApi：" + info.toString());
                    } catch (Exception e) {
                        logger.e("failed to handle location result:" + responseString);
                    }

                }
            });
        }
    }


}
