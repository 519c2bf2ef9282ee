/*
 * Maps rows of the old favourites table; each row pairs a profile id and a stream id with a
 * favourite value.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/** The favourite streams of the old schema, which DataBaseHelper moves into DBFavourite. */
@DatabaseTable(tableName = "favourites")
public class Favourite {
    @DatabaseField(generatedId = true)
    int id;

    @DatabaseField
    public int profileid;

    @DatabaseField
    public int streamid;

    @DatabaseField
    public int favourite;

    /**
     * Reads the whole table in one query; the runtime DAO turns ORMLite's SQLException into an
     * unchecked exception.
     */
    public static List<Favourite> queryAll(RuntimeExceptionDao<Favourite, Integer> dao) {
        return dao.queryForAll();
    }
}
