/*
 * Answers the "action.check.upload.status" broadcast by reading each listed photo's stored sync
 * status. It drops the synced photos from the list and lowers the miss count. It then sends the
 * recomputed percentage to the handler given through setHandler.
 */
package io.galvafen.telnetia.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.dao.PhotoDao;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.List;

public class UploadStatusReceiver extends BroadcastReceiver{

    private Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    private Handler handler;
    private final int MSG_UPLOAD_STATUS = 555;
    /**
     * The caller's own list object, which onReceive shrinks in place.
     */
    private List<UserPhoto> missPhotoList;
    private int mProgressStatus;
    private int totalPicCount;
    private int missPicCount;

    public UploadStatusReceiver(List<UserPhoto> missPhotoList,int totalCount,int missCount) {
        this.missPhotoList = missPhotoList;
        totalPicCount = totalCount;
        missPicCount = missCount;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(StringUtils.equals("action.check.upload.status",intent.getAction())) {
            // After removing index i, stepping i back keeps the element that slid into slot i from
            // being skipped.
            for (int i = 0;i < missPhotoList.size();i++) {
                String missPicId = missPhotoList.get(i).getId();
                SyncStatus syncStatus = PhotoDao.me().getPhotoById(missPicId).getSyncStatus();

                if (syncStatus.equals(SyncStatus.OK)){
                    missPicCount--;
                    missPhotoList.remove(i);
                    i--;
                }
            }
            // Example: 10 photos with a miss count of 4, where 3 are now synced, gives
            // (10-1)/10*100 = 90.
            mProgressStatus = (int) ((float)(totalPicCount - missPicCount)
                    / totalPicCount * 100);
            // With no handler set, the percentage is computed but not sent; otherwise it travels
            // as the message object under MSG_UPLOAD_STATUS.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_UPLOAD_STATUS,mProgressStatus));
            }
        }
    }
}
