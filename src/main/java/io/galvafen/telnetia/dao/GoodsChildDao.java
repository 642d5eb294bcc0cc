/*
 * Persists Goods rows in t_goods_c, where the same goods_id can appear once per parent_id, and
 * rebuilds Goods objects from those rows. saveOrUpdate calls hasTheGoods to choose between an
 * update and an insert for a goods/parent pair. The readers getGoodsById, getAll and getSecondList
 * share loadByCursor, which reads the first 25 columns by position and the rest by name.
 * updateGoodsParentID and the delete methods detach a goods from a parent, and a parent_id value
 * may hold a comma-wrapped list such as ",3,,5,".
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;

import io.galvafen.telnetia.bean.GoodsConstants;
import io.galvafen.telnetia.entity.Goods;
import io.galvafen.telnetia.entity.Skus;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.library.util.CollectionUtils;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;

import java.util.LinkedList;
import java.util.List;

public class GoodsChildDao extends BaseDao {
    static Logger logger = new Logger("hh");

    public static final String mTableName = "t_goods_c";
    /**
     * ID is the only key and autoincrements, so goods_id is not unique. loadByCursor reads
     * goods_id through layout at positions 0 to 24, so those columns must keep this order.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " " +
            "(goods_id VARCHAR, " +
            "goods_type VARCHAR, " +
            "title VARCHAR, " +
            "bind VARCHAR, " +
            "brief VARCHAR, " +
            "default_img_url VARCHAR, " +
            "price VARCHAR, " +
            "market_price " +
            "VARCHAR, " +
            "marketable INTEGER, " +
            "modified VARCHAR, " +
            "list_time VARCHAR, " +
            "page_num_min VARCHAR, " +
            "page_num_max VARCHAR, " +
            "description VARCHAR, " +
            "skus VARCHAR, " +
            "template_list VARCHAR, " +
            "maxHeight VARCHAR, " +
            "minHeight VARCHAR, " +
            "maxWidth VARCHAR, " +
            "minWidth VARCHAR, " +
            "quality VARCHAR, " +
            "is_template_display INTEGER, " +
            "is_theme_display INTEGER, " +
            "is_unit_price INTEGER, " +
            "layout VARCHAR, " +
            "d_order INTEGER, " +
            "extras_data VARCHAR, " +
            "extras_1 VARCHAR, " +
            "extras_2 VARCHAR, " +
            "maxFileSize VARCHAR, " +
            "good_level INTEGER, " +
            "image VARCHAR, " +
            "parent_id VARCHAR, " +
            "page_level VARCHAR, " +
            "cols INTEGER," +
            "ID INTEGER PRIMARY KEY autoincrement)";


    public GoodsChildDao() {
        super(mTableName);
    }

    /**
     * Drops the underlying database table using the provided Android database.
     *
     * @param db       The database in which the table resides.
     * @param ifExists True if the table should be dropped only if it exists.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The table name is wrapped in double quotes as an SQL identifier. Without IF EXISTS,
        // dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + mTableName + "\"";
        db.execSQL(sql);
    }

    public long saveOrUpdate(Goods goods) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("goods_id", goods.getGoodsId());
        contentValues.put("goods_type", goods.getGoodsType());
        contentValues.put("title", goods.getTitle());
        contentValues.put("bind", goods.getBind());
        contentValues.put("brief", goods.getBrief());
        contentValues.put("default_img_url", goods.getDefaultImgUrl());
        contentValues.put("price", goods.getPrice());
        contentValues.put("market_price", goods.getMarketPrice());
        // Booleans are stored as 1 or 0, and loadByCursor treats only exactly 1 as true.
        contentValues.put("marketable", goods.isMarketable() ? 1 : 0);
        contentValues.put("is_template_display", goods.isTemplateDisplay() ? 1 : 0);
        contentValues.put("is_theme_display", goods.isThemeDisplay() ? 1 : 0);
        contentValues.put("is_unit_price", goods.isUnitPrice() ? 1 : 0);
        contentValues.put("modified", goods.getModified());
        contentValues.put("list_time", goods.getListTime());
        contentValues.put("page_num_min", goods.getPageNumMin());
        contentValues.put("page_num_max", goods.getPageNumMax());
        contentValues.put("maxHeight", goods.getMaxHeight());
        contentValues.put("minHeight", goods.getMinHeight());
        contentValues.put("maxWidth", goods.getMaxWidth());
        contentValues.put("minWidth", goods.getMinWidth());
        contentValues.put("quality", goods.getQuality());
        // The three list fields are stored as JSON text and parsed back in loadByCursor with
        // matching TypeTokens.
        contentValues.put("description", GsonUtils.toJson(goods.getDescription()));
        contentValues.put("skus", GsonUtils.toJson(goods.getSkus()));
        contentValues.put("template_list", GsonUtils.toJson(goods.getTemplateList()));
        contentValues.put("layout", goods.getLayout());
        contentValues.put("maxFileSize", goods.getMaxFileSize());
        contentValues.put("good_level", goods.getGoodsLevel());
        // An empty image or parent_id is left out of the values, so an update keeps whatever the
        // row already holds for that column.
        if (!StringUtils.isEmpty(goods.getImage()))
            contentValues.put("image", goods.getImage());
        if (!StringUtils.isEmpty(goods.getParent_id()))
            contentValues.put("parent_id", goods.getParent_id());
        contentValues.put("d_order", goods.getdOrder());
        // page_level and cols are written only for parent-level goods. For other goods, an update
        // leaves the stored values unchanged and an insert leaves them NULL.
        if (goods.getPageLevel() == GoodsConstants.PAGE_GOOD_PARENT) {
            contentValues.put("page_level", goods.getPageLevel());
            contentValues.put("cols", goods.getCols());
        }

        long result;

        // hasTheGoods counts only rows whose marketable is '1'. A matching row that is not
        // marketable is therefore not updated, and a new row is inserted next to it.
        if (hasTheGoods(goods)) {
            result = update(contentValues, "goods_id=? and parent_id=?", goods.getGoodsId(), goods.getParent_id());
        } else {
            result = insert(contentValues);
        }

        return result;
    }

    /**
     * Builds a comma-wrapped parent list. With nothing stored and parent 9 it gives ",9,"; with
     * ",7," stored it gives ",7,,9,"; if ",9," is already in the stored value, that value comes
     * back unchanged.
     */
    private String getSaveParentId(Goods goods) {
        String sqlId = getParentIdByGoodsId(goods.getGoodsId());
        StringBuilder sbp = new StringBuilder("");
        String cParentId = goods.getParent_id();
        if (StringUtils.isEmpty(sqlId)) {
            sbp.append(String.format(",%s,", cParentId));
        } else {
            if (sqlId.contains(String.format(",%s,", cParentId))) {
                return sqlId;
            } else {
                sbp.append(sqlId).append(String.format(",%s,", cParentId));
            }
        }
        sqlId = sbp.toString();
        return sqlId;
    }

    public Goods getGoodsById(String id) {
        Cursor cursor = null;
        Goods g;
        try {
            // Matches goods_id under any parent and returns the first row. No row or an exception
            // gives null, and the finally block still closes the cursor on those early returns.
            cursor = query("select * from " + mTableName + " where goods_id=?", id);
            if (cursor.moveToNext()) {
                g = loadByCursor(cursor);
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return g;
    }

    @Deprecated
    private String getParentIdByGoodsId(String id) {
        String parid;
        // When the goods sits under several parents, only the first matching row is used; when
        // there is no row, the result is null.
        Cursor cursor = query("select parent_id from " + mTableName + " where goods_id=?", id);
        if (cursor.moveToNext()) {
            parid = cursor.getString(cursor.getColumnIndex("parent_id"));
        } else {
            parid = null;
        }
        cursor.close();
        return parid;
    }

    @Deprecated
    public List<Goods> getAll() {
        // The INTEGER affinity of marketable lets the bound string "1" match a stored 1. Results
        // come back in ascending d_order.
        Cursor cursor = query("select * from " + mTableName + " where marketable=? order by d_order asc", "1");
        List<Goods> list = new LinkedList<Goods>();
        while (cursor.moveToNext())
            list.add(loadByCursor(cursor));
        cursor.close();
        return list;
    }

    public List<Goods> getSecondList(String id) {
        List<Goods> list = new LinkedList<Goods>();
        Cursor cursor = null;
        try {
            // Returns the marketable children of one parent in d_order order. parent_id must equal
            // id exactly, so a comma-wrapped list value does not match. On an exception, the rows
            // read so far are returned.
            cursor = query("select * from " + mTableName + " where marketable=? and parent_id = ? order by d_order asc", "1", id);
            while (cursor.moveToNext())
                list.add(loadByCursor(cursor));
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    public boolean hasTheGoods(Goods goods) {
        Cursor cursor = null;
        long count = 0;
        try {
            cursor = query("select count(*) from " + mTableName + " where goods_id=? and parent_id=? and marketable='1'", goods.getGoodsId(), goods.getParent_id());

            // count(*) yields a single row, so the loop runs once. A failed query is swallowed and
            // leaves count at 0, which reads as not present.
            while (cursor.moveToNext()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count > 0 ? true : false;
    }

    public void updateGoodsParentID(String GoodID, String parentID) {
        String loalParID = getParentIdByGoodsId(GoodID);
        // Runs only if the first row found for this goods has a non-empty parent_id.
        if (!StringUtils.isEmpty(loalParID)) {
            // Rows whose parent_id is exactly parentID are removed first. The loop then strips
            // ",parentID," from the list values of the remaining rows; for example, ",3,,5," with
            // parent 5 becomes ",3,".
            delete("parent_id=? and goods_id=?", parentID, GoodID);
            String goalId = String.format(",%s,", parentID);
            Cursor cursor = query("select ID, parent_id from " + mTableName + " where goods_id = ?", GoodID);
            try {
                while (cursor.moveToNext()) {
                    String rowParID = cursor.getString(1);
                    // A NULL parent_id has nothing to strip.
                    if (rowParID == null)
                        continue;
                    ContentValues values = new ContentValues();
                    values.put("parent_id", rowParID.replace(goalId, ""));
                    // Each row is rewritten through its own ID, because the same goods may have
                    // several rows with different parent lists.
                    update(values, "ID = ?", cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    public void deleteByGIdPId(String GoodID, String parentID) {
        // Removes only the row that pairs this goods with this parent.
        delete("parent_id = ? and goods_id = ?", parentID, GoodID);
    }

    public void deleteByPId(String parentID) {
        delete("parent_id = ? ", parentID);
    }

    public void setOrderById(String id, int order) {
        ContentValues values = new ContentValues();
        values.put("goods_id", id);
        values.put("d_order", order);
        // The match is on goods_id alone, so the order is set on every row of that goods under all
        // parents.
        update(values, "goods_id=?", id);
    }

    /**
     * cursor --> model
     *
     * @param cursor
     * @return
     */
    private Goods loadByCursor(Cursor cursor) {
        Goods goods = new Goods();
        // CursorEntity is used only for d_order, which therefore falls back to 0 if the column is
        // missing.
        CursorEntity ce = new CursorEntity(cursor);
        goods.setGoodsId(cursor.getString(0));
        goods.setGoodsType(cursor.getString(1));
        goods.setTitle(cursor.getString(2));
        goods.setBind(cursor.getString(3));
        goods.setBrief(cursor.getString(4));
        goods.setDefaultImgUrl(cursor.getString(5));
        goods.setPrice(cursor.getString(6));
        goods.setMarketPrice(cursor.getString(7));
        goods.setMarketable(cursor.getInt(8) == 1);
        goods.setModified(cursor.getString(9));
        goods.setListTime(cursor.getString(10));
        goods.setPageNumMin(cursor.getString(11));
        goods.setPageNumMax(cursor.getString(12));
        goods.setMaxHeight(cursor.getString(16));
        goods.setMinHeight(cursor.getString(17));
        goods.setMaxWidth(cursor.getString(18));
        goods.setMinWidth(cursor.getString(19));
        goods.setQuality(cursor.getString(20));
        goods.setIsTemplateDisplay(cursor.getInt(21) == 1);
        goods.setIsThemeDisplay(cursor.getInt(22) == 1);
        goods.setIsUnitPrice(cursor.getInt(23) == 1);

        goods.setLayout(cursor.getString(24));
        goods.setdOrder(ce.getInt("d_order"));

        goods.setMaxFileSize(cursor.getString(cursor.getColumnIndex("maxFileSize")));
        goods.setGoodsLevel(cursor.getInt(cursor.getColumnIndex("good_level")));
        goods.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));

        goods.setImage(cursor.getString(cursor.getColumnIndex("image")));
        goods.setPageLevel(cursor.getInt(cursor.getColumnIndex("page_level")));
        goods.setCols(cursor.getInt(cursor.getColumnIndex("cols")));

        // Positions 13 to 15 hold the JSON lists written by saveOrUpdate.
        List<String> description = GsonUtils.fromJson(cursor.getString(13), new TypeToken<List<String>>() {
        }.getType());
        goods.setDescription(description);
        List<Skus> skus = GsonUtils.fromJson(cursor.getString(14), new TypeToken<List<Skus>>() {
        }.getType());
        goods.setSkus(skus);
        List<Template> templates = GsonUtils.fromJson(cursor.getString(15), new TypeToken<List<Template>>() {
        }.getType());
        goods.setTemplateList(templates);
        // Sku entries that are not marketable are removed from the parsed list. For example, [A,
        // B, C] with B and C not marketable ends as [A].
        if (!CollectionUtils.isEmpty(skus)) {
            for (int k = 0; k < skus.size(); k++) {
                if (!skus.get(k).isMarketable()) {
                    skus.remove(k);
                    // stay on this index, the next element has shifted into it
                    k--;
                }
            }
        }

        // Logs every loaded goods through its toString.
        logger.d("GoodsDao---->loadByCursor" + " goods = " + goods.toString());

        return goods;
    }
}
