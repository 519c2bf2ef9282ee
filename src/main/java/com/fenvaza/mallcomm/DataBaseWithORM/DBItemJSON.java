/*
 * Stores raw JSON text per profile, item type and item id in the "item_json" table. find() returns
 * the stored row or a blank unsaved one. listFor() returns every row of one type for a profile,
 * and deleteFor() removes rows of one item across all profiles. save() stamps the times and calls
 * createOrUpdate by id, while getJson() and setJson() convert between the text and a JSONObject.
 * Database errors are logged, not rethrown.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@DatabaseTable(tableName = "item_json")
public class DBItemJSON {
    /**
     * The value field is what gets stored in the itemType column.
     */
    public enum JsonItemType {
        None (0),
        Stream (1),
        Local(2),
        LocalDetails(3);

        public int value;
        JsonItemType(int val)
        {
            value = val;
        }
    }

    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField(uniqueCombo = true)
    int profileId;

    @DatabaseField(uniqueCombo = true)
    int itemType;

    @DatabaseField(uniqueCombo = true)
    int itemId;

    /**
     * The JSON text, written by setJson() and parsed by getJson().
     */
    @DatabaseField
    String string;

    @DatabaseField()
    long modifiedTime;

    @DatabaseField()
    long createdTime;

    /**
     * Filters only on type and item id, so the matching rows of every profile are loaded and then
     * deleted.
     */
    public static void deleteFor(JsonItemType type, int itemId)
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<DBItemJSON, Integer> dao = helper.getDBItemJsonDao();
            QueryBuilder<DBItemJSON, Integer> qb = dao.queryBuilder();
            Where<DBItemJSON, Integer> where = qb.where();
            where.eq("itemType", type.value).and().eq("itemId", itemId);

            dao.delete(qb.query());
        }
        catch (Exception e)
        {
            MallcommApplication.logException(e);
        }
        finally
        {
            DataBaseHelper.unlock();
        }
    }

    /**
     * Never returns null: when no row matches or the query fails, it returns a new unsaved
     * instance with id 0 and an empty string.
     */
    public static DBItemJSON find(int profileId, JsonItemType type, int itemId) {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<DBItemJSON, Integer> dao = helper.getDBItemJsonDao();
            QueryBuilder<DBItemJSON, Integer> qb = dao.queryBuilder();
            qb.where().eq("profileId", profileId).and()
                    .eq("itemType", type.value).and()
                    .eq("itemId", itemId);

            DBItemJSON item = qb.queryForFirst();

            if (item != null)
            {
                return item;
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }

        return new DBItemJSON(profileId, type, itemId, "");
    }

    /**
     * Returns an empty list on error.
     */
    public static List<DBItemJSON> listFor(int profileId, JsonItemType type) {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<DBItemJSON, Integer> dao = helper.getDBItemJsonDao();
            QueryBuilder<DBItemJSON, Integer> qb = dao.queryBuilder();
            Where<DBItemJSON, Integer> where = qb.where();
            where.eq("profileId", profileId).and()
                    .eq("itemType", type.value);

            List<DBItemJSON> results = qb.query();

            if (results != null)
            {
                return results;
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }
        return Collections.emptyList();
    }

    /**
     * No lookup by key happens here; createOrUpdate relies on id. An object from find() keeps its
     * stored id and updates, and a blank one from find() is inserted.
     */
    public void save()
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

        try
        {
            RuntimeExceptionDao<DBItemJSON, Integer> dao = helper.getDBItemJsonDao();

            this.modifiedTime = System.currentTimeMillis();

            if (this.createdTime == 0) this.createdTime = this.modifiedTime;

            dao.createOrUpdate(this);
        }
        catch (Exception e)
        {
            MallcommApplication.logException(e);
        }
        finally
        {
            DataBaseHelper.unlock();
        }
    }

    /**
     * Returns null instead of throwing when the text can't be parsed as a JSON object.
     */
    public JSONObject getJson() {
        try {
            return new JSONObject(string);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Changes only the in-memory text; call save() to persist it.
     */
    public void setJson(JSONObject json) {
        string = json.toString();
    }

    DBItemJSON()
    {
    }

    /**
     * Both times start at 0 so that save() stamps them.
     */
    DBItemJSON(int profileId, JsonItemType type, int itemId, String string)
    {
        this.modifiedTime = 0;
        this.createdTime = 0;
        this.profileId = profileId;
        this.itemType = type.value;
        this.itemId = itemId;
        this.string = string;
    }
}
