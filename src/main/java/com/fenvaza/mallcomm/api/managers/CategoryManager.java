/*
 * Keeps one in-memory category tree for the current layout. fetch loads the tree from the
 * dashboard remote and stores every node and its layout link in the background so the tree can be
 * rebuilt offline. When the remote fails for a reason other than authorisation and no root exists
 * yet, restoreCategories rebuilds the tree from the database instead. The lookup methods read the
 * shared root under the instance lock. They return null or an empty list until fetch or
 * ensureLoaded has set a root.
 */
package com.fenvaza.mallcomm.api.managers;

import android.util.SparseArray;

import com.j256.ormlite.stmt.QueryBuilder;
import com.fenvaza.mallcomm.Badging.BadgeCache;
import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.DataBaseWithORM.DBCategory;
import com.fenvaza.mallcomm.DataBaseWithORM.DBCategoryAccountConnection;
import com.fenvaza.mallcomm.DataBaseWithORM.DataBaseHelper;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.async.ValueHandler;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.model.Category;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class CategoryManager extends CachedManager {
	
	/**
	 * Shared tree root, read and written only through synchronized methods; null means nothing is
	 * loaded or the tree was cleared.
	 */
	private Category root;
	
	final synchronized void setRoot(Category root) {
		log("SET ROOT " + (root != null ?
				(root.getChildren() != null ? "[ " + root.getChildren().size() + " CHILDREN ]" : "" + "[NULL CHILDREN]") :
				"[ Null Root ]"));
		this.root = root;
	}
	
	/**
	 * ensureLoaded uses this so a restored tree never replaces a root that fetch set while the
	 * restore was running; a null argument leaves a null root unchanged.
	 */
	private synchronized void setRootIfAbsent(Category restoredRoot) {
		if(root == null) {
			root = restoredRoot;
		}
	}
	
	/**
	 * Each node is saved in its own background request: the node row and its layout link are
	 * written, then one request per child is queued, so a tree of n nodes produces n requests with
	 * no order between siblings. An exception is logged and stops only that node's subtree.
	 */
	private synchronized void storeCategories(ItemLayout layout, Category category) {
		new AsyncRequest<>(() -> {
			try {
				DBCategory saved = new DBCategory(category);
				saved.save();
				
				// The connection is keyed by the layout's localId and roleId, the same pair
				// restoreCategories filters on.
				DBCategoryAccountConnection connection = new DBCategoryAccountConnection(category, layout.localId, layout.roleId);
				connection.save();
				
				List<Category> children = category.getChildren();
				if (children != null) {
					for (Category child : children) {
						storeCategories(layout, child);
					}
				}
				return ResultStatus.Success.toResult();
			} catch (Exception e) {
				MallcommApplication.logException(e);
			}
			return ResultStatus.Unknown.toResult();
		}).executeAsync();
	}
	
	private static void log(String message) {
		if(loggingEnabled) {
			Logger.log("CategoryManager", message);
		}
	}
	/**
	 * Off by default, so log discards every message, though callers still build the strings.
	 */
	private static boolean loggingEnabled = false;
	
	private CategoryManager() { }
	/**
	 * Holder idiom: the instance is created on the first call, and JVM class initialisation
	 * ensures that happens once across threads.
	 */
	public static CategoryManager getInstance() {
		return CategoryManagerHolder.INSTANCE;
	}
	private static class CategoryManagerHolder {
		private static final CategoryManager INSTANCE = new CategoryManager();
	}

	private synchronized Category getRoot() {
		return root;
	}
	
	@Override
	public synchronized AsyncRequest fetch(ResultCallback callback) {
		AsyncRequest request = Api.DashboardRemote.fetchDefault();
		// An unauthorised failure, or any failure while a root is already set, leaves the root
		// unchanged and falls through to the badge reload and callback.
		request.executeInBackgroundWithCallback(apiResult -> {
			if(apiResult.isSuccess()) {
				JSONArray json = apiResult.getJsonArray();
				// A successful response without an array keeps the current root but still reloads
				// badges and reports the result.
				if(json != null) {
					Category root = Category.fromArray(json);
					ItemLayout layout = AppState.getInstance().getCurrentLayout();
					log("Store Categories - " + layout.toString());
					storeCategories(layout, root);
					setRoot(root);
				}
			} else if(!apiResult.isUnauthorised() && getRoot() == null) {
				// This path returns early, so the badge reload and callback below are not run from
				// here; the original apiResult and callback are handed to BottomBarCallback
				// instead.
				restoreCategories(AppState.getInstance().getCurrentLayout(), new BottomBarCallback(this, callback, apiResult));
				return;
			}

			BadgeCountManager.loadBadgesAsync(MallcommApplication.getAppContext(), () -> {
				BadgeCountManager.getInstance().clearCache();
				BadgeCountManager.getInstance().getTotalFor(BadgeCache.sourceFor(false));
				BadgeCountManager.getInstance().getTotalFor(BadgeCache.sourceFor(true));
			});

			if(callback != null) {
				callback.onResult(apiResult);
			}
		});
		return request;
	}
	
	public synchronized void ensureLoaded() {
		// Does nothing once a root exists; a null restore result, from a failure or a missing root
		// row, leaves the root null.
		if(getRoot() == null) {
			ItemLayout layout = AppState.getInstance().getCurrentLayout();
			log("Ensure Loaded - " + layout.toString());
			// No callback: the waited-for result sets the root here.
			setRootIfAbsent(restoreCategories(layout, null).getResult().getData());
		}
	}
	
	/**
	 * Merges a category row with its layout link and returns null unless both are present and the
	 * link's categoryId matches the row id. An integer flag is true only when it equals 1.
	 * Position comes from the link, so the same category can have a different order in each
	 * layout.
	 */
	private static Category buildCategory(DBCategory category, DBCategoryAccountConnection connection) {
		if(category != null && connection != null && category.id == connection.categoryId) {
			Category instance = new Category();
			instance.categoryId = category.id;
			instance.parentCategoryId = category.parent_categoryid;
			instance.policyId = category.policy_id;
			instance.name = category.name;
			instance.setType(category.type);
			instance.icon = category.icon;
			instance.colour = category.colour;
			instance.orderBy = category.orderby;
			instance.url = category.url;
			instance.dataJson = category.data_json;
			instance.alertTitle = category.alert_title;
			instance.alertMessage = category.alert_message;
			instance.approvedUsersOnly = category.approved_users_only == 1;
			instance.approved2UsersOnly = category.approved2_users_only == 1;
			instance.hidden = category.hidden == 1;
			instance.showItemAge = category.show_item_age == 1;
			instance.position = connection.categoryOrder;
			instance.permissionToView = connection.permission_to_view == 1;
			instance.updateConfig(category.getConfig());
			return instance;
		}
		return null;
	}
	
	/**
	 * Runs in the background; the optional handler receives the rebuilt root or null.
	 * DataBaseHelper.unlock sits in finally, so it runs on success and failure alike.
	 */
	private synchronized AsyncRequest<Category> restoreCategories(ItemLayout layout, ValueHandler<Category> callback) {
		AsyncRequest<Category> request = new AsyncRequest<>(() -> {
			DataBaseHelper db = DataBaseHelper.getDefaultHelper();
			try {
				log("Restore Categories - " + layout.toString());

				QueryBuilder<DBCategoryAccountConnection, Integer> connections = db.getDBCategoryAccountConnectionDao().queryBuilder();
				connections.where()
					.eq("localId", layout.localId)
					.and()
					.eq("roleId", layout.roleId);
				connections.orderBy("categoryOrder", true);
				connections.selectColumns("categoryId");

				QueryBuilder<DBCategory, Integer> categoryQuery = db.getDBCategoryDao().queryBuilder();
				// The connection query acts as an IN subquery over its single categoryId column,
				// so only categories linked to this layout are loaded.
				categoryQuery.where().in("id", connections);
				log(categoryQuery.prepareStatementString());

				log("Fetch DBCategory objects");
				List<DBCategory> stored = categoryQuery.query();
				log("Fetched " + stored.size() + " categories");

				log("Create Category instances");
				SparseArray<Category> categories = new SparseArray<>();
				for (DBCategory dbCategory : stored) {
					// The link is looked up again for its per-layout order and permission; a row
					// without a link is skipped and is missing from the tree.
					DBCategoryAccountConnection dbConnection = DBCategoryAccountConnection.find(dbCategory.id, layout.localId, layout.roleId);
					if (dbConnection == null) {
						log("Category connection not found " + dbCategory.id);
						continue;
					}

					Category instance = buildCategory(dbCategory, dbConnection);
					if (instance != null) {
						categories.append(instance.categoryId, instance);
					} else {
						log("Category recombine failed " + dbCategory.id);
					}
				}

				log("Link children");
				// Children are linked in a second pass, after every node exists, because a child
				// row may come before its parent in the query result. Child ids with no built node
				// are left out.
				for(final DBCategory oldCategory :stored) {
					Category parent = categories.get(oldCategory.id);
					if(parent != null) {
						List<Integer> childIds = oldCategory.getChildren();
						if(childIds.size() > 0) {
							parent.reserveChildren(childIds.size());
							for(int id : childIds) {
								Category child = categories.get(id);
								if(child != null) {
									parent.addChild(child);
								}
							}
						}
					}
				}

				ApiResult<Category> result = ResultStatus.Success.toResult();
				// The root is the category with id 0; if no such row was restored, the result is
				// still Success but its data is null.
				result.setData(categories.get(0));
				return result;
			} catch (Exception e) {
				MallcommApplication.logException(e);
			} finally {
				DataBaseHelper.unlock();
			}
			return ResultStatus.Unknown.toResult();
		});
		request.executeAsyncWithCallback(apiResult -> {
			Category result = apiResult.getData();
			if(callback != null) {
				callback.handle(result);
			}
		});
		return request;
	}
	
	public Category getCategory(Category.CategoryFilter searchLambda) {
		Category root = getRoot();
		return root != null ? root.findFirst(searchLambda) : null;
	}
	
	public synchronized List<Category> getActiveCategories() {
		Category root = getRoot();
		return root != null ? root.getVisibleChildren(true) : Collections.<Category>emptyList();
	}
	
	public synchronized Category findCategory(int id) {
		Category root = getRoot();
		// Id 0 is the root's own id and returns null without a search.
		return root != null && id != 0 ? root.findById(id) : null;
	}

	public synchronized List<Category> getAllCategories() {
		Category root = getRoot();
		return root != null ? root.getVisibleChildren(false) : Collections.<Category>emptyList();
	}

	public synchronized void clearRoot() {
		setRoot(null);
	}
	
	public synchronized AsyncRequest<Category> fetchCategory(int id) {
		AsyncRequest<Category> request = Api.DashboardRemote.fetchById(id);
		request.executeAsyncWithCallback(apiResult -> {
			Category category = apiResult.getData();
		});
		return request;
	}
	
	public synchronized AsyncRequest<Category> refreshCategory(Category category) {
		return fetchCategory(category.getId());
	}
	
	public synchronized List<Category> searchCategories(String string) {
		Category root = getRoot();
		return root != null ? root.findByName(string) : Collections.<Category>emptyList();
	}

}
