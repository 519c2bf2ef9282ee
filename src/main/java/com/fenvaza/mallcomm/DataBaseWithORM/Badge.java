/*
 * Keeps per-category integer counts for one profileId and localId pair in the "badges" table, one
 * row per profileId, localId and categoryId triple. The static findBadge and listBadges methods
 * query by that key, save() calls findBadge to choose between insert and update, and delete()
 * removes by the same key. Every database method takes the helper from
 * DataBaseHelper.getDefaultHelper() and calls DataBaseHelper.unlock() in a finally block. Errors
 * are logged through MallcommApplication and not rethrown, so callers see null, an empty list or
 * no change.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per badge: a category's count of one profile and account.
 */
@DatabaseTable(tableName = "badges")
public class Badge {
    /**
     * Generated on insert and 0 on an unsaved instance; save() copies it from the stored row so
     * that update() targets that row.
     */
    @DatabaseField(generatedId = true)
    public int id;
    /**
     * The three uniqueCombo fields together form the lookup key, and the database rejects a second
     * row with the same triple.
     */
    @DatabaseField(uniqueCombo = true)
    public int profileId;
    @DatabaseField(uniqueCombo = true)
    public int localId;
    @DatabaseField(uniqueCombo = true) public int categoryId;
    /**
     * Stored count; changes made in memory reach the table only through save().
     */
    @DatabaseField public int increment = 0;

    /**
     * Adds val to the in-memory count without touching the database, so call save() afterwards to
     * persist it.
     */
    public void addIncrement(int val)
    {
        increment += val;
    }

    public int getIncrement()
    {
        return increment;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    /**
     * Empties the whole table for every profile and account, not just one key.
     */
    public static void clearAll()
    {
        OrmLiteSqliteOpenHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            TableUtils.clearTable(helper.getConnectionSource(), Badge.class);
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
     * Returns the first row matching all three key fields, or null when none matches or the query
     * fails.
     */
    public static Badge findBadge(int profileId, int localId, int categoryId) {

        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<Badge, Integer> dao = helper.getBadgeDao();
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("profileId", profileId);
            fieldValues.put("localId", localId);
            fieldValues.put("categoryId", categoryId);

            List<Badge> badges = dao.queryForFieldValuesArgs(fieldValues);
            if (badges.size() <= 0) return null;
            return badges.get(0);
        }
        catch (Exception e)
        {
            MallcommApplication.logException(e);
            return null;
        }
        finally
        {
            DataBaseHelper.unlock();
        }
    }

    /**
     * Returns every category's badge for the profile and account as a new ArrayList, and an empty
     * list on error.
     */
    public static ArrayList<Badge> listBadges(int profileId, int localId)
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<Badge, Integer> dao = helper.getBadgeDao();
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("profileId", profileId);
            fieldValues.put("localId", localId);

            List<Badge> badges = dao.queryForFieldValuesArgs(fieldValues);
            if (badges != null) return new ArrayList<>(badges);
        }
        catch (Exception e)
        {
            MallcommApplication.logException(e);
        }
        finally
        {
            DataBaseHelper.unlock();
        }
        return new ArrayList<>();
    }

    public void save()
    {
        // findBadge runs and calls unlock() before this method asks for the helper, so the lookup
        // is finished by the time the DAO is used.
        Badge badge = findBadge(profileId, localId, categoryId);
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<Badge, Integer> dao = helper.getBadgeDao();
            if (badge == null)
            {
                dao.create(this);
            }
            else
            {
                // Without the stored id, update() would target id 0. For example, new Badge(5, 2,
                // 9) with a stored row of id 14 takes id 14, and its increment replaces the stored
                // one.
                id = badge.id;
                dao.update(this);
            }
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
     * Deletes by the key fields rather than by id, so it also works on an instance that was never
     * saved or loaded.
     */
    public void delete()
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<Badge, Integer> dao = helper.getBadgeDao();
            DeleteBuilder<Badge, Integer> db = dao.deleteBuilder();
            Where<Badge, Integer> where = db.where();
            where.eq("profileId", profileId).and()
                 .eq("localId", localId).and()
                 .eq("categoryId", categoryId);
            db.delete();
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
     * ORMLite builds rows through this no-arg constructor when reading query results.
     */
    public Badge() {}

    public Badge(int profileId, int localId, int categoryId) {
        this.profileId = profileId;
        this.localId = localId;
        this.categoryId = categoryId;
    }
}
