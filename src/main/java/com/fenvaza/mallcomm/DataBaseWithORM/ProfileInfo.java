package com.fenvaza.mallcomm.DataBaseWithORM;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.fenvaza.mallcomm.Helpers.Logger;

import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = "profile_info")
public class ProfileInfo {

	/**
	 * Primary key that dao.update matches on; ORMLite fills it in when the row is created.
	 */
	@DatabaseField(generatedId = true)
	public int id;
	
	@DatabaseField(uniqueCombo = true)
	public int profileid;
	
	@DatabaseField(uniqueCombo = true)
	public int centreid;
	
	@DatabaseField
	public boolean confirmedTermsAndConditions;
	
	
	public ProfileInfo() {	/*required by ORMLite*/ }

	
	public static void createOrUpdate(Context context, ProfileInfo profileInfo) {
		
		// A null argument is only logged as an error, and nothing is written.
		if (profileInfo != null) {
			Logger.debug("ProfileInfo", "create profileInfo for profileid: " 
				+ profileInfo.profileid + " and centreId: " + profileInfo.centreid);
			
			Logger.debug("ProfileInfo", "put flag for terms and conditions: " 
				+ profileInfo.confirmedTermsAndConditions);

			ProfileInfo found = getProfileInfo(context, profileInfo.profileid, profileInfo.centreid);
		
			DataBaseHelper helper = DataBaseHelper.getHelper(context);
			
			try {
				RuntimeExceptionDao<ProfileInfo,Integer> dao = helper.getProfileInfoDao();
				if (found == null){
					dao.create(profileInfo);
				} else {
					// Without this copy the incoming object keeps its default id, and the update
					// would not address the existing row.
					profileInfo.id = found.id;
					Logger.debug("ProfileInfo", "update: " + dao.update(profileInfo));
				}
			} finally{
				DataBaseHelper.unlock();
			}
		} else {
			Logger.error("ProfileInfo", "Try to create row for ProfileInfo, which is null!!!");
		}
	}
	
	public static ProfileInfo getProfileInfo(Context context, int profileId, int centreId) {
		
		Logger.debug("ProfileInfo", "search for ProfileInfo for profileid: " + profileId + " and centreid: " + centreId);
		DataBaseHelper helper = DataBaseHelper.getHelper(context);
		ProfileInfo result = null;
		
		try {
			RuntimeExceptionDao<ProfileInfo,Integer> dao = helper.getProfileInfoDao();
			
			HashMap< String, Object> filter = new HashMap<String, Object>();
			
			filter.put("profileid", profileId);
			filter.put("centreid", centreId);
			
			List<ProfileInfo> profileInfo = dao.queryForFieldValuesArgs(filter);
			Logger.debug("ProfileInfo", "found that nr of rows: " + (profileInfo != null ? profileInfo.size() : "null"));
			// Returns the first match or null; because the pair is unique, at most one row can
			// match.
			if (profileInfo != null && profileInfo.size() > 0){
				result = profileInfo.get(0);
			}
		} finally {
			DataBaseHelper.unlock();
		}
		
		Logger.debug("ProfileInfo", "getProfileInfo returns: " + (result != null));
		return result;
	}



	public ProfileInfo(int profileid, int centreid, boolean confirmedTermsAndConditions) {
		super();
		this.profileid = profileid;
		this.centreid = centreid;
		this.confirmedTermsAndConditions = confirmedTermsAndConditions;
	}
	
}
