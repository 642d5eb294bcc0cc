/*
 * Keeps location records (latitude, longitude, nation, province and city) in t_location_info and
 * reads all of them back as LocationInfo objects. The table has no key, so saveOrUpdate treats a
 * matching lat and lng pair as the identity of a row.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import io.galvafen.telnetia.bean.LocationInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * LocationInfoDao
 */
public class LocationInfoDao extends BaseDao {

    public static final String mTableName = "t_location_info";

    public LocationInfoDao() {
        super(mTableName);
    }

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ("
            + "  lat VARCHAR, " + "lng VARCHAR, " + "nation VARCHAR, "
            + "province VARCHAR, " + "city VARCHAR, " + "extras_data VARCHAR, "
            + "extras_1 VARCHAR, " + "extras_2 VARCHAR)";

    /**
     * Updates every row with the same lat and lng. A new row is inserted only when the update
     * reports zero affected rows, so the result is either the updated count or the new row id.
     */
    public long saveOrUpdate(LocationInfo locationInfo) {
        ContentValues values = new ContentValues();
        values.put("lat", locationInfo.getLat());
        values.put("lng", locationInfo.getLng());
        values.put("nation", locationInfo.getNation());
        values.put("province", locationInfo.getProvince());
        values.put("city", locationInfo.getCity());
        long id = update(values, "lat=? and lng=?", locationInfo.getLat(),
                locationInfo.getLng());
        if (id == 0) {
            id = insert(values);
        }
        return id;
    }

    /**
     * Reads every row in the table. On an exception, it returns the entries loaded before the
     * failure.
     */
    public List<LocationInfo> getAll() {
        Cursor cursor = null;
        List<LocationInfo> listLocationInfos = new LinkedList<LocationInfo>();
        try {
            cursor = query("select * from " + mTableName);
            while (cursor.moveToNext()) {
                LocationInfo locationInfo = loadByCursor(cursor);
                listLocationInfos.add(locationInfo);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listLocationInfos;
    }

    /**
     * Reads by position, so columns 0 to 4 must stay lat, lng, nation, province and city, as in
     * CREATE_TABLE_SQL.
     */
    private LocationInfo loadByCursor(Cursor cursor) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setLat(cursor.getString(0));
        locationInfo.setLng(cursor.getString(1));
        locationInfo.setNation(cursor.getString(2));
        locationInfo.setProvince(cursor.getString(3));
        locationInfo.setCity(cursor.getString(4));
        return locationInfo;
    }
}
