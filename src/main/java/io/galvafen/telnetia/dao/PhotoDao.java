/*
 * Stores the user's photos for each work in t_user_photo and loads them back as UserPhoto objects.
 * Rows are identified by the photo's string id. The date, sync status, EXIF, location and extra
 * data are turned into text on save and parsed back in loadByCursor. Queries select photos by
 * work_local_id, path or sync status, and getAllByWorkLocalId also hides photos whose extra data
 * marks them removed. clearNotUsedPhotos checks this table against t_works and deletes both the
 * rows and the image directories of photos whose work no longer exists.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import io.galvafen.telnetia.bean.ExifInfo;
import io.galvafen.telnetia.bean.LocationInfo;
import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.entity.UserPhoto;
import io.galvafen.telnetia.util.TelnetiaUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * PhotoDao.
 * Dao of user photo
 * Use sqlite to save data, not saved in Memory.
 */
public class PhotoDao extends BaseDao {
    public static final String mTableName = "t_user_photo";
    /**
     * _id is an autoincrement key that no method here reads. Lookups, updates and deletes all use
     * the separate id column.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id VARCHAR , "
            + "name VARCHAR, "
            + "info VARCHAR, "
            + "date VARCHAR, "
            + "path VARCHAR, "
            + "work_local_id VARCHAR, "
            + "sync_status VARCHAR, "
            + "width FLOAT, "
            + "height FLOAT, "
            + "thumb_path VARCHAR, "
            + "exif_info TEXT, "
            + "location_info TEXT, "
            + "extras_data VARCHAR, "
            + "extras_1 VARCHAR, "
            + "extras_2 VARCHAR)";

    /**
     * The single shared instance, created on the first call to me() and returned on every later
     * call. The constructor is private, so me() is the only way to obtain a PhotoDao.
     */
    private static PhotoDao ME = null;

    public static PhotoDao me() {
        if (ME == null)
            ME = new PhotoDao();

        return ME;
    }

    private Logger logger = LoggerFactory.getLogger(PhotoDao.class);

    private PhotoDao() {
        super(mTableName);
    }

    /**
     * Reads each field by column name through CursorEntity, so column order does not matter here.
     * sync_status must hold a SyncStatus constant name, since valueOf throws for any other text.
     * The date is parsed from the text that toDateTime produced on save.
     */
    private UserPhoto loadByCursor(Cursor cursor) {
        CursorEntity cursorEntity = new CursorEntity(cursor);
        UserPhoto userPhoto = new UserPhoto();
        userPhoto.setId(cursorEntity.getString("id"));
        userPhoto.setName(cursorEntity.getString("name"));
        userPhoto.setInfo(cursorEntity.getString("info"));
        userPhoto.setDate(DateTime.parseFor(cursorEntity.getString("date")));
        userPhoto.setPath(cursorEntity.getString("path"));
        userPhoto.setWorkLocalId(cursorEntity.getString("work_local_id"));
        userPhoto.setSyncStatus(SyncStatus.valueOf(cursorEntity.getString("sync_status")));
        userPhoto.setWidth(cursorEntity.getFloat("width"));
        userPhoto.setHeight(cursorEntity.getFloat("height"));
        userPhoto.setThumbPath(cursorEntity.getString("thumb_path"));
        userPhoto.setExifInfo(GsonUtils.fromJson(cursorEntity.getString("exif_info"), ExifInfo.class));
        userPhoto.setLocationInfo(GsonUtils.fromJson(cursorEntity.getString("location_info"), LocationInfo.class));
        String extras_1 = cursorEntity.getString("extras_1");
        // extras_1 is parsed into UserPhotoExtra1 only when non-empty, and the raw JSON is also
        // kept through setExtra_1.
        if(StringUtils.isNotEmpty(extras_1)) {
            userPhoto.setUserPhotoExtra1(GsonUtils.fromJson(extras_1, UserPhoto.UserPhotoExtra1.class));
            userPhoto.setExtra_1(extras_1);
        }

        return userPhoto;
    }

    /**
     * Updates the row with this id first and inserts only when no row was updated. Returns the
     * update count or the new row id. getDate, getSyncStatus and getUserPhotoExtra1 must return
     * non-null values, because methods are called on their results directly.
     */
    public long saveOrUpdate(UserPhoto userPhoto) {
        ContentValues values = new ContentValues();
        values.put("id", userPhoto.getId());
        values.put("name", userPhoto.getName());
        values.put("info", userPhoto.getInfo());
        values.put("date", userPhoto.getDate().toDateTime());
        values.put("path", userPhoto.getPath());
        values.put("work_local_id", userPhoto.getWorkLocalId());
        values.put("sync_status", userPhoto.getSyncStatus().name());
        values.put("width", userPhoto.getWidth());
        values.put("height", userPhoto.getHeight());
        values.put("thumb_path", userPhoto.getThumbPath());
        values.put("exif_info", GsonUtils.toJson(userPhoto.getExifInfo()));
        values.put("location_info", GsonUtils.toJson(userPhoto.getLocationInfo()));
        values.put("extras_1",userPhoto.getUserPhotoExtra1().toJson());
        long id = update(values, "id=?", userPhoto.getId());
        if (id == 0) {
            id = insert(values);
        }
        return id;
    }

    /**
     * Uses the same column mapping as saveOrUpdate but never inserts. Returns the number of rows
     * updated, which is 0 when the id is unknown.
     */
    public long update(UserPhoto userPhoto)
    {
        ContentValues values = new ContentValues();
        values.put("id", userPhoto.getId());
        values.put("name", userPhoto.getName());
        values.put("info", userPhoto.getInfo());
        values.put("date", userPhoto.getDate().toDateTime());
        values.put("path", userPhoto.getPath());
        values.put("work_local_id", userPhoto.getWorkLocalId());
        values.put("sync_status", userPhoto.getSyncStatus().name());
        values.put("width", userPhoto.getWidth());
        values.put("height", userPhoto.getHeight());
        values.put("thumb_path", userPhoto.getThumbPath());
        values.put("exif_info", GsonUtils.toJson(userPhoto.getExifInfo()));
        values.put("location_info", GsonUtils.toJson(userPhoto.getLocationInfo()));
        values.put("extras_1",userPhoto.getUserPhotoExtra1().toJson());
        return update(values, "id=?", userPhoto.getId());
    }

    /**
     * Deletes the row with this id outright rather than marking it removed.
     */
    public void removeItem(UserPhoto userPhoto)
    {
        delete("id=?", userPhoto.getId());
    }

    /**
     * Deletes every photo row that belongs to the given work.
     */
    public void removeAllPhotoByWorkLocalId(String workLocalId) {
        delete("work_local_id=?", workLocalId);
    }

    /**
     * Loads the work's photos and closes the cursor. It then drops those whose UserPhotoExtra1
     * reports isRemoved. After an exception while reading, only the photos loaded before it are
     * filtered and returned.
     */
    public List<UserPhoto> getAllByWorkLocalId(String workLocalId) {
        Cursor cursor = null;
        List<UserPhoto> listUserPhotos = new LinkedList<UserPhoto>();
        try {
            cursor = query("select * from " + mTableName + " where work_local_id=?", workLocalId);
            while (cursor.moveToNext()) {
                UserPhoto userPhoto = loadByCursor(cursor);
                listUserPhotos.add(userPhoto);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // filter removed photos
        List<UserPhoto> showList = new LinkedList<UserPhoto>();
        for(UserPhoto userPhoto : listUserPhotos)
        {
            if(!userPhoto.getUserPhotoExtra1().isRemoved())
            {
                showList.add(userPhoto);
            }
        }
        return showList;
    }

    /**
     * Matches on both the work and the exact path string. Several rows can match, so a list is
     * returned.
     */
    public List<UserPhoto> getByWorkLocalIdAndImgPath(String workLocalId,String path){
        Cursor cursor = null;
        List<UserPhoto> listUserPhotos = new LinkedList<UserPhoto>();
        try {
            cursor = query("select * from " + mTableName + " where work_local_id = ? and path = ?", workLocalId,path);
            while (cursor.moveToNext()) {
                UserPhoto userPhoto = loadByCursor(cursor);
                listUserPhotos.add(userPhoto);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listUserPhotos;
    }

    /**
     * Returns the photos of one work whose sync_status is anything other than OK. On an error, the
     * partial list is returned.
     */
    public List<UserPhoto> getAllNotUploaded(String workLocalId) {
        Cursor cursor = null;
        List<UserPhoto> listUserPhotos = new LinkedList<UserPhoto>();
        try {
            cursor = query("select * from " + mTableName + " where work_local_id=? and sync_status!=?",
                    workLocalId, SyncStatus.OK.name());
            while (cursor.moveToNext()) {
                UserPhoto userPhoto = loadByCursor(cursor);
                listUserPhotos.add(userPhoto);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listUserPhotos;
    }

    /**
     * Applies the same sync_status filter across all works. Exceptions from the query or from
     * loading reach the caller, while the finally block still closes the cursor once it was
     * obtained.
     */
    public List<UserPhoto> getAllNotUploaded()
    {
        Cursor cursor = query("select * from " + mTableName + " where sync_status!=?", SyncStatus.OK.name());
        List<UserPhoto> listUserPhotos = new LinkedList<UserPhoto>();
        try {
            while(cursor.moveToNext())
            {
                UserPhoto userPhoto = loadByCursor(cursor);
                listUserPhotos.add(userPhoto);
            }
        } finally {
            cursor.close();
        }
        return listUserPhotos;
    }

    public UserPhoto getPhotoById(String id) {
        Cursor cursor = null;
        try {
            cursor = query("select * from " + mTableName + " where id=?", id);
            // If several rows share the id, only the first is used. Returns null when nothing
            // matches or on any exception.
            if (cursor.moveToFirst()) {
                UserPhoto userPhoto = loadByCursor(cursor);
                return userPhoto;
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * clear all not used photos. That is local_id not exists in t_works.
     * Their image directories are deleted as well.
     */
    public void clearNotUsedPhotos() {
        // Orphan photos are loaded and their directories deleted before the rows are removed,
        // because the rows supply the work_local_id that locates each directory. Any exception
        // stops the remaining steps and is only logged as a warning.
        try {
            Cursor cursor = query("select * from " + mTableName + " p where not exists(select * from t_works w where p.work_local_id = w.local_id)");
            List<UserPhoto> photos = new LinkedList<UserPhoto>();
            try {
                while(cursor.moveToNext()) {
                    UserPhoto userPhoto = loadByCursor(cursor);
                    photos.add(userPhoto);
                }
            } finally {
                cursor.close();
            }

            for(UserPhoto userPhoto : photos) {
                // The directory is per work, so every orphan photo of the same work maps to the
                // same path. The exists check skips a directory that was already deleted for an
                // earlier photo.
                String path = TelnetiaUtils.getWorkImagePath(userPhoto.getWorkLocalId());
                File file = new File(path);
                if(file.exists()) {
                    TelnetiaUtils.deleteFileOrDirectory(file);
                }
            }

            // Deletes by id the rows that match the same orphan condition as the query above.
            String delSql = "delete from " + mTableName + " where id in(select id from " + mTableName + " p where not exists(select * from t_works w where p.work_local_id = w.local_id))";
            exeSQL(delSql);
        } catch (Exception e) {
            logger.w("clearNotUsedPhotos");
        }
    }
}
