/*
 * Stores works in the SQLite table t_works, keyed by local_id, and reads them back as Work beans.
 * saveOrUpdate writes every column, stamps update_at on each save and create_at only on first
 * insert, then posts a WorkChangeEvent on the shared bus. The readers build beans through
 * loadByCursor, which walks the columns by position in CREATE_TABLE_SQL order and can skip the
 * content column. The three single-field updaters change one state column without the event or a
 * timestamp. Readers swallow exceptions, close the cursor in finally and return what they had.
 */
package io.galvafen.telnetia.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import io.galvafen.telnetia.bean.SyncStatus;
import io.galvafen.telnetia.bean.WorkLocalStatus;
import io.galvafen.telnetia.entity.Skus;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.entity.element.Photo;
import io.galvafen.telnetia.event.WorkChangeEvent;
import io.galvafen.library.core.event.BusProvider;
import io.galvafen.library.util.StringUtils;
import io.galvafen.library.util.date.DateTime;
import io.galvafen.library.util.gson.GsonUtils;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * WorkDao
 */
public class WorkDao extends BaseDao {
	
	public final static String mTableName = "t_works";
	/**
	 * loadByCursor's running index depends on this column order, so inserting or moving a column
	 * here shifts every later read.
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE " + mTableName + " ("
            + "local_id VARCHAR PRIMARY KEY"
            + ", work_id VARCHAR"
            + ", work_name VARCHAR"
            + ", work_skus VARCHAR"
            + ", work_status VARCHAR"
            + ", work_photos INTEGER"
            + ", work_info VARCHAR"
            + ", work_state VARCHAR"
            + ", work_data_state VARCHAR"
            + ", account_id VARCHAR"
            + ", goods_id VARCHAR"
            + ", template_id VARCHAR" 
            + ", cover_image VARCHAR"
            + ", content TEXT"
            + ", create_at DATETIME"
            + ", update_at DATETIME"
            + ", work_local_status VARCHAR"
            + ", extras_data VARCHAR"
            + ", extras_1 VARCHAR"
            + ", extras_2 VARCHAR" + ")";

	private Logger logger = LoggerFactory.getLogger(WorkDao.class);
	
	public WorkDao() {
		super(mTableName);
	}

    /**
     * Update first, insert only when no row changed, which keeps one row per local id. workStatus
     * and workLocalStatus must be non-null because they are stored by enum name; skus, info and
     * cover image are stored as JSON.
     */
    public long saveOrUpdate(Work bean) {
		ContentValues values = new ContentValues();
		values.put("local_id", bean.getLocalId());
		values.put("work_id", bean.getWorkId());
		values.put("work_name", bean.getWorkName());
		values.put("work_skus", GsonUtils.toJson(bean.getWorkSkus()));
		values.put("work_status", bean.getWorkStatus().name());
		values.put("work_photos", bean.getWorkPhotos());
		values.put("work_info", GsonUtils.toJson(bean.getWorkInfo()));
		values.put("work_state", bean.getWorkState());
		values.put("work_data_state", bean.getWorkDataState());
		values.put("account_id", bean.getAccountId());
		values.put("goods_id", bean.getGoodsId());
		values.put("template_id", bean.getTemplateId());
		values.put("cover_image", GsonUtils.toJson(bean.getCoverImage()));
		values.put("content", bean.getContent());
		values.put("update_at", new DateTime().toDateTime());
		values.put("work_local_status", bean.getWorkLocalStatus().name());


		long cnt = update(values, "local_id=?", bean.getLocalId());
		if (cnt == 0) {
			// Set only on the insert path, so an existing row keeps its original creation time.
			values.put("create_at", new DateTime().toDateTime());
			cnt = insert(values);
		}

		// Posted on both the update and the insert path, after the write.
		BusProvider.getInstance().post(new WorkChangeEvent(bean));
		return cnt;
	}

	
	
	/**
	 * 获取全部
	 * 
	 * @return
	 */
	public List<Work> getAll() {
		// Every row in whatever order SQLite returns, with content left unset on each bean.
		List<Work> list = new LinkedList<>();
	
		Cursor cursor = null;
        try {
            String sql = "select * from " + mTableName;
            cursor = query(sql);
            while (cursor.moveToNext()) {
                list.add(loadByCursor(cursor, false));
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
	 * Returns the first matching row with content loaded, or null when none match or the query
	 * fails.
	 */
	public Work getWorkByLocalId(String id) {

		Cursor cursor = null;
		Work bean = null;
		try {
			cursor = query("select * from " + mTableName + " where local_id=? order by create_at desc", id);
			while (cursor.moveToNext()) {
				bean = loadByCursor(cursor, true);
				break;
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
	 * A null or empty id returns null without a query; otherwise the most recently created row
	 * with that work id is loaded, content included.
	 */
	public Work getWorkById(String workId) {
		if (StringUtils.isEmpty(workId)) {
			return null;
		}

		Cursor cursor = null;
		Work bean = null;
		try {
			cursor = query("select * from " + mTableName + " where work_id=? order by create_at desc",
					workId);
			while (cursor.moveToFirst()) {
				bean = loadByCursor(cursor, true);
				break;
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
	 * Rows for one account, newest create_at first, with content left unset.
	 */
	public List<Work> getWorkByAccount(String accountId, boolean isToUpload) {
		List<Work> list = new LinkedList<>();
	
		Cursor cursor = null;
        try {
            String sql = "select * from " + mTableName + " where account_id=? order by create_at desc";
            cursor = query(sql, accountId);
            while (cursor.moveToNext()) {
                list.add(loadByCursor(cursor, false));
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
	 * 删除一条
	 * 
	 * @param bean
	 */
	public void remove(Work bean) {
		// local_id is the primary key, so at most one row is removed; no WorkChangeEvent is
		// posted.
		delete("local_id=?", "" + bean.getLocalId());
	}

	/**
	 * Changes only work_state on the matching row; update_at is not refreshed, no event is posted,
	 * and if no row matches, nothing is written.
	 */
	public void updateWorkState(String localId, String workState) {
		ContentValues values = new ContentValues();
		values.put("local_id", localId);
		values.put("work_state", workState);

		update(values, "local_id=?", localId);
	}

    /**
     * Same pattern for work_local_status; the value must be a WorkLocalStatus name, because
     * loadByCursor parses it with valueOf.
     */
    public void updateWorkLocalState(String localId, String workState) {
        ContentValues values = new ContentValues();
        values.put("local_id", localId);
        values.put("work_local_status", workState);

        update(values, "local_id=?", localId);
    }

    /**
     * Same pattern for work_data_state.
     */
    public void updateWorkDataState(String localId, String workData) {
        ContentValues values = new ContentValues();
        values.put("local_id", localId);
        values.put("work_data_state", workData);

        update(values, "local_id=?", localId);
    }

	/**
	 * Load From Cursor
	 * 
	 * @param cursor
	 * @return
	 */
	private Work loadByCursor(Cursor cursor, boolean content) {

        Work bean = new Work();
		// i follows CREATE_TABLE_SQL: 0 local_id through 12 cover_image, then 13 content, 14
		// create_at, 15 update_at and 16 work_local_status.
		int i = 0;
		bean.setLocalId(cursor.getString(i++));
		bean.setWorkId(cursor.getString(i++));
		bean.setWorkName(cursor.getString(i++));
		bean.setWorkSkus(GsonUtils.fromJson(cursor.getString(i++), Skus.class));
		// valueOf throws on an unknown or null name, and the callers' catch then returns early.
		bean.setWorkStatus(SyncStatus.valueOf(cursor.getString(i++)));
		bean.setWorkPhotos(cursor.getInt(i++));
        Type mapType = new TypeToken<Map<String, String>>() {}.getType();
		Map<String, String> workInfo = GsonUtils.fromJson(cursor.getString(i++), mapType);
		bean.setWorkInfo(workInfo);
		bean.setWorkState(cursor.getString(i++));
		bean.setWorkDataState(cursor.getString(i++));
		bean.setAccountId(cursor.getString(i++));
		bean.setGoodsId(cursor.getString(i++));
		bean.setTemplateId(cursor.getString(i++));
		
		bean.setCoverImage(GsonUtils.fromJson(cursor.getString(i++), Photo.class));
		
		if (content){
			bean.setContent(cursor.getString(i++));
		}else{
			// Skipping still advances i, so create_at is read from 14 and not 13.
			i++;
		}
		bean.setCreateAt(DateTime.parseFor(cursor.getString(i++)));
		bean.setUpdateAt(DateTime.parseFor(cursor.getString(i++)));
		bean.setWorkLocalStatus(WorkLocalStatus.valueOf(cursor.getString(i++)));

		return bean;
	}

}
