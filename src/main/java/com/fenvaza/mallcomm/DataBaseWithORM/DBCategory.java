/*
 * Caches a server Category in the "categories" table, with the category's own id as primary key.
 * The Category constructor flattens booleans to 1 or 0 and the config to a JSON string. Child ids
 * live in the transient childIds list: save() joins them into the comma-separated storedChildren
 * column, and getChildren() parses that column back on first use. getConfig() lazily parses
 * config_json into the unpersisted config field. save() uses createOrUpdate, so saving a category
 * with an existing id replaces that row.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.Dao.CreateOrUpdateStatus;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@DatabaseTable(tableName = "categories")
public class DBCategory {

    private static boolean debugEnabled;

    /**
     * Writes to Logger under the DATABASE_CATEGORIES tag only while debugEnabled is true.
     */
    private static void log(String text)
    {
        if (debugEnabled)
        {
            Logger.log("DATABASE_CATEGORIES", text);
        }
    }

    /**
     * The id is supplied by the caller rather than generated, so createOrUpdate in save() matches
     * rows on it.
     */
    @DatabaseField(id = true)
    public int id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String type;
    @DatabaseField
    public String icon;
    @DatabaseField
    public int colour;
    @DatabaseField
    public String orderby;

    @DatabaseField
    public String url;
    @DatabaseField
    public String data_json;

    /**
     * The persisted form of the config; the public config field below is not a column and only
     * caches the parsed result of getConfig().
     */
    @DatabaseField
    private String config_json;
    public JSONObject config;

    @DatabaseField
    public String alert_title;
    @DatabaseField
    public String alert_message;

    /**
     * These int columns hold 1 or 0 for booleans, or plain ids, and default to 0 in the table.
     */
    @DatabaseField(defaultValue = "0")
    public int parent_categoryid;
    @DatabaseField(defaultValue = "0")
    public int policy_id;

    @DatabaseField(defaultValue = "0")
    public int approved_users_only;
    @DatabaseField(defaultValue = "0")
    public int approved2_users_only;

    @DatabaseField(defaultValue = "0")
    public int hidden;

    @DatabaseField(defaultValue = "0")
    public int show_item_age;

    /**
     * Not a column: only storedChildren is persisted, and childIds is rebuilt from it by
     * loadChildren().
     */
    public List<Integer> childIds;
    @DatabaseField
    public String storedChildren;

    public DBCategory()
    {
    }

    /**
     * Joins childIds with commas, for example [4, 7, 12] becomes "4,7,12". A null or empty list
     * stores an empty string.
     */
    private void storeChildren()
    {
        if (childIds != null)
        {
            storedChildren = "";
            int count = childIds.size();
            if (count > 0)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(childIds.get(0));
                for (int x = 1; x < count; x++)
                {
                    sb.append(",");
                    sb.append(childIds.get(x));
                }
                storedChildren = sb.toString();
            }
            else
            {
                storedChildren = "";
            }
        }
        else
        {
            storedChildren = "";
        }

        log(storedChildren);
    }

    /**
     * Parses only when childIds is still null, so a list already set in memory wins over the
     * stored text. An empty column leaves childIds null. A piece that is not an integer makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    private void loadChildren()
    {
        if (childIds == null)
        {
            if (storedChildren != null && storedChildren.length() > 0)
            {
                String[] strArray = storedChildren.split(",");
                childIds = new ArrayList<Integer>();
                for (String str : strArray)
                {
                    int value = Integer.parseInt(str);
                    childIds.add(value);
                }
            }
        }
    }

    /**
     * storeChildren() must run before createOrUpdate, or the column would keep the previous child
     * list. Database exceptions are not caught here and reach the caller after unlock().
     */
    public void save()
    {
        log("" + id);
        log("" + name);
        log("" + parent_categoryid);


        storeChildren();

        DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

        try
        {
            RuntimeExceptionDao<DBCategory, Integer> categoryDao = helper.getDBCategoryDao();
            CreateOrUpdateStatus status = categoryDao.createOrUpdate(this);
            log(status.toString());
        }
        finally
        {
            DataBaseHelper.unlock();
        }
    }

    /**
     * Returns a copy so that callers can't change childIds, and Collections.emptyList(), which is
     * immutable, when there are no children.
     */
    public List<Integer> getChildren() {
        loadChildren();

        if (childIds != null && childIds.size() > 0) {
            return new ArrayList<>(childIds);
        }
        return Collections.emptyList();
    }

    /**
     * Parses config_json once and caches the result. On a parse failure it logs the exception and
     * clears both fields, so later calls return null without parsing again.
     */
    public JSONObject getConfig() {
        if (config == null) {
            if (config_json != null && !config_json.isEmpty()) {
                try {
                    config = JsonApiClient.parseObject(config_json);
                } catch (Exception e) {
                    MallcommApplication.logException(e);
                    config = null;
                    config_json = null;
                }
            }
        }
        return config;
    }

    @Override
    public String toString() {
        return id + ": " + name;
    }

    /**
     * Builds an unsaved row from the model; call save() to persist it.
     */
    public DBCategory(Category category)
    {
        id = category.categoryId;
        parent_categoryid = category.parentCategoryId;
        policy_id = category.policyId;

        name = category.name;
        type = category.getType();
        icon = category.icon;
        colour = category.colour;
        orderby = category.orderBy;

        url = category.url;
        data_json = category.dataJson;

        alert_title = category.alertTitle;
        alert_message = category.alertMessage;

        approved_users_only = (category.approvedUsersOnly ? 1 : 0);
        approved2_users_only = (category.approved2UsersOnly ? 1 : 0);

        hidden = (category.hidden ? 1 : 0);

        show_item_age = (category.showItemAge ? 1 : 0);

        childIds = category.getChildIds();

        config_json = category.getConfig().toJsonString();
    }
}
