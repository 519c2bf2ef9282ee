package com.fenvaza.mallcomm.DataBaseWithORM;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName="streams_scl")
public class StreamScl implements Parcelable{
	
	public static final Parcelable.Creator<StreamScl> CREATOR = new Parcelable.Creator<StreamScl>() {
        public StreamScl createFromParcel(Parcel in) {
            return new StreamScl(in);
        }
 
        public StreamScl[] newArray(int size) {
            return new StreamScl[size];
        }
    };
    
    
    /**
     * Generated primary key that dao.update in addOrUpdate relies on; it is also carried through a
     * Parcel.
     */
    @DatabaseField(generatedId = true)
    int id;
    
    @DatabaseField(uniqueCombo = true)
    int analyticsid;

    @DatabaseField(uniqueCombo = true)
    int streamid;

    @DatabaseField(uniqueCombo = true)
    int categoryid;

    @DatabaseField(uniqueCombo = true)
    int localid;

    @DatabaseField(uniqueCombo = true)
    int roleid;

    /**
     * The only column outside the unique key, so it is the value addOrUpdate overwrites when the
     * row is a duplicate.
     */
    @DatabaseField
    String category_type;
    
    StreamScl(){}
    
    
    // special log for debugging of database
    public static void log (String mes){
    	Logger.debug("DATABASE_STREAM_SCL", mes);
    }
    
    public static long countByStreamId (int streamId){
    	DataBaseHelper helper = DataBaseHelper.getDefaultHelper();

    	long result = 0;
    	try {
			RuntimeExceptionDao<StreamScl,Integer> dao = helper.getStreamSclDao();
			// Counts every row with this stream id across all categories, local ids and roles;
			// returns 0 when the query fails.
			result = dao.queryBuilder().where().eq("streamid", streamId).countOf();
		} 
    	catch (Exception e) {
			MallcommApplication.logException(e);
		}
    	finally {
			DataBaseHelper.unlock();
		}
    	return result;
    }
    

	public static StreamScl addOrUpdate (StreamScl scl) {
		log("order to add: " 
				+ scl.categoryid + "," + scl.localid + "," + scl.streamid);
		
		DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
		
		// Any insert failure is treated as a duplicate of the unique key and sends control to the
		// update path below, whatever actually caused the failure.
		boolean exception = false;
		try { 
			int result = helper.getStreamSclDao().create(scl);
			log("create code: " + result);
		} catch (Exception e){
			log("Trying to create row with not unique values!!!");
			exception = true;
		}
		// Unlocked before findByUniqueKey runs, because that lookup handles its own unlock.
		DataBaseHelper.unlock();
		
		if (exception){
			RuntimeExceptionDao<StreamScl,Integer> dao = helper.getStreamSclDao();
			StreamScl found = findByUniqueKey(scl.getAnalyticsid(), scl.getCategoryid(), scl.getLocalid(), scl.roleid, scl.streamid);
			// If no matching row is found, the passed object is returned as it was given.
			if (found != null) {
				// Only the category type is copied onto the stored row, and the stored row, with
				// its database id, is what gets returned.
				found.setCategoryType(scl.getCategoryType());
				DataBaseHelper.lock();
				try {
					int result = dao.update(found);
					log("update code: " + result);
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					DataBaseHelper.unlock();
				}
				return found;
			}
		}
		return scl;
	}
    
    public static void deleteStream (int streamId, int categoryId, int localId, int roleId) {
    	DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
		try {
			RuntimeExceptionDao<StreamScl, Integer> dao = helper.getStreamSclDao();
			
			DeleteBuilder<StreamScl, Integer> builder = dao.deleteBuilder();
			// analyticsid is not in the filter, so every row for this stream, category, local id
			// and role is removed, whatever its analytics id; result is the number of rows
			// deleted.
			builder.where().eq("streamid", streamId)
					.and().eq("categoryid", categoryId)
					.and().eq("localid", localId)
					.and().eq("roleid", roleId);
			int result = builder.delete();
			log("deleted (id,categoryid,localid): " + result + "(" + streamId + "," + categoryId + "," + localId + ")");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			DataBaseHelper.unlock();
		}
    }
    
    public static List<StreamScl> listByCategoryLocalRole (int categoryId, int localId, int roleId){
		
		log("get all stream scls; categoryID: " + categoryId + " localID: " + localId + " roleID: " + roleId);
		
		List<StreamScl> result = new ArrayList<StreamScl>();
		DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
		try {
			RuntimeExceptionDao<StreamScl, Integer> dao = helper.getStreamSclDao();
			QueryBuilder<StreamScl, Integer> qb = dao.queryBuilder();
			qb.where().eq("categoryid", categoryId)
				.and().eq("localid", localId)
				.and().eq("roleid", roleId);
			// Grouping by streamid leaves one row per stream even when several analytics ids exist
			// for it; the list is empty, never null, when nothing matches or the query fails.
			qb.groupBy("streamid");
			List<StreamScl> sclList = qb.query();
			if (sclList != null){
				result = new ArrayList<StreamScl>(sclList);
			}
		} catch (Exception e){
			MallcommApplication.logException(e);
		} 
		finally {
			DataBaseHelper.unlock();
		}
		return result;
	}

    
    public static StreamScl findByCategoryStream (int categoryId, int localId, int roleId, int streamId){
    	DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
		
		try {
			RuntimeExceptionDao<StreamScl, Integer> dao = helper.getStreamSclDao();
			
			Map<String,Object> filter = new HashMap<String,Object>();
			filter.put("categoryid", categoryId);
			filter.put("streamid", streamId);
			filter.put("localid", localId);
			filter.put("roleid", roleId);
			
			// Because analyticsid is not in the filter, several rows can match; only the first is
			// returned, or null when none match. DAO exceptions are not caught here.
			List<StreamScl> scls = dao.queryForFieldValuesArgs(filter);
			
			return (scls != null && scls.size() > 0) ? scls.get(0) : null;
			
		} finally {
			DataBaseHelper.unlock();
		}
    }
    
    public static StreamScl findByUniqueKey (int analyticsId, int categoryId, int localId, int roleId, int streamId){

    	DataBaseHelper helper = DataBaseHelper.getDefaultHelper();
		
		try {
			RuntimeExceptionDao<StreamScl, Integer> dao = helper.getStreamSclDao();
			
			Map<String,Object> filter = new HashMap<String,Object>();
			filter.put("analyticsid", analyticsId);
			filter.put("categoryid", categoryId);
			filter.put("localid", localId);
			filter.put("roleid", roleId);
			filter.put("streamid", streamId);
			
			List<StreamScl> scls = dao.queryForFieldValuesArgs(filter);
			return (scls != null && scls.size() > 0) ? scls.get(0) : null;
			
		} finally {
			DataBaseHelper.unlock();
		}
    }
    
	public int getAnalyticsid() {
		return analyticsid;
	}

	public String getCategoryType() {
		return category_type;
	}
	
	public int getCategoryid() {
		return categoryid;
	}
	
	public int getLocalid() {
		return localid;
	}

	public int getStreamid() {
		return streamid;
	}


	

	public void setCategoryType(String category_type) {
		this.category_type = category_type;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes id, the five key ids and the type in a fixed order, and the Parcel constructor reads
	 * them back in exactly that order, so any new field must be appended in both places.
	 */
	@Override
    public void writeToParcel(Parcel out, int flag) {
		out.writeInt(this.id);
		out.writeInt(this.analyticsid);
		out.writeInt(this.streamid);
		out.writeInt(this.categoryid);
		out.writeInt(this.localid);
		out.writeInt(this.roleid);
		out.writeString(this.category_type);
	}
	
	
	public StreamScl(int analyticsid, int streamid, int categoryid, int localid, int roleid, String category_type) {
		super();
		this.analyticsid = analyticsid;
		this.streamid = streamid;
		this.categoryid = categoryid;
		this.localid = localid;
		this.roleid = roleid;
		this.category_type = category_type;
	}
	
	/**
	 * Takes the category id and type from the stream item itself.
	 */
	public StreamScl(StreamItem stream, int localid, int roleId) {
		this(stream.analyticsId, stream.id, stream.categoryId, localid, roleId, stream.categoryType);
	}


	/**
	 * Takes the category id and type from the given category instead of the stream item, so one
	 * stream can be linked under another category.
	 */
	public StreamScl(StreamItem stream, Category category, int localid, int roleid) {
		this(stream.analyticsId, stream.id, category.categoryId, localid, roleid, category.getType());
	}
	
	
	protected StreamScl(Parcel in) {
		id = in.readInt();
		analyticsid = in.readInt();
		streamid = in.readInt();
		categoryid = in.readInt();
		localid = in.readInt();
		roleid = in.readInt();
		category_type = in.readString();
		
	}
}
