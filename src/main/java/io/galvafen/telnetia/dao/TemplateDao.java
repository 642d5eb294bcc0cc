/*
 * Persists templates in the SQLite table t_theme and reads them back. saveOrUpdate flattens a
 * Template into columns, storing its options, content and template info as JSON strings, and tries
 * an update keyed by goods id plus template id before falling back to insert. Each reader queries
 * only rows whose marketable column is 1 and hands every row to loadByCursor, which reads columns
 * by position in CREATE_TABLE_SQL order and parses the JSON columns back. Each reader closes its
 * cursor in finally and, if a query or parse throws, returns what it had collected so far.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import io.galvafen.telnetia.entity.Content;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.TemplateInfo;
import io.galvafen.library.util.gson.GsonUtils;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

/**
 * TemplateDao
 */
public class TemplateDao extends BaseDao {
    /**
     * Passed to BaseDao through the constructor, but the query strings repeat t_theme literally,
     * so renaming the table means changing both.
     */
    public final static String mTableName = "t_theme";
    /**
     * The column order here fixes the positions loadByCursor reads after select *, so new columns
     * can only be appended; saveOrUpdate never writes the extras columns.
     */
    public final static String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ( "
    		+ " template_id VARCHAR"
    		+ ", goods_id VARCHAR"
            + ", category_id VARCHAR"
            + ", marketable INTEGER"
            + ", options VARCHAR"
            + ", content VARCHAR"
            + ", template_info VARCHAR"
            + ", extras_data VARCHAR"
            + ", extras_1 VARCHAR"
            + ", extras_2 VARCHAR"
            + ", order_template INTEGER)";


    public TemplateDao() {
        super(mTableName);
    }


    /**
     * Returns the update count when a matching row exists, otherwise the result of insert. Every
     * key is taken from getTemplateInfo, so the template info must be set. marketable is stored as
     * 1 or 0, and the readers match on 1.
     */
    public long saveOrUpdate(Template bean) {
        ContentValues values = new ContentValues();
        values.put("template_id", bean.getTemplateInfo().getTemplateId());
        values.put("goods_id", bean.getTemplateInfo().getGoodsId());
        values.put("category_id", bean.getTemplateInfo().getCategoryId());
        values.put("marketable", bean.getTemplateInfo().isMarketable() ? 1 : 0);
        values.put("options", GsonUtils.toJson(bean.getOptions()));
        values.put("content", GsonUtils.toJson(bean.getContent()));
        values.put("template_info", GsonUtils.toJson(bean.getTemplateInfo()));
        values.put("order_template", bean.getOrder());
        long cnt = update(values, "goods_id=? and template_id=?",
        		bean.getTemplateInfo().getGoodsId(), bean.getTemplateInfo().getTemplateId());
        if (cnt == 0) {
            cnt = insert(values);
        }
        return cnt;
    }
    
    public List<Template> getAll() {
		List<Template> list = new LinkedList<>();
	
		Cursor cursor = null;
        try {
            // Only marketable rows are returned, in whatever order SQLite yields them.
            cursor = query("select * from t_theme where marketable=?", "1");
            while (cursor.moveToNext()) {
                list.add(loadByCursor(cursor));
            }
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return list;
	}
    
    public List<Template> getItemsByGoodsId(String goodsId) {
		List<Template> list = new LinkedList<>();
	
		Cursor cursor = null;
        try {
            // Rows for one goods id come back sorted by order_template, lowest first.
            cursor = query("select * from t_theme where marketable=? and goods_id=? order by order_template asc", "1", goodsId);
            while (cursor.moveToNext()) {
                list.add(loadByCursor(cursor));
            }
        } catch (Exception e) {
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return list;
	}
    
    /**
     * If several rows match, each one is parsed and the last one wins; null when none match or the
     * query throws.
     */
    public Template getItemByGoodsIdAndTemplateId(String goodsId, String templateId) {
		Cursor cursor = null;
		Template bean = null;
        try {
            cursor = query("select * from t_theme where marketable=? and goods_id=? and template_id=?", "1", goodsId, templateId);
            while (cursor.moveToNext()) {
                bean = loadByCursor(cursor);
            }
        } catch (Exception e) {
            return bean;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return bean;
	}


    /**
     * Positions 0 to 6 follow CREATE_TABLE_SQL, while order_template is looked up by name.
     * category_id becomes the bean's type, and goods_id and marketable are not read back except as
     * part of the template_info JSON.
     */
    private Template loadByCursor(Cursor cursor) {
        Template bean = new Template();
        // columns: 0 template_id, 2 category_id, 4 options, 5 content, 6 template_info
        bean.setTemplateId(cursor.getString(0));
        bean.setType(cursor.getString(2));
        bean.setOrder(cursor.getInt(cursor.getColumnIndex("order_template")));
        
        Type typeListOption = new TypeToken<List<Option>>() {}.getType();
        List<Option> options = GsonUtils.fromJson(cursor.getString(4), typeListOption);
        bean.setOptions(options);
        
        Type typeContent = new TypeToken<Content>() {}.getType();
        Content content = GsonUtils.fromJson(cursor.getString(5), typeContent);
        bean.setContent(content);
        
        Type typeTemplateInfo = new TypeToken<TemplateInfo>() {}.getType();
        TemplateInfo templateInfo = GsonUtils.fromJson(cursor.getString(6), typeTemplateInfo);
        bean.setTemplateInfo(templateInfo);
        
        return bean;
    }



}
