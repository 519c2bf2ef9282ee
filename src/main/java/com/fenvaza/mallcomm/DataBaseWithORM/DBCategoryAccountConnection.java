/*
 * Links a category to a localId and roleId pair in the "category_to_account" table, holding the
 * view permission and display order for that pair. getOrCreate() returns the existing link or
 * inserts one with view permission on, find() only looks up, and save() looks up by the same
 * triple to decide between insert and update. None of these methods catch exceptions: database
 * errors reach the caller after DataBaseHelper.unlock() runs in the finally block.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.model.Category;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "category_to_account")
public class DBCategoryAccountConnection
{
    /**
     * Generated on insert; save() copies it from the stored row so that update() targets that row.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * The categoryId, roleId and localId uniqueCombo fields together are the lookup key used by
     * getOrCreate, find and save.
     */
    @DatabaseField(uniqueCombo = true)
    public int categoryId;

    @DatabaseField(uniqueCombo = true)
    public int roleId;

    @DatabaseField(uniqueCombo = true)
    public int localId;

    /**
     * 1 or 0, taken from Category.permissionToView by the Category constructor.
     */
    @DatabaseField(defaultValue = "0")
    public int permission_to_view;

    /**
     * Taken from Category.position by the Category constructor.
     */
    @DatabaseField(defaultValue = "0")
    public int categoryOrder;

    public DBCategoryAccountConnection()
    {

    }

    /**
     * Returns null without touching the database when any id is zero or negative. For example,
     * (12, 3, 0) returns null.
     */
    public static DBCategoryAccountConnection getOrCreate(int categoryId, int localId, int roleId)
    {
        if (categoryId <= 0 || localId <=0 || roleId <= 0)
            return null;

        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

        DBCategoryAccountConnection connection = null;

        try
        {
            RuntimeExceptionDao<DBCategoryAccountConnection, Integer> connectionDao = helper.getDBCategoryAccountConnectionDao();

            Map<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("categoryId", categoryId);
            fieldValues.put("localId", localId);
            fieldValues.put("roleId", roleId);

            List<DBCategoryAccountConnection> results = connectionDao.queryForFieldValuesArgs(fieldValues);

            if (results != null && results.size() > 0)
            {
                connection = results.get(0);
            }
            else
            {
                // A new link defaults to view permission 1 and order 0.
                connection = new DBCategoryAccountConnection();
                connection.categoryId = categoryId;
                connection.localId = localId;
                connection.roleId = roleId;
                connection.permission_to_view = 1;
                // ORMLite fills in the generated id on the created object, so the returned
                // connection can later be updated.
                connectionDao.create(connection);
            }
        }
        finally
        {
            DataBaseHelper.unlock();
        }

        return connection;
    }

    /**
     * Unlike getOrCreate, does no range check on the ids and never inserts; returns null when no
     * row matches.
     */
    public static DBCategoryAccountConnection find(int categoryId, int localId, int roleId)
    {
        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

        DBCategoryAccountConnection connection = null;

        try
        {
            RuntimeExceptionDao<DBCategoryAccountConnection, Integer> connectionDao = helper.getDBCategoryAccountConnectionDao();

            Map<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("categoryId", categoryId);
            fieldValues.put("localId", localId);
            fieldValues.put("roleId", roleId);

            List<DBCategoryAccountConnection> results = connectionDao.queryForFieldValuesArgs(fieldValues);

            if (results != null && results.size() > 0)
            {
                connection = results.get(0);
            }
        }
        finally
        {
            DataBaseHelper.unlock();
        }

        return connection;
    }

    public void save()
    {
        // find() runs and calls unlock() before this method asks for the helper.
        DBCategoryAccountConnection connection = DBCategoryAccountConnection.find(this.categoryId, this.localId, this.roleId);

        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
        try
        {
            RuntimeExceptionDao<DBCategoryAccountConnection, Integer> connectionDao = helper.getDBCategoryAccountConnectionDao();
            if (connection == null)
            {
                connectionDao.create(this);
            }
            else
            {
                // Reuses the stored row's id so that update() overwrites that row instead of
                // inserting a duplicate key.
                this.id = connection.id;
                connectionDao.update(this);
            }
        }
        finally
        {
            DataBaseHelper.unlock();
        }
    }

    /**
     * Builds an unsaved link from the model; permissionToView becomes 1 or 0.
     */
    public DBCategoryAccountConnection(Category category, int localId, int roleId)
    {
        this.categoryId = category.categoryId;
        this.localId = localId;
        this.roleId = roleId;

        this.permission_to_view = (category.permissionToView ? 1 : 0);
        this.categoryOrder = category.position;
    }
}
