/*
 * An ORMLite row in "documents" that records a cached file for a category and stream pair. It
 * holds the file name, URL, local cache path, and created, modified and accessed times in epoch
 * milliseconds. The static finders, save and delete each obtain the default helper, which takes
 * the shared database lock, and release it in finally. Errors are logged rather than thrown.
 * findStale picks documents whose accessed time is over 31 days old, so calling touchAccessedDate
 * and then save keeps a document out of that set.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = "documents")
public class Document {

    // For table "documents"

    @DatabaseField(generatedId = true)
    int id;

    /**
     * Epoch milliseconds; this is the value findStale compares against its cutoff.
     */
    @DatabaseField
    private long accessedDate;

    @DatabaseField
    private long modifiedDate;

    @DatabaseField
    private long createdDate;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String url;

    @DatabaseField
    private int streamId;

    @DatabaseField
    private int categoryId;

    @DatabaseField
    private String cachePath;

    public Document() {
    }

    /**
     * Note the argument order: category first, then stream. Nothing shown makes the pair unique,
     * so the first match is returned. Null is returned when nothing matches or an error is logged.
     * The lock is acquired by getDefaultHelper before the try block and released in the finally
     * block.
     */
    public static Document findByStreamAndCategory(int categoryId, int streamId) {
        Document document = null;
        DataBaseHelper databaseHelper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<Document, Integer> dao = databaseHelper.getDocumentDao();
            Map<String, Object> fieldValues = new HashMap<>();
            fieldValues.put("streamId", streamId);
            fieldValues.put("categoryId", categoryId);
            List<Document> results = dao.queryForFieldValuesArgs(fieldValues);
            if (null != results && results.size() > 0) {
                document = results.get(0);
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }

        return document;
    }

    /**
     * Returns null after an error, but an empty list when nothing is stale. The cutoff is now
     * minus 31 × 86,400,000 = 2,678,400,000 ms. Because the comparison is strictly less-than, a
     * document accessed exactly at the cutoff is not returned.
     */
    public static List<Document> findStale() {
        List<Document> results = null;
        DataBaseHelper databaseHelper = DataBaseHelper.getDefaultHelper();
        try {
            QueryBuilder<Document, Integer> query = databaseHelper.getDocumentDao().queryBuilder();
            long cutoffInterval = TimeUnit.DAYS.toMillis(31); // one month ;)
            long cutoffTime = System.currentTimeMillis() - cutoffInterval;
            query.where().lt("accessedDate", cutoffTime);
            results = query.query();
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }
        return results;
    }

    /**
     * A new Document whose generated id is still 0 is inserted and receives its id; otherwise the
     * row with this id is updated.
     */
    public void save() {
        DataBaseHelper databaseHelper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<Document, Integer> dao = databaseHelper.getDocumentDao();
            dao.createOrUpdate(this);
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }
    }

    /**
     * Deletes the row matching this object's id.
     */
    public void delete() {
        DataBaseHelper databaseHelper = DataBaseHelper.getDefaultHelper();
        try {
            RuntimeExceptionDao<Document, Integer> dao = databaseHelper.getDocumentDao();
            dao.delete(this);
        } catch (Exception e) {
            MallcommApplication.logException(e);
        } finally {
            DataBaseHelper.unlock();
        }
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Gives "0" until the document has been saved and assigned an id.
     */
    public String getIdAsString() {
        return String.valueOf(id);
    }

    public boolean differsFrom(String fileName, String url) {
        // Returns true if this document references a different file than specified
        if (null == this.fileName || !this.fileName.equals(fileName)) return true;
        // A stored null always counts as different, even when the argument is also null; for
        // example, fileName null with argument null returns true.
        if (null == this.url || !this.url.equals(url)) return true;
        return false;
    }

    public void touchAccessedDate() {
        this.accessedDate = System.currentTimeMillis();
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public void touchModifiedDate() {
        this.modifiedDate = System.currentTimeMillis();
    }

    public void setFileAndUrl(String fileName, String url) {
        this.fileName = fileName;
        this.url = url;
    }

    /**
     * All three timestamps start at the same instant; cachePath stays null until setCachePath is
     * called.
     */
    public Document(String fileName, String url, int categoryId, int streamId) {
        long now = System.currentTimeMillis();
        accessedDate = now;
        modifiedDate = now;
        createdDate = now;
        this.fileName = fileName;
        this.url = url;
        this.streamId = streamId;
        this.categoryId = categoryId;
    }
}
