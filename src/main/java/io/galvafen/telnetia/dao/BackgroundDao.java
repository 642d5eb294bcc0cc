/*
 * Stores background templates in t_template_bg and reads them back, mapping each TemplateBg to a
 * row through BaseDao's table-bound insert and update and its raw query. saveOrUpdate writes by
 * the primary key id. getByGoodsIdAndCategoryId collects every row matching one goods ID and
 * category, each built by loadByCursor. BaseDao.onCreate runs CREATE_TABLE_SQL, so any column
 * change there must also match loadByCursor's positions.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import io.galvafen.telnetia.entity.TemplateBg;

import java.util.LinkedList;
import java.util.List;

/**
 * 背景操作数据
 */
public class BackgroundDao extends BaseDao {
    public static final String mTableName = "t_template_bg";
    public static final String CREATE_TABLE_SQL = "CREATE TABLE t_template_bg ( id VARCHAR PRIMARY KEY, url VARCHAR, small_url VARCHAR, goods_id VARCHAR, disabled INTEGER, extras_data VARCHAR, extras_1 VARCHAR, extras_2 VARCHAR)";
    public BackgroundDao(){
        super(mTableName);
    }
    /**
     * Reads columns by position and relies on select * returning them in CREATE_TABLE_SQL order.
     * The air URL is taken from extras_1 and the category ID from extras_2. disabled is true only
     * when the stored value is 1.
     */
    private TemplateBg loadByCursor(Cursor c){
        TemplateBg bg = new TemplateBg();
        int index = 0;
        bg.setBgImageId(c.getString(index++));
        bg.setBgTemplateUrl(c.getString(index++));
        bg.setBgTemplateSmallUrl(c.getString(index++));
        bg.setGoodsId(c.getString(index++));
        bg.setDisabled(c.getInt(index++) == 1);
        // extras_data 列不读取
        index++;
        bg.setBgTemplateAirUrl(c.getString(index++));
        bg.setCategoryId(c.getString(index++));
        return bg;
    }
    /**
     * Tries an insert first. BaseDao.insert ignores a primary-key clash and returns -1, so an
     * existing id falls through to an update of that row. The result is the new row ID after an
     * insert, but the count of updated rows after an update. extras_data is never written.
     */
    public long saveOrUpdate(TemplateBg bg){
        ContentValues values = new ContentValues();
        values.put("id", bg.getBgImageId());
        values.put("url", bg.getBgTemplateUrl());
        values.put("small_url", bg.getBgTemplateSmallUrl());
        values.put("goods_id", bg.getGoodsId());
        values.put("disabled", bg.isDisabled() ? 1 : 0);
        values.put("extras_1", bg.getBgTemplateAirUrl());
        values.put("extras_2", bg.getCategoryId());
        long result = insert(values);
        if(result == -1){
            result = update(values, "id=?", bg.getBgImageId());
        }
        return result;
    }
    public List<TemplateBg> getByGoodsIdAndCategoryId(String goodsId, String categoryId){
        List<TemplateBg> list = new LinkedList<>();
        Cursor c = null;
        try{
            String sql = "select * from "+mTableName +" where goods_id=? and extras_2=?";
            c = query(sql, goodsId, categoryId);
            while( c.moveToNext() ){
                list.add(loadByCursor(c));
            }
        }catch(Exception ex){
            // 查询失败时返回已读取的部分
        }
        finally{
            if(c != null) c.close();
        }
        return list;
    }


}
