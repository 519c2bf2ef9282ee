/*
 * Stores one text content for each pair of category id and policy id, and the pair is declared
 * unique. save looks the pair up through find, then either inserts the object or rewrites only the
 * content column of the matching row. Both methods release the database lock through
 * DataBaseHelper.unlock in a finally block. Both log and swallow failures instead of throwing
 * them.
 */
package com.fenvaza.mallcomm.DataBaseWithORM;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.HashMap;
import java.util.List;

public class CategoryPolicy {

	@DatabaseField(uniqueCombo = true)
	public int categoryId;
	
	@DatabaseField(uniqueCombo = true)
	public int policyId;
	
	@DatabaseField
	public String content;

	
	public CategoryPolicy() { /* required by ORMLite */ }
	

	public static void save(CategoryPolicy policy){
		
		// find runs and calls unlock on its own before this method fetches the DAO.
		CategoryPolicy found = find(policy.categoryId, policy.policyId);
		
		try {
			RuntimeExceptionDao<CategoryPolicy,Integer> dao;
			
			dao = DataBaseHelper.getDefaultHelper().getCategoryPolicyDao();
			
			if (found == null){
				dao.create(policy);
			} else {
				found.content = policy.content;
				// The table has no id column for dao.update, so the row is updated by its pair.
				UpdateBuilder<CategoryPolicy,Integer> update = dao.updateBuilder();
				update.updateColumnValue("content", new SelectArg(found.content));
				update.where().eq("categoryId", new SelectArg(found.categoryId)).and().eq("policyId", new SelectArg(found.policyId));
				update.update();
			}
		} catch (Exception e){
			MallcommApplication.logException(e);
		} finally {
			DataBaseHelper.unlock();
		}
		
	}
	
	public static CategoryPolicy find(int categoryId, int policyId){
		
		CategoryPolicy result = null;
		
		try {
			RuntimeExceptionDao<CategoryPolicy,Integer> 
				dao = DataBaseHelper.getDefaultHelper().getCategoryPolicyDao();
			
			HashMap<String,Object> filter = new HashMap<String,Object>();
			filter.put("categoryId", categoryId);
			filter.put("policyId", policyId);
			
			List<CategoryPolicy> list = dao.queryForFieldValuesArgs(filter);
			// Returns null when no row matches or the query fails; the unique pair allows at most
			// one row.
			if (list.size() > 0) result = list.get(0);
		} catch (Exception e){
			MallcommApplication.logException(e);
		} finally {
			DataBaseHelper.unlock();
		}
		return result;
	}
}
