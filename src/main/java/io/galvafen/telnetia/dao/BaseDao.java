/*
 * Gives every table DAO one shared SQLite database, master.db. A static SQLiteOpenHelper creates
 * all tables on first open and upgrades older schemas, while each instance keeps the table name
 * that its write and count methods apply to. Because the helper is static, every DAO writes
 * through the same database object, so a transaction begun through one DAO also covers writes made
 * through another until endTransaction.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.galvafen.telnetia.AppContext;

public class BaseDao {

    private static final String mDbName = "master.db";
    /**
     * Raising this makes the helper call onUpgrade on databases that carry an older number, and
     * that older number then needs a matching step there.
     */
    private static final int mVersion = 5;//数据库版本
    /**
     * Set once per instance. insert, update, delete, queryCount and clearAll all act on this
     * table, while query runs whatever SQL it is given.
     */
    private String mTableName;
    /**
     * Built once, when BaseDao is first loaded, using AppContext.me() as its context. The database
     * itself opens lazily on the first getReadableDatabase or getWritableDatabase call.
     */
    private static final SQLiteOpenHelper mDBHelper = new SQLiteOpenHelper(AppContext.me(), mDbName, null, mVersion) {
        // Runs only for a brand-new database and builds the current schema directly, so every
        // column the upgrade steps add must also appear here. t_goods, t_theme and t_goods_c
        // already include those columns, and the calendar table comes from CalendarDao's SQL, as
        // in doUpdateVer4.
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE t_goods (goods_id VARCHAR PRIMARY KEY, goods_type VARCHAR, title VARCHAR, bind VARCHAR, brief VARCHAR, default_img_url VARCHAR, price VARCHAR, market_price VARCHAR, marketable INTEGER, modified VARCHAR, list_time VARCHAR, page_num_min VARCHAR, page_num_max VARCHAR, description VARCHAR, skus VARCHAR, template_list VARCHAR, maxHeight VARCHAR, minHeight VARCHAR, maxWidth VARCHAR, minWidth VARCHAR, quality VARCHAR, is_template_display INTEGER, is_theme_display INTEGER, is_unit_price INTEGER, layout VARCHAR, d_order INTEGER, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR, maxFileSize VARCHAR, good_level INTEGER, image VARCHAR, parent_id VARCHAR, page_level INTEGER, cols INTEGER)");
            db.execSQL("CREATE TABLE t_location_info (  lat VARCHAR, lng VARCHAR, nation VARCHAR, province VARCHAR, city VARCHAR, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR)");
            db.execSQL("CREATE TABLE t_theme (  template_id VARCHAR, goods_id VARCHAR, category_id VARCHAR, marketable INTEGER, options VARCHAR, content VARCHAR, template_info VARCHAR, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR, order_template INTEGER)");
            db.execSQL("CREATE TABLE t_soup (  id VARCHAR, type VARCHAR, content VARCHAR, disabled INTEGER, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR)");
            db.execSQL(BackgroundDao.CREATE_TABLE_SQL);
            db.execSQL(CalendarDao.CREATE_TABLE_SQL);
            db.execSQL("CREATE TABLE t_user_photo (_id INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR , name VARCHAR, info VARCHAR, date VARCHAR, path VARCHAR, work_local_id VARCHAR, sync_status VARCHAR, width FLOAT, height FLOAT, thumb_path VARCHAR, exif_info TEXT, location_info TEXT, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR)");
            db.execSQL("CREATE TABLE t_works (local_id VARCHAR PRIMARY KEY, work_id VARCHAR, work_name VARCHAR, work_skus VARCHAR, work_status VARCHAR, work_photos INTEGER, work_info VARCHAR, work_state VARCHAR, work_data_state VARCHAR, account_id VARCHAR, goods_id VARCHAR, template_id VARCHAR, cover_image VARCHAR, content TEXT, create_at DATETIME, update_at DATETIME, work_local_status VARCHAR, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR)");
            db.execSQL("CREATE TABLE t_goods_c (goods_id VARCHAR, goods_type VARCHAR, title VARCHAR, bind VARCHAR, brief VARCHAR, default_img_url VARCHAR, price VARCHAR, market_price VARCHAR, marketable INTEGER, modified VARCHAR, list_time VARCHAR, page_num_min VARCHAR, page_num_max VARCHAR, description VARCHAR, skus VARCHAR, template_list VARCHAR, maxHeight VARCHAR, minHeight VARCHAR, maxWidth VARCHAR, minWidth VARCHAR, quality VARCHAR, is_template_display INTEGER, is_theme_display INTEGER, is_unit_price INTEGER, layout VARCHAR, d_order INTEGER, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR, maxFileSize VARCHAR, good_level INTEGER, image VARCHAR, parent_id VARCHAR, page_level VARCHAR, cols INTEGER,ID INTEGER PRIMARY KEY autoincrement)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each step calls the next one, so a single case runs every later step. For example,
            // version 1 gets maxFileSize, then order_template, then the version 3 and 4 changes. A
            // new version needs doUpdateVer5, called at the end of doUpdateVer4.
            switch (oldVersion){
                case 1:
                    doUpdateVer1(db);break;
                case 2:
                    doUpdateVer2(db);break;
                case 3:
                    doUpdateVer3(db);break;
                case 4:
                    doUpdateVer4(db);break;
            }
        }

        private void doUpdateVer1(SQLiteDatabase db){
            db.execSQL("alter table t_goods add 'maxFileSize' text");

            doUpdateVer2(db);
        }

        private void doUpdateVer2(SQLiteDatabase db){
            db.execSQL("alter table t_theme add 'order_template' Integer");
            doUpdateVer3(db);
        }

        private void doUpdateVer3(SQLiteDatabase db){
            db.execSQL("alter table t_goods add 'good_level' Integer");
            db.execSQL("alter table t_goods add 'image' text");
            db.execSQL("alter table t_goods add 'parent_id' text");
            db.execSQL("alter table t_goods add 'page_level' Integer");
            db.execSQL("alter table t_goods add 'cols' Integer");

            // Uses the same statement as onCreate, so upgraded and new databases end up with the
            // same t_goods_c schema.
            db.execSQL("CREATE TABLE t_goods_c (goods_id VARCHAR, goods_type VARCHAR, title VARCHAR, bind VARCHAR, brief VARCHAR, default_img_url VARCHAR, price VARCHAR, market_price VARCHAR, marketable INTEGER, modified VARCHAR, list_time VARCHAR, page_num_min VARCHAR, page_num_max VARCHAR, description VARCHAR, skus VARCHAR, template_list VARCHAR, maxHeight VARCHAR, minHeight VARCHAR, maxWidth VARCHAR, minWidth VARCHAR, quality VARCHAR, is_template_display INTEGER, is_theme_display INTEGER, is_unit_price INTEGER, layout VARCHAR, d_order INTEGER, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR, maxFileSize VARCHAR, good_level INTEGER, image VARCHAR, parent_id VARCHAR, page_level VARCHAR, cols INTEGER,ID INTEGER PRIMARY KEY autoincrement)");
            doUpdateVer4(db);
        }

        private void doUpdateVer4(SQLiteDatabase db){
            // Last step of the chain; it reuses CalendarDao's SQL so the calendar schema stays
            // defined in one place.
            db.execSQL(CalendarDao.CREATE_TABLE_SQL);
        }

    };

    public BaseDao(String tableName){
        mTableName = tableName;
    }

    /**
     * Calls must pair up in this order: beginTransaction, the writes, setTransactionSuccessful,
     * then endTransaction. endTransaction commits only if setTransactionSuccessful ran; otherwise
     * it rolls back. All three act on the shared database, so this order holds across DAOs.
     */
    public void beginTransaction(){
        mDBHelper.getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful(){
        mDBHelper.getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction(){
        mDBHelper.getWritableDatabase().endTransaction();
    }

    /**
     * With CONFLICT_IGNORE, a clash on a unique or primary key leaves the existing row untouched
     * and returns -1 instead of throwing. BackgroundDao.saveOrUpdate uses that -1 to switch to an
     * update.
     */
    public long insert(ContentValues values){
        return mDBHelper.getWritableDatabase().insertWithOnConflict(mTableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }


    public long update(ContentValues values, String whereClause, String... args){
        return mDBHelper.getWritableDatabase().update(mTableName, values, whereClause, args);
    }


    /**
     * Runs raw SQL on the readable database, binding the ? placeholders from args. The caller owns
     * the returned cursor and must close it.
     */
    public Cursor query(String sql, String ... args){
        return mDBHelper.getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * The where clause is added only when args is non-null. A varargs call with no values passes
     * an empty array, so only an explicit (String[]) null counts the whole table. For example,
     * queryCount("goods_id=?", "7") on a BackgroundDao runs select count(*) from t_template_bg
     * where goods_id=? with 7 bound.
     */
    public long queryCount(String whereClause, String... args)
    {
        String whereStr = "";
        if (args != null) {
            whereStr += " where ";
            whereStr += whereClause;
        }

        String sql = "select count(*) from " + mTableName + whereStr;
        Cursor cursor = query(sql, args);
        try {
            // count(*) 只返回一行，值在第一列
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the number of rows removed. clearAll below passes a null clause, which deletes every
     * row but keeps the table itself.
     */
    public long delete(String whereClause, String... args){
        return mDBHelper.getWritableDatabase().delete(mTableName, whereClause,args);
    }

    public void exeSQL(String sql){
        mDBHelper.getWritableDatabase().execSQL(sql);
    }

    public long clearAll(){
        return mDBHelper.getWritableDatabase().delete(mTableName, null, null);
    }

}
