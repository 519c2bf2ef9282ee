/*
 * An ORMLite row in "notifications" whose profile, stream and local id together form a unique
 * combination, alongside a timestampFrom value. deleteByKey removes the row matching all three ids
 * while holding the shared database lock, then releases it.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

@DatabaseTable(tableName = "notifications")
public class Notification {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * uniqueCombo on all three fields rejects a second row with the same profile, stream and local
     * id.
     */
    @DatabaseField(uniqueCombo = true)
    private int profileId;

    @DatabaseField(uniqueCombo = true)
    private int streamId;

    @DatabaseField(uniqueCombo = true)
    private int localId;

    @DatabaseField
    private long timestampFrom;

    /**
     * Note the argument order: profile, local, stream. Exceptions are only printed, so callers
     * cannot tell whether the delete failed. The lock is taken inside getDefaultHelper and
     * released in the finally block.
     */
    public static void deleteByKey(int profileId, int localId, int streamId) {
        try {
            DataBaseHelper databaseHelper = DataBaseHelper.getDefaultHelper();

            DeleteBuilder<Notification,Integer> db= databaseHelper.getNotificationDao().deleteBuilder();
            Where<Notification, Integer> where = db.where();

            where.eq("profileId",profileId)
                    .and()
                    .eq("localId",localId)
                    .and()
                    .eq("streamId",streamId);
            db.delete();

        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            DataBaseHelper.unlock();
        }
    }
}
