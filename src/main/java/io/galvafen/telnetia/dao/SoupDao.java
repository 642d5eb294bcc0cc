/*
 * Stores typed text entries in t_soup and returns the enabled entries of a given type as Soup
 * objects. saveOrUpdate writes rows keyed by id, and loadByCursor reads them back by position.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import io.galvafen.telnetia.entity.Soup;

import java.util.ArrayList;
import java.util.List;

/**
 * SoupDao
 */
public class SoupDao extends BaseDao {

    public static final String mTableName = "t_soup";

    public SoupDao() {
        super(mTableName);
    }

    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ("
            + "  id VARCHAR, type VARCHAR, content VARCHAR, disabled INTEGER, "
            + "extras_data VARCHAR, " + "extras_1 VARCHAR, " + "extras_2 VARCHAR)";

    /**
     * Updates rows with this id and inserts only when none were updated. disabled is stored as 1
     * or 0, and the result is the update count or the new row id.
     */
    public long saveOrUpdate(Soup soup) {
        ContentValues values = new ContentValues();

        values.put("id", soup.getSoup_id());
        values.put("type", soup.getType());
        values.put("content", soup.getContent());
        values.put("disabled", soup.isDisabled() ? 1 : 0);
        long id = update(values, "id=?", soup.getSoup_id());
        if (id == 0) {
            id = insert(values);
        }
        return id;
    }

    /**
     * Returns only rows of the given type with disabled 0, in no set order. On an exception, the
     * entries read so far are returned.
     */
    public List<Soup> getListByType(String type) {
        Cursor cursor = null;
        List<Soup> soupList = new ArrayList<Soup>();
        try {
            cursor = query("select * from " + mTableName + " where disabled=? and type=?", "0", type);

            while (cursor.moveToNext()) {
                Soup soup = loadByCursor(cursor);
                soupList.add(soup);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return soupList;
    }

    /**
     * Columns 0 to 3 are read by position and must stay id, type, content and disabled, as in
     * CREATE_TABLE_SQL.
     */
    private Soup loadByCursor(Cursor cursor) {
        Soup soup = new Soup();
        soup.setSoup_id(cursor.getString(0));
        soup.setType(cursor.getString(1));
        soup.setContent(cursor.getString(2));
        soup.setDisabled(cursor.getInt(3) == 1);
        return soup;
    }

}
