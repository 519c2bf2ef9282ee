/*
 * Records per-profile favourite flags for stream items and local stores in the "favourite_items"
 * table, together with the category and created and modified times. ItemType maps the two kinds to
 * the int stored in itemType. listFavourites and findFavourite read rows newest-modified first,
 * and queryFavourite is the shared query that findFavourite runs on its DAO. save() merges a new
 * instance with any stored row for the same key, and setFavourite() saves only when the flag
 * actually changes. Errors in the public lookups and in save() are logged, not rethrown.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.model.StreamItem;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@DatabaseTable(tableName = "favourite_items")
public class DBFavourite {

    /**
     * The value field is what gets stored in the itemType column.
     */
    public enum ItemType {
        Stream (0),
        Local(1);

        public int value;
        ItemType(int val)
        {
            value = val;
        }

        /**
         * Maps a stored int back to a constant, with Stream as the fallback. For example, 1 gives
         * Local and 7 gives Stream.
         */
        public static ItemType fromValue(int val)
        {
            for (ItemType i : ItemType.values())
            {
                if (i.value == val)
                {
                    return i;
                }
            }
            return Stream;
        }
    }

    @DatabaseField(generatedId = true)
    int id;

    /**
     * The profileId, itemType and itemId uniqueCombo fields together form the key that save() uses
     * to find an existing row.
     */
    @DatabaseField(uniqueCombo = true)
    int profileId;

    @DatabaseField(uniqueCombo = true)
    int itemType;

    @DatabaseField(uniqueCombo = true)
    int itemId;

    @DatabaseField()
    int categoryId;

    /**
     * A row stays in the table when the flag turns false, so lookups with fave set to null return
     * both favourited and unfavourited items.
     */
    @DatabaseField
    boolean favourite;

    @DatabaseField()
    long modifiedTime;

    @DatabaseField()
    long createdTime;

    /**
     * Passing fave as null skips the flag filter. Results are ordered by modifiedTime descending,
     * and an empty list is returned on error.
     */
    public static List<DBFavourite> listFavourites(int profileId, Boolean fave) {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<DBFavourite, Integer> dao = helper.getDBFavouriteDao();

            QueryBuilder<DBFavourite, Integer> qb = dao.queryBuilder();
            Where<DBFavourite, Integer> where = qb.where();
            where.eq("profileId", profileId);

            if (fave != null) where.and().eq("favourite", fave);

            qb.orderBy("modifiedTime", false);

            return qb.query();
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }
        return Collections.emptyList();
    }

    /**
     * Returns null both when no row matches and when the query fails.
     */
    public static DBFavourite findFavourite(int profileId, ItemType type, int itemId, Boolean fave)
    {
        DBFavourite fav = null;

        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<DBFavourite, Integer> dao = helper.getDBFavouriteDao();
            fav = queryFavourite(dao, profileId, type, itemId, fave);
        }
        catch (Exception e)
        {
            MallcommApplication.logException(e);
        }
        finally
        {
            DataBaseHelper.unlock();
        }

        return fav;
    }

    /**
     * Looks up a store's row whatever its favourite flag.
     */
    public static DBFavourite findLocalFavourite(int profileId, Store item)
    {
        return findFavourite(profileId, ItemType.Local, item.getId(), null);
    }

    /**
     * Looks up a stream item's row whatever its favourite flag.
     */
    public static DBFavourite findStreamFavourite(int profileId, StreamItem item)
    {
        return findFavourite(profileId, ItemType.Stream, item.getId(), null);
    }

    /**
     * Shared query that expects a DAO the caller already holds. A null fave skips the flag filter,
     * and the first row by modifiedTime descending is returned, or null if none matches.
     * SQLException is passed to the caller.
     */
    public static DBFavourite queryFavourite(RuntimeExceptionDao<DBFavourite, Integer> dao, int profileId, ItemType type, int itemId, Boolean fave)
        throws SQLException
    {
        QueryBuilder<DBFavourite, Integer> qb = dao.queryBuilder();
        Where<DBFavourite, Integer> where = qb.where();
        where.eq("profileId", profileId).and()
                .eq("itemType", type.value).and()
                .eq("itemId", itemId);

        if (fave != null) where.and().eq("favourite", fave);

        qb.orderBy("modifiedTime", false);

        return qb.queryForFirst();
    }

    /**
     * An id of 0 marks an instance that has never been stored or loaded. In that case the stored
     * row for the same key, if any, lends its id and its earlier createdTime, so that
     * createOrUpdate overwrites it.
     */
    public void save()
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

        try
        {
            RuntimeExceptionDao<DBFavourite, Integer> dao = helper.getDBFavouriteDao();

            if (id == 0)
            {
                DBFavourite oldFavourite = findFavourite(profileId, getItemType(), itemId, null);
                if (oldFavourite != null)
                {
                    id = oldFavourite.id;
                    if (this.createdTime > oldFavourite.createdTime)
                    {
                        this.createdTime = oldFavourite.createdTime;
                    }
                    if (this.modifiedTime < oldFavourite.modifiedTime)
                    {
                        this.modifiedTime = oldFavourite.modifiedTime;
                    }
                }
            }

            // modifiedTime is set to the current time on every save.
            this.modifiedTime = System.currentTimeMillis();

            // A first save gets createdTime equal to modifiedTime.
            if (this.createdTime == 0) this.createdTime = this.modifiedTime;

            // A nonzero id updates that row; an id of 0 inserts a new one.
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

    public int getCategoryId()
    {
        return categoryId;
    }

    public boolean isFavourite()
    {
        return favourite;
    }

    public int getItemId()
    {
        return itemId;
    }

    public ItemType getItemType()
    {
        return ItemType.fromValue(itemType);
    }

    /**
     * Does nothing when the flag is unchanged. The category is replaced only when favouriting with
     * a positive id, so unfavouriting keeps the old category. For example, going from false to
     * true with 42 sets categoryId to 42 and saves.
     */
    public void setFavourite(int newCategoryId, boolean newFavourite)
    {
        if (favourite != newFavourite)
        {
            favourite = newFavourite;

            if (newCategoryId > 0 && newFavourite)
            {
                categoryId = newCategoryId;
            }

            save();
        }
    }

    /**
     * No-arg constructor that ORMLite uses to build rows from query results.
     */
    DBFavourite()
    {
    }

    /**
     * Starts unfavourited with both times 0, so the first save() stamps them.
     */
    public DBFavourite(int profileId, int categoryId, ItemType type, int itemId)
    {
        this.modifiedTime = 0;
        this.createdTime = 0;
        this.profileId = profileId;
        this.itemType = type.value;
        this.itemId = itemId;
        this.categoryId = categoryId;
        this.favourite = false;
    }

    public DBFavourite(int profileId, StreamItem item)
    {
        this(profileId, item.categoryId, ItemType.Stream, item.getId());
    }

    public DBFavourite(int profileId, int categoryId, Store item)
    {
        this(profileId, categoryId, ItemType.Local, item.getId());
    }
}
