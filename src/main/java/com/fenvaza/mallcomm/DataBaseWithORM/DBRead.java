/*
 * Tracks whether a profile has read each stream item, in the "read_items" table. getOrCreate()
 * finds or builds a row, fills in viewedTime from the item when none is recorded, and derives the
 * read flag by comparing viewedTime with the item's publish time. save() merges with any stored
 * row for the same key, keeping the earliest createdTime and the latest viewedTime, then stamps
 * modifiedTime. markRead() sets the flag and the viewing time and saves.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.StreamItem;

@DatabaseTable(tableName = "read_items")
public class DBRead {
    /**
     * Has a single constant, so fromValue maps any stored int to Stream.
     */
    public enum ReadItemType {
        Stream (0);

        public int value;
        ReadItemType(int val)
        {
            value = val;
        }

        public static ReadItemType fromValue(int val)
        {
            for (ReadItemType i : ReadItemType.values())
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

    @DatabaseField(uniqueCombo = true)
    int profileId;

    @DatabaseField(uniqueCombo = true)
    int itemType;

    @DatabaseField(uniqueCombo = true)
    int itemId;

    @DatabaseField
    boolean read;

    @DatabaseField
    long viewedTime;

    @DatabaseField()
    long modifiedTime;

    @DatabaseField()
    long createdTime;

    /**
     * Returns null when no row matches or when the query fails.
     */
    public static DBRead find(int profileId, ReadItemType type, int itemId) {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<DBRead, Integer> dao = helper.getDBReadDao();
            QueryBuilder<DBRead, Integer> qb = dao.queryBuilder();
            qb.where().eq("profileId", profileId).and()
                    .eq("itemType", type.value).and()
                    .eq("itemId", itemId);

            DBRead item = qb.queryForFirst();

            if (item == null)
            {
                return null;
            }

            return qb.queryForFirst();
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }
        return null;
    }

    /**
     * Doesn't save, and recomputes read on every call. For example, with viewedTime 2000, a
     * publish time of 1500 gives true, while 2000 or 2500 gives false.
     */
    public static DBRead getOrCreate(int profileId, StreamItem item) {
        DBRead read = find(profileId, ReadItemType.Stream, item.getId());
        if (read == null) {
            read = new DBRead(profileId, ReadItemType.Stream, item.getId());
        }
        // A viewedTime of 0 means no viewing has been recorded, so the item's own last-viewed time
        // is used.
        if (read.viewedTime == 0) {
            read.viewedTime = item.getLastViewedTime();
        }
        read.read = (read.viewedTime > item.getPublishTime());
        return read;
    }

    /**
     * Returns this so that a call can be chained, for example getOrCreate(...).save().
     */
    public DBRead save()
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

        try
        {
            RuntimeExceptionDao<DBRead, Integer> dao = helper.getDBReadDao();

            if (id == 0)
            {
                DBRead oldItem = find(profileId, getItemType(), itemId);
                if (oldItem != null)
                {
                    id = oldItem.id;
                    // A createdTime of 0 or one later than the stored value takes the stored one.
                    // For example, 0 against a stored 1000 becomes 1000.
                    if (this.createdTime == 0 || this.createdTime > oldItem.createdTime)
                    {
                        this.createdTime = oldItem.createdTime;
                    }
                    if (this.modifiedTime < oldItem.modifiedTime)
                    {
                        this.modifiedTime = oldItem.modifiedTime;
                    }
                    // Keeps the later viewing time. For example, 500 against a stored 900 becomes
                    // 900.
                    if (this.viewedTime < oldItem.viewedTime)
                    {
                        this.viewedTime = oldItem.viewedTime;
                    }
                }
            }

            // modifiedTime is set to the current time on every save.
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
        return this;
    }

    public ReadItemType getItemType()
    {
        return ReadItemType.fromValue(itemType);
    }

    public boolean isRead()
    {
        return read;
    }

    /**
     * Sets read and viewedTime in memory, then persists them through save().
     */
    public void markRead()
    {
        this.read = true;
        this.viewedTime = System.currentTimeMillis();
        save();
    }

    DBRead()
    {
    }

    /**
     * read starts false and viewedTime starts 0, so getOrCreate() fills viewedTime from the item.
     */
    DBRead(int profileId, ReadItemType type, int itemId)
    {
        this.modifiedTime = 0;
        this.createdTime = 0;
        this.profileId = profileId;
        this.itemType = type.value;
        this.itemId = itemId;
    }
}
