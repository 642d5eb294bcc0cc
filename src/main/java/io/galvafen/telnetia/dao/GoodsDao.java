/*
 * Stores product records in the t_goods SQLite table and reads them back as Goods objects.
 * saveOrUpdate flattens a Goods into one row: scalar fields go in directly, booleans become 1 or
 * 0, and the description, SKU and template lists become JSON text. loadByCursor reverses this. The
 * read methods keep only rows with marketable=1 and sort them by d_order, so callers get listed
 * goods in display order; setOrderById changes that order. loadByCursor partly reads columns by
 * position, so CREATE_TABLE_SQL's column order and the loader must change together.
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

/**
 * GoodsDao
 */
public class GoodsDao extends BaseDao {

    /**
     * Table name passed to BaseDao and built into every SQL string here.
     */
    public static final String mTableName = "t_goods";

    public GoodsDao() {
        super(mTableName);
    }

    /**
     * Column order matters because loadByCursor reads columns 0 to 24 by position. For example,
     * index 13 is description, 14 is skus and 15 is template_list, so adding or reordering any
     * column before layout breaks loading. goods_id is the primary key, which saveOrUpdate relies
     * on to reach an existing row.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ("
            + "goods_id VARCHAR PRIMARY KEY, "
            + "goods_type VARCHAR, "
            + "title VARCHAR, "
            + "bind VARCHAR, "
            + "brief VARCHAR, "
            + "default_img_url VARCHAR, "
            + "price VARCHAR, "
            + "market_price VARCHAR, "
            + "marketable INTEGER, "
            + "modified VARCHAR, "
            + "list_time VARCHAR, "
            + "page_num_min VARCHAR, "
            + "page_num_max VARCHAR, "
            + "description VARCHAR, "
            + "skus VARCHAR, "
            + "template_list VARCHAR, "
            + "maxHeight VARCHAR, "
            + "minHeight VARCHAR, "
            + "maxWidth VARCHAR, "
            + "minWidth VARCHAR, "
            + "quality VARCHAR, "
            + "is_template_display INTEGER, "
            + "is_theme_display INTEGER, "
            + "is_unit_price INTEGER, "
            + "layout VARCHAR, "
            + "d_order INTEGER, "
            + "extras_data VARCHAR, "
            + "extras_1 VARCHAR, "
            + "extras_2 VARCHAR, "
            + "maxFileSize VARCHAR, "
            + "good_level INTEGER, "
            + "image VARCHAR, "
            + "parent_id VARCHAR, "
            + "page_level INTEGER, "
            + "cols INTEGER)";

    static Logger logger = new Logger("hh");

    /**
     * With ifExists false, the statement fails when the table is absent. The table name is
     * double-quoted as an SQL identifier.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + mTableName + "\"";
        db.execSQL(sql);
    }

    /**
     * Inserts first. When insert returns -1 (no row added, for instance because goods_id is
     * already taken), it updates the row with that goods_id instead. Returns the insert's row id
     * or the update's result. On update, any column not put into values keeps its stored value.
     */
    public long saveOrUpdate(Goods goods) {
        ContentValues values = new ContentValues();

        values.put("goods_id", goods.getGoodsId());
        values.put("goods_type", goods.getGoodsType());
        values.put("title", goods.getTitle());
        values.put("bind", goods.getBind());
        values.put("brief", goods.getBrief());
        values.put("default_img_url", goods.getDefaultImgUrl());
        values.put("price", goods.getPrice());
        values.put("market_price", goods.getMarketPrice());
        values.put("marketable", goods.isMarketable() ? 1 : 0);
        values.put("is_template_display", goods.isTemplateDisplay() ? 1 : 0);
        values.put("is_theme_display", goods.isThemeDisplay() ? 1 : 0);
        values.put("is_unit_price", goods.isUnitPrice() ? 1 : 0);
        values.put("modified", goods.getModified());
        values.put("list_time", goods.getListTime());
        values.put("page_num_min", goods.getPageNumMin());
        values.put("page_num_max", goods.getPageNumMax());
        values.put("maxHeight", goods.getMaxHeight());
        values.put("minHeight", goods.getMinHeight());
        values.put("maxWidth", goods.getMaxWidth());
        values.put("minWidth", goods.getMinWidth());
        values.put("quality", goods.getQuality());
        values.put("description", GsonUtils.toJson(goods.getDescription()));
        values.put("skus", GsonUtils.toJson(goods.getSkus()));
        values.put("template_list", GsonUtils.toJson(goods.getTemplateList()));
        values.put("layout",goods.getLayout());
        values.put("maxFileSize",goods.getMaxFileSize());

        values.put("good_level",goods.getGoodsLevel());

        // image and parent_id are written only when non-empty, so an update carrying an empty
        // value leaves the stored image or parent in place instead of blanking it.
        if(!StringUtils.isEmpty(goods.getImage())){
            values.put("image",goods.getImage());
        }
        if(!StringUtils.isEmpty(goods.getParent_id())){
            values.put("parent_id",goods.getParent_id());
        }
        // page_level, d_order and cols are written only for PAGE_GOOD_PARENT goods. For any other
        // level, an update keeps the previous values and a fresh insert leaves them null.
        if(goods.getPageLevel()== GoodsConstants.PAGE_GOOD_PARENT){
            values.put("page_level",goods.getPageLevel());
            values.put("d_order",goods.getdOrder());
            values.put("cols",goods.getCols());
        }

        long id = insert(values);
        if (id == -1) {
            id = update(values, "goods_id=?", goods.getGoodsId());
        }
        return id;
    }

    /**
     * Returns the first matching row. Returns null when no row matches or when the query or
     * loading throws.
     */
    public Goods getGoodsById(String goodsId) {
        Cursor cursor = null;
        try {
            cursor = query("select * from " + mTableName + " where goods_id=?", goodsId);
            while (cursor.moveToNext()) {
                Goods goods = loadByCursor(cursor);
                return goods;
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
     * Returns only marketable top-level goods in ascending d_order. On any exception, the list
     * gathered so far is returned, possibly empty.
     */
    public List<Goods> getAll() {
        Cursor cursor = null;
        List<Goods> listGoodses = new LinkedList<Goods>();
        try {
            // Both parameters are bound as strings; "1" matches the 1 that saveOrUpdate writes for
            // marketable goods.
            cursor = query("select * from " + mTableName + " where marketable=? and page_level=? order by d_order asc","1", String.valueOf(GoodsConstants.LEVEL_GOOD_PARENT));
            while (cursor.moveToNext()) {
                Goods goods = loadByCursor(cursor);
                listGoodses.add(goods);
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listGoodses;
    }

    /**
     * Lists the marketable children of parentId in d_order order. Unlike the other readers, it has
     * no try/catch, so a query or load error reaches the caller.
     */
    public List<Goods> getSecondList(String parentId){
        Cursor cursor = query("select * from " + mTableName + " where marketable=? and parent_id=? order by d_order asc", "1",parentId);
        List<Goods> listGoodses = new LinkedList<Goods>();
        while (cursor.moveToNext()) {
            Goods goods = loadByCursor(cursor);
            listGoodses.add(goods);
        }
        cursor.close();
        return listGoodses;
    }

    /**
     * Returns only goods_id values, not full Goods, for marketable rows whose good_level equals
     * signLevel, ordered by d_order. On an error, the partial list is returned.
     */
    public List<String> getLevelIds(int signLevel) {
        Cursor cursor = null;
        List<String> listGoodses = new LinkedList<String>();
        try {
            cursor = query("select goods_id from " + mTableName + " where marketable=? and good_level=? order by d_order asc","1", String.valueOf(signLevel));
            while (cursor.moveToNext()) {
                listGoodses.add(cursor.getString(cursor.getColumnIndex("goods_id")));
            }
        } catch (Exception exception) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listGoodses;
    }

    /**
     * Changes only d_order (goods_id is rewritten with the same value). If no row has this id,
     * nothing changes.
     */
    public void setOrderById(String goodsID, int order) {
        ContentValues values = new ContentValues();
        values.put("goods_id", goodsID);
        values.put("d_order", order);
        update(values, "goods_id=?", goodsID);
    }

    /**
     * Builds a Goods from the cursor's current row. Columns 0 to 24 are read by position and the
     * later ones by name, so the positional indexes must follow CREATE_TABLE_SQL.
     */
    private Goods loadByCursor(Cursor cursor) {
        Goods goods = new Goods();
        CursorEntity cursorEntity = new CursorEntity(cursor);
        goods.setGoodsId(cursor.getString(0));
        goods.setGoodsType(cursor.getString(1));
        goods.setTitle(cursor.getString(2));
        goods.setBind(cursor.getString(3));
        goods.setBrief(cursor.getString(4));
        goods.setDefaultImgUrl(cursor.getString(5));
        goods.setPrice(cursor.getString(6));
        goods.setMarketPrice(cursor.getString(7));
        // Flags are stored as INTEGER 1 or 0, and any value other than 1 becomes false.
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
        // d_order is read by column name through CursorEntity rather than by position.
        goods.setdOrder(cursorEntity.getInt("d_order"));
        goods.setMaxFileSize(cursor.getString(cursor.getColumnIndex("maxFileSize")));

        goods.setGoodsLevel(cursor.getInt(cursor.getColumnIndex("good_level")));
        goods.setParent_id(cursor.getString(cursor.getColumnIndex("parent_id")));
        goods.setImage(cursor.getString(cursor.getColumnIndex("image")));
        goods.setPageLevel(cursor.getInt(cursor.getColumnIndex("page_level")));
        goods.setCols(cursor.getInt(cursor.getColumnIndex("cols")));


        // The three list columns hold JSON written by GsonUtils.toJson. They are parsed back with
        // TypeTokens that supply the element types.
        List<String> desc = GsonUtils.fromJson(cursor.getString(13), new TypeToken<List<String>>() {
        }.getType());
        goods.setDescription(desc);

        List<Skus> skuses = GsonUtils.fromJson(cursor.getString(14), new TypeToken<List<Skus>>() {
        }.getType());
        goods.setSkus(skuses);

        List<Template> templates = GsonUtils.fromJson(cursor.getString(15), new TypeToken<List<Template>>() {
        }.getType());
        goods.setTemplateList(templates);

        //去除下架Sku
        if(!CollectionUtils.isEmpty(skuses)){
            // The index steps back after each removal so the element shifted into slot i is
            // checked too. For [A on, B off, C off]: i=1 removes B, i returns to 1 and removes C,
            // leaving [A]. The removal happens after setSkus has been called with this list.
            for(int i = 0;i<skuses.size();i++){
                if(!skuses.get(i).isMarketable()){
                    skuses.remove(i);
                    i--;
                }
            }
        }

        // Logs the whole loaded Goods through its toString for every row read.
        logger.d("GoodsDao---->loadByCursor goods = " + goods.toString());

        return goods;
    }
}
