/*
 * Compresses user photos into thumbnail files, keeping EXIF data where it can, and then passes
 * them to UserPhotoService's upload queue. compressAndSave puts a waiting task on a fixed monitor
 * pool. That task submits a CompressCallable to a PriorityExecutor and blocks for its result, and
 * it marks the photo failed if the callable throws. Pool sizes are set once per class load from
 * the device year, and destroy shuts down both pools.
 */
package io.galvafen.telnetia.ui.service;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import io.galvafen.telnetia.AppContext;
import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.bean.UploadStatus;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.event.photo.PhotoChangeEvent;
import io.galvafen.telnetia.ui.executor.PriorityExecutor;
import io.galvafen.telnetia.util.ExifUtils;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.util.FileUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImgCompressor {

    private static int MAX_MONITOR;
    private static int MAX_COMPRESSOR;

    static {
        int year = AppContext.me().getDeviceYear();
        if (year <= 2012) {
            MAX_MONITOR = 20;
            MAX_COMPRESSOR = 1;
        } else if (year <= 2013) {
            MAX_MONITOR = 30;
            MAX_COMPRESSOR = 2;
        } else {
            MAX_MONITOR = 50;
            MAX_COMPRESSOR = 3;
        }
    }

    private UserPhotoService mUserPhotoService;
    private Logger logger = LoggerFactory.getLogger(ImgCompressor.class);
    /**
     * Monitor threads only wait on compression futures, so they outnumber the compressor threads.
     */
    private ExecutorService mMonitor = Executors.newFixedThreadPool(MAX_MONITOR);
    private ExecutorService mCompressExecutor = new PriorityExecutor(MAX_COMPRESSOR);
    private PhotoDao mPhotoDao = PhotoDao.me();

    public ImgCompressor(UserPhotoService userPhotoService) {
        this.mUserPhotoService = userPhotoService;
    }

    public void destroy() {
        mMonitor.shutdown();
        mCompressExecutor.shutdown();
    }

    public void compressAndSave(final UserPhoto userPhoto, final Goods goods, final boolean isUpload) {
        mMonitor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Future<Long> future = mCompressExecutor.submit(new CompressCallable(userPhoto, goods, isUpload));
                    // get blocks this monitor thread until compression ends; an exception thrown
                    // by call arrives wrapped and is handled in the catch below.
                    Long costTime = future.get();
                    logger.d("compress and save success in :" + costTime + ", " + String.valueOf(userPhoto));
                } catch (Exception e) {
                    logger.e("compress and save failed, userPhoto:" + String.valueOf(userPhoto), e);
                    try {
                        saveAndNotifyFailed(userPhoto);
                    } catch (Exception e1) {
                        logger.e("failed to saveAndNotifyFailed, userPhoto:" + String.valueOf(userPhoto), e1);
                    }
                }

            }
        });

    }

    /**
     * A compress status of -1 marks failure, against 1 for success in startCompress; it is saved
     * before ERROR is reported.
     */
    private void saveAndNotifyFailed(UserPhoto userPhoto) {
        userPhoto.getUserPhotoExtra1().setCompressStatus(-1);
        mPhotoDao.update(userPhoto);
        mUserPhotoService.onUploadResult(userPhoto, UploadStatus.ERROR);
    }

    private class CompressCallable implements Callable<Long>, PriorityExecutor.Important {

        final UserPhoto userPhoto;
        final Goods goods;
        final boolean isUpload;

        public CompressCallable(UserPhoto userPhoto, Goods goods, boolean isUpload) {
            this.userPhoto = userPhoto;
            this.goods = goods;
            this.isUpload = isUpload;
        }

        @Override
        public long getPriority() {
            // Negates the photo's timestamp, so a photo with a later date gets a smaller value.
            return -userPhoto.getDate().getTime();
        }

        @Override
        public Long call() throws Exception {
            long start = System.currentTimeMillis();
            startCompress(userPhoto, goods, isUpload);
            return System.currentTimeMillis() - start;
        }

        private void startCompress(UserPhoto userPhoto, Goods goods, boolean isUpload) {
            // Compression is needed when the thumb path is empty or its file is missing; an
            // existing thumb is reused.
            boolean needCompress = true;
            if (StringUtils.isEmpty(userPhoto.getThumbPath())) {
                needCompress = true;
            } else {
                if (!FileUtils.checkFilePathExists(userPhoto.getThumbPath())) {
                    needCompress = true;
                } else {
                    needCompress = false;
                }
            }

            if (!needCompress) {
                logger.d("thumb exists, no need to compress again, userPhoto:" + userPhoto);
            }

            // With goods null nothing is compressed, but the upload steps below still run.
            if (needCompress && goods != null) {
                if (StringUtils.isEmpty(userPhoto.getPath())
                        || !FileUtils.checkFilePathExists(userPhoto.getPath())) {
                    saveAndNotifyFailed(userPhoto);
                    return;
                }

                // EXIF-keeping compression is tried first and plain scaling second; if both fail,
                // the photo is marked failed and the upload steps are skipped.
                if (!oriCompressWithExif(userPhoto, goods)) {
                    if (!compressNoneExif(userPhoto, goods)) {  //apply compress without exif
                        saveAndNotifyFailed(userPhoto);
                        return;
                    }
                }

                userPhoto.getUserPhotoExtra1().setCompressStatus(1);
                mPhotoDao.update(userPhoto);

                // A removed photo still gets its status saved, but it is neither announced nor
                // queued.
                if (!userPhoto.getUserPhotoExtra1().isRemoved()) {
                    mUserPhotoService.postEventOnMain(new PhotoChangeEvent(userPhoto));
                }
            }

            if (!userPhoto.getUserPhotoExtra1().isRemoved()) {
                // The contains check keeps a photo from being queued twice; notifyUpload runs even
                // when isUpload is false.
                if (isUpload
                        && !mUserPhotoService.getUploadStack().contains(userPhoto)) {
                    mUserPhotoService.getUploadStack().add(userPhoto);
                }
                mUserPhotoService.notifyUpload(userPhoto.getSense());
            }

        }

        /**
         * Succeeds only when scaleCompressBitmap returns a file that exists; exceptions are logged
         * and reported as false.
         */
        private boolean compressNoneExif(UserPhoto userPhoto, Goods goods) {
            boolean success = false;
            try {
                File file = TelnetiaUtils.scaleCompressBitmap(userPhoto, goods);

                if (file != null && file.exists()) {
                    userPhoto.setThumbPath(file.getAbsolutePath());
                    success = true;
                } else {
                    logger.e("failed to compressNoneExif, empty file, unknow reason.");
                }

            } catch (Exception err) {
                logger.e("failed to compressNoneExif:", err);
            }
            return success;
        }

        private boolean thirdCompressWithExif(UserPhoto userPhoto, Goods goods) {
            boolean success = false;
            try {
                Bitmap bitmap = TelnetiaUtils.scaleBitmap(userPhoto, goods);
                String thumbPath = TelnetiaUtils.getWorkImagePath(userPhoto.getWorkLocalId()) + userPhoto.getId().replaceAll(".jpg", "").replaceAll(".png", "");
                int qualityInt = Integer.valueOf(goods.getQuality().replace("%", ""));
                File file = ExifUtils.saveExifToFile(bitmap, userPhoto.getExifInfo(), thumbPath, qualityInt);

                if (file != null && file.exists()) {
                    userPhoto.setThumbPath(file.getAbsolutePath());
                    success = true;
                } else {
                    logger.e("failed to compressWithExif, empty file, unknow reason.");
                }

            } catch (Exception err) {
                logger.e("failed to compressWithExif:", err);
            }
            return success;
        }

        /**
         * Writes the scaled file, then copies the photo's stored EXIF into it. Any exception
         * returns false, which lets startCompress fall back to compressNoneExif.
         */
        private boolean oriCompressWithExif(UserPhoto userPhoto, Goods goods) {
            boolean success = false;
            try {
                File file = TelnetiaUtils.scaleCompressBitmap(userPhoto, goods);
                userPhoto.setThumbPath(file.getAbsolutePath());

                ExifInterface newExif = new ExifInterface(file.getAbsolutePath());
                ExifInfo.saveExifToFile(newExif, userPhoto.getExifInfo());

                if (file != null && file.exists()) {
                    userPhoto.setThumbPath(file.getAbsolutePath());
                    success = true;
                } else {
                    logger.e("failed to compressWithExif, empty file, unknow reason.");
                }

            } catch (Exception err) {
                logger.e("failed to compressWithExif:", err);
            }
            return success;
        }

    }
}
