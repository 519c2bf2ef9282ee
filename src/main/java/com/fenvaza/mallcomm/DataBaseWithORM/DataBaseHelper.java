/*
 * Opens one SQLite database per region through ORMLite and caches the helper for each region in a
 * map. A single static ReentrantLock serialises database use. getHelper acquires it and returns
 * with it still held, so every caller must call unlock() once, usually in a finally block. The
 * schema is at version 15. On upgrade from version 6 or later, the cached tables are rebuilt while
 * favourite and read-state tables are kept, and legacy Favourite rows are moved into DBFavourite.
 * DAOs are created lazily and cached on each helper instance.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RegionManager;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.tasks.CacheCleaner;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Reentrant, so a thread already holding it can call getHelper again; each lock() must still
     * be matched by one unlock(), or other threads block forever.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Guarded by its own monitor, separate from the static lock; getOrCreateHelper synchronises
     * only on this map.
     */
    private static final HashMap<RegionManager.Region, DataBaseHelper> helpersByRegion = new HashMap<>();
    private static boolean logEnabled = false;
    /**
     * The helper getHelper returns; it stays tied to the region current at its first call until
     * clearInstance or removeHelper resets it.
     */
    private static DataBaseHelper instance;
    /**
     * The DAO fields start null and are filled on first use by their getters.
     */
    private RuntimeExceptionDao<Favourite, Integer> favouriteDao = null;
    private RuntimeExceptionDao<DBFavourite, Integer> dbFavouriteDao = null;
    private RuntimeExceptionDao<DBRead, Integer> dbReadDao = null;
    private RuntimeExceptionDao<StreamScl, Integer> streamSclDao = null;
    private RuntimeExceptionDao<DBItemJSON, Integer> dbItemJsonDao = null;
    private RuntimeExceptionDao<DBCategory, Integer> dbCategoryDao = null;
    private RuntimeExceptionDao<DBCategoryAccountConnection, Integer> dbCategoryAccountConnectionDao = null;
    private RuntimeExceptionDao<Document, Integer> documentDao = null;
    private RuntimeExceptionDao<ProfileInfo, Integer> profileInfoDao = null;
    private RuntimeExceptionDao<Notification, Integer> notificationDao = null;
    private RuntimeExceptionDao<Badge, Integer> badgeDao = null;
    private RuntimeExceptionDao<CategoryPolicy, Integer> categoryPolicyDao = null;

    // instances are created per region through getOrCreateHelper
    private DataBaseHelper(Context context, String databaseName) {
        // Opening the writable database first runs any onUpgrade or onDowngrade for version 15.
        // The explicit onCreate then calls createTableIfNotExists for every table, so any table
        // still missing on an existing file is added.
        super(context, databaseName, null, 15);
        onCreate(getWritableDatabase());
        log("in the constructor");
    }

    /**
     * Blocks until the lock is free, then logs the owning thread's id.
     */
    public static void lock() {
        Thread lockingThread = Thread.currentThread();
        lock.lock();
        log("LOCKED_BY: " + lockingThread.getId());
    }

    /**
     * Copies each legacy Favourite into DBFavourite as a Stream item, updating an existing row for
     * the same profile and stream if there is one. A stored favourite of 1 becomes true; any other
     * value becomes false. now is incremented per row, so three favourites migrated at 1000 get
     * times 1000, 1001 and 1002 in list order. Any exception is logged and swallowed, so the
     * upgrade carries on.
     */
    private void migrateFavourites(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            List<Favourite> oldFavourites = Favourite.queryAll(getFavouriteDao());
            if (oldFavourites.size() > 0) {
                long now = System.currentTimeMillis();
                for (Favourite oldFav : oldFavourites) {
                    DBFavourite dbFavourite = DBFavourite.queryFavourite(getDBFavouriteDao(), oldFav.profileid, DBFavourite.ItemType.Stream, oldFav.streamid, null);
                    if (dbFavourite == null) {
                        dbFavourite = new DBFavourite();
                    }
                    dbFavourite.profileId = oldFav.profileid;
                    dbFavourite.itemType = DBFavourite.ItemType.Stream.value;
                    dbFavourite.itemId = oldFav.streamid;
                    dbFavourite.favourite = (oldFav.favourite == 1);
                    dbFavourite.createdTime = now;
                    dbFavourite.modifiedTime = now;
                    getDBFavouriteDao().createOrUpdate(dbFavourite);
                    now++;
                }
                // Runs only after every row is copied, emptying the legacy table so the same rows
                // are not migrated again.
                TableUtils.dropTable(connectionSource, Favourite.class, true);
                TableUtils.createTableIfNotExists(connectionSource, Favourite.class);
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
    }

    /**
     * Clearing under the lock makes the next getHelper look up the current region again; the old
     * helper stays in the map.
     */
    public static void clearInstance() {
        lock();
        try {
            instance = null;
        } finally {
            unlock();
        }
    }

    /**
     * Removes the map entry that points at this helper and clears instance if it is the same
     * object. The static lock is taken before the map monitor, the same order used when getHelper
     * reaches getOrCreateHelper.
     */
    public static void removeHelper(DataBaseHelper helper) {
        if (helper != null) {
            lock();
            try {
                synchronized (helpersByRegion) {
                    helpersByRegion.values().remove(helper);
                }
                if (helper == instance) {
                    instance = null;
                }
            } finally {
                unlock();
            }
        }
    }

    /**
     * Only the thread holding the lock may call this; ReentrantLock throws
     * IllegalMonitorStateException otherwise.
     */
    public static void unlock() {
        Thread unlockingThread = Thread.currentThread();
        lock.unlock();
        log("UNLOCKED_BY: " + unlockingThread.getId());
    }

    /**
     * Messages are emitted only when logEnabled is true.
     */
    public static void log(String message) {
        if (logEnabled)
            Logger.log("DATABASE", message);
    }

    /**
     * Unlike the version-6-and-later upgrade path, this drops favourites and read state too, then
     * calls CacheCleaner.clearCache. If a drop throws, the tables are not recreated here and the
     * error is only logged.
     */
    private void recreateAllTables(ConnectionSource connectionSource) {
        try {
            dropAllTables(connectionSource, true, true);
            createAllTables(connectionSource);
            CacheCleaner.clearCache();
        } catch (SQLException e) {
            MallcommApplication.logException(e);
        }
    }

    /**
     * Does not take the static lock and ignores the cached instance.
     */
    public static DataBaseHelper helperForCurrentRegion() {
        return getOrCreateHelper(RegionManager.getInstance().getCountryCode());
    }

    /**
     * The constructor runs inside the synchronized block, so opening or upgrading one region's
     * database makes concurrent lookups for any region wait. Each region gets at most one helper
     * while it stays in the map.
     */
    private static DataBaseHelper getOrCreateHelper(RegionManager.Region region) {
        synchronized (helpersByRegion) {
            DataBaseHelper helper = helpersByRegion.get(region);
            if (helper == null) {
                String databaseName = databaseName(region);
                Logger.log("DATABASE", "call constructor: " + databaseName);
                helper = new DataBaseHelper(MallcommApplication.getAppContext(), databaseName);
                helpersByRegion.put(region, helper);
            }
            return helper;
        }
    }

    /**
     * US uses its own file; every other region shares the default file.
     */
    private static String databaseName(RegionManager.Region region) {
        switch (region) {
            case US:
                return "mallcomm_us_v2.db";
            default:
                return "mallcomm_v2.db";
        }
    }

    public static DataBaseHelper getDefaultHelper() {
        return getHelper(MallcommApplication.getAppContext());
    }

    /**
     * Returns with the static lock still held, including on the first call that builds the
     * instance; the caller owns that hold and must call unlock().
     */
    public static DataBaseHelper getHelper(Context context) {
        lock();
        if (null == instance) {
            Logger.log("DATABASE", "call constructor");
            instance = helperForCurrentRegion();
        }

        return instance;
    }

    /**
     * Lazily creates and caches the DAO; the getter itself takes no lock.
     */
    public RuntimeExceptionDao<ProfileInfo, Integer> getProfileInfoDao() {
        if (null == profileInfoDao) {
            profileInfoDao = getRuntimeExceptionDao(ProfileInfo.class);
        }

        return profileInfoDao;
    }

    public RuntimeExceptionDao<StreamScl, Integer> getStreamSclDao() {
        if (null == streamSclDao) {
            streamSclDao = getRuntimeExceptionDao(StreamScl.class);
        }
        return streamSclDao;
    }

    /**
     * createTableIfNotExists leaves existing tables and their rows as they are, so this can run on
     * every open.
     */
    public void createAllTables(ConnectionSource connectionSource) throws SQLException {
        log("createAllTables");
        TableUtils.createTableIfNotExists(connectionSource, DBItemJSON.class);
        TableUtils.createTableIfNotExists(connectionSource, DBStream.class);
        TableUtils.createTableIfNotExists(connectionSource, CategoryHistory.class);
        TableUtils.createTableIfNotExists(connectionSource, Favourite.class);
        TableUtils.createTableIfNotExists(connectionSource, DBFavourite.class);
        TableUtils.createTableIfNotExists(connectionSource, DBRead.class);
        TableUtils.createTableIfNotExists(connectionSource, StreamScl.class);
        TableUtils.createTableIfNotExists(connectionSource, Read.class);
        TableUtils.createTableIfNotExists(connectionSource, DBCategory.class);
        TableUtils.createTableIfNotExists(connectionSource, DBCategoryAccountConnection.class);
        TableUtils.createTableIfNotExists(connectionSource, CategoryPolicy.class);
        TableUtils.createTableIfNotExists(connectionSource, Document.class);
        TableUtils.createTableIfNotExists(connectionSource, ProfileInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, Notification.class);
        TableUtils.createTableIfNotExists(connectionSource, AccountTimestamps.class);
        TableUtils.createTableIfNotExists(connectionSource, Badge.class);
    }

    /**
     * Expects the caller to hold the lock from an earlier getHelper. removeHelper's own lock and
     * unlock cancel out, and the following unlock() releases the caller's hold before the
     * connection is closed.
     */
    @Override
    public void close() {
        removeHelper(this);
        unlock();
        super.close();
        favouriteDao = null;
        streamSclDao = null;
        dbCategoryDao = null;
        dbCategoryAccountConnectionDao = null;
        documentDao = null;
        profileInfoDao = null;
        notificationDao = null;
        badgeDao = null;
    }

    /**
     * dropFavourites also drops both favourite tables, and dropReadState drops DBRead; with both
     * false, favourites and read state survive a rebuild.
     */
    public void dropAllTables(ConnectionSource connectionSource, boolean dropFavourites, boolean dropReadState) throws SQLException {
        log("dropAllTables");
        // The true argument ignores errors such as the table not existing, so dropping an already
        // missing table does not abort the sequence.
        TableUtils.dropTable(connectionSource, DBItemJSON.class, true);
        TableUtils.dropTable(connectionSource, DBStream.class, true);
        if (dropFavourites) {
            TableUtils.dropTable(connectionSource, DBFavourite.class, true);
            TableUtils.dropTable(connectionSource, Favourite.class, true);
        }
        if(dropReadState) {
            TableUtils.dropTable(connectionSource, DBRead.class, true);
        }
        TableUtils.dropTable(connectionSource, CategoryHistory.class, true);
        TableUtils.dropTable(connectionSource, StreamScl.class, true);
        TableUtils.dropTable(connectionSource, Read.class, true);
        TableUtils.dropTable(connectionSource, DBCategory.class, true);
        TableUtils.dropTable(connectionSource, DBCategoryAccountConnection.class, true);
        TableUtils.dropTable(connectionSource, CategoryPolicy.class, true);
        TableUtils.dropTable(connectionSource, Document.class, true);
        TableUtils.dropTable(connectionSource, ProfileInfo.class, true);
        TableUtils.dropTable(connectionSource, Notification.class, true);
        TableUtils.dropTable(connectionSource, AccountTimestamps.class, true);
        TableUtils.dropTable(connectionSource, Badge.class, true);
    }

    public RuntimeExceptionDao<Badge, Integer> getBadgeDao() {
        if (null == badgeDao) {
            badgeDao = getRuntimeExceptionDao(Badge.class);
        }
        return badgeDao;
    }

    public RuntimeExceptionDao<DBCategoryAccountConnection, Integer> getDBCategoryAccountConnectionDao() {
        if (null == dbCategoryAccountConnectionDao) {
            dbCategoryAccountConnectionDao = getRuntimeExceptionDao(DBCategoryAccountConnection.class);
        }
        return dbCategoryAccountConnectionDao;
    }

    public RuntimeExceptionDao<CategoryPolicy, Integer> getCategoryPolicyDao() {
        if (null == categoryPolicyDao) {
            categoryPolicyDao = getRuntimeExceptionDao(CategoryPolicy.class);
        }
        return categoryPolicyDao;
    }

    public RuntimeExceptionDao<DBCategory, Integer> getDBCategoryDao() {
        if (null == dbCategoryDao) {
            dbCategoryDao = getRuntimeExceptionDao(DBCategory.class);
        }
        return dbCategoryDao;
    }

    public RuntimeExceptionDao<DBFavourite, Integer> getDBFavouriteDao() {
        if (null == dbFavouriteDao) {
            dbFavouriteDao = getRuntimeExceptionDao(DBFavourite.class);
        }
        return dbFavouriteDao;
    }

    public RuntimeExceptionDao<DBItemJSON, Integer> getDBItemJsonDao() {
        if (null == dbItemJsonDao) {
            dbItemJsonDao = getRuntimeExceptionDao(DBItemJSON.class);
        }
        return dbItemJsonDao;
    }

    public RuntimeExceptionDao<DBRead, Integer> getDBReadDao() {
        if (null == dbReadDao) {
            dbReadDao = getRuntimeExceptionDao(DBRead.class);
        }
        return dbReadDao;
    }

    /**
     * SQLException is logged rather than thrown, so opening the database continues even if a table
     * could not be created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            createAllTables(connectionSource);
        } catch (SQLException e) {
            MallcommApplication.logException(e);
        }
    }

    /**
     * Always wipes every table, including favourites and read state, then recreates them.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("onDowngrade");
        // recreate the tables on downgrade
        ConnectionSource connectionSource = getConnectionSource();
        // The database being opened is handed over as a special connection so that TableUtils
        // works on it rather than asking the connection source for a new one.
        DatabaseConnection csConnection = connectionSource.getSpecialConnection(null);
        boolean clearSpecialConnection = false;
        if (csConnection == null) {
            csConnection = new AndroidDatabaseConnection(db, true);
            try {
                connectionSource.saveSpecialConnection(csConnection);
                clearSpecialConnection = true;
            } catch (SQLException e) {
                // If the connection cannot be saved, the downgrade stops with an
                // IllegalStateException instead of touching any tables.
                throw new IllegalStateException("Could not save special connection", e);
            }
        }
        try {
            dropAllTables(connectionSource, true, true);
            createAllTables(connectionSource);
        } catch (SQLException e) {
            MallcommApplication.logException(e);
        } finally {
            // Only clears a special connection that this method saved itself.
            if (clearSpecialConnection) {
                connectionSource.clearSpecialConnection(csConnection);
            }
        }
    }

    /**
     * Below version 6, a full wipe runs. From 6 up to 14, cached tables are rebuilt and favourites
     * and read state are kept; for example, upgrading from 12 also adds the categoryId column,
     * while upgrading from 14 skips that step. Any exception on either path triggers a full
     * recreate, which loses favourites.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        log("onUpgrade");
        try {
            if(oldVersion < 6) {
                recreateAllTables(connectionSource);
            } else if(oldVersion < 15) {
                dropAllTables(connectionSource, false, false);
                createAllTables(connectionSource);
                CacheCleaner.clearCache();

                if(oldVersion < 13) {
                    try {
                        // Runs before migrateFavourites writes any rows. If the ALTER throws, for
                        // example because the column already exists, the DBFavourite table is
                        // rebuilt empty instead.
                        database.execSQL("ALTER TABLE favourite_items ADD categoryId INT NOT NULL DEFAULT(0)");
                    }
                    catch (Exception ex) {
                        TableUtils.dropTable(connectionSource,DBFavourite.class,true);
                        TableUtils.createTableIfNotExists(connectionSource,DBFavourite.class);
                    }
                }

                migrateFavourites(database, connectionSource, oldVersion, newVersion);
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
            // The last resort after logging: everything is dropped and rebuilt.
            recreateAllTables(connectionSource);
        }
    }

    public RuntimeExceptionDao<Document, Integer> getDocumentDao() {
        if (null == documentDao) {
            documentDao = getRuntimeExceptionDao(Document.class);
        }
        return documentDao;
    }

    public RuntimeExceptionDao<Favourite, Integer> getFavouriteDao() {
        if (favouriteDao == null) {
            favouriteDao = getRuntimeExceptionDao(Favourite.class);
        }
        return favouriteDao;
    }


    public RuntimeExceptionDao<Notification, Integer> getNotificationDao() {
        if (null == notificationDao) {
            notificationDao = getRuntimeExceptionDao(Notification.class);
        }
        return notificationDao;
    }
}
