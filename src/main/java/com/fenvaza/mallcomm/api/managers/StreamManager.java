/*
 * Loads the stream items of a category, either from the category's configured feed source or from
 * the stream remote. Each item's JSON and its category links (StreamScl rows keyed by category,
 * localId and roleId) are mirrored into the database. When the remote fails for a reason other
 * than authorisation, the list is rebuilt from those rows. List results are then filtered to
 * active items, sorted and limited by the category config. Single items follow a FetchPolicy that
 * decides whether the local copy, the remote or both are tried.
 */
package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.DataBaseWithORM.DBItemJSON;
import com.fenvaza.mallcomm.DataBaseWithORM.DBStream;
import com.fenvaza.mallcomm.DataBaseWithORM.Notification;
import com.fenvaza.mallcomm.DataBaseWithORM.StreamScl;
import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.FeedSource;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.responses.Changes;
import com.fenvaza.mallcomm.responses.ItemListResponse;
import com.fenvaza.mallcomm.util.IdCounter;
import com.fenvaza.mallcomm.util.IdProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamManager {
	
	private static class StreamManagerHolder {
		private static final StreamManager INSTANCE = new StreamManager();
	}

	public static StreamManager getInstance() {
		return StreamManagerHolder.INSTANCE;
	}
	
	public synchronized void reset() {
		
	}

	private Changes loadLocalStreams(ItemLayout layout, Category category) {
		// Items are found through this category's links for the layout, then their JSON is read by
		// profileId; items that fail to parse or validate are skipped.
		List<StreamScl> references = StreamScl.listByCategoryLocalRole(category.getId(), layout.localId, layout.roleId);
		List<StreamItem> items = new ArrayList<>();
		for(final  StreamScl connection : references) {
			DBItemJSON local = DBItemJSON.find(layout.profileId, DBItemJSON.JsonItemType.Stream, connection.getStreamid());
			StreamItem stream = StreamItem.parse(local.getJson());
			if(stream != null && stream.isValid()) {
				applyCategoryState(layout, category, stream, connection);
				items.add(stream);
			}
		}
		return new Changes(items);
	}
	
	private void applyCategoryState(ItemLayout layout, Category category, StreamItem stream, StreamScl connection) {
		// State changes only when the item is shown under another category. For example, an item
		// of category 12 loaded for category 30 takes id 30 and its type. A category id of 0 or
		// less keeps the item's own id and type but still sets showItemAge.
		if(category != null && stream.categoryId != category.categoryId) {
			// Without a link, the one for this category, layout and stream is looked up so that
			// its analytics id can be used.
			if(connection == null) {
				connection = StreamScl.findByCategoryStream(category.categoryId, layout.localId, layout.roleId, stream.id);
			}

			if(category.categoryId > 0) {
				stream.categoryId = category.categoryId;
				stream.categoryType = category.getType();
			}
			stream.showItemAge = category.showItemAge ? 1 : 0;
			// A positive analytics id on the link overrides the item's own; otherwise the item's
			// value is kept.
			if(connection != null && connection.getAnalyticsid() > 0) {
				stream.analyticsId = connection.getAnalyticsid();
			}
		}
	}
	
	private ApiResult<Changes> loadStreams(ItemLayout layout, Category category) {
		ApiResult<Changes> result = Api.StreamRemote.fetchByCategory(category.getId(), 0L).getResult();
		if(result.isSuccess() && result.getData() != null) {
			saveRemoteStreams(layout, category, result.getData());
		} else if(!result.isUnauthorised()) {
			Changes local = loadLocalStreams(layout, category);
			if(local.getItems().size() > 0) {
				result.setData(local);
				result.setStatus(ResultStatus.Success);
			}
		}
		// Filters run on remote and local data alike and do nothing when the result has no data.
		applyFilters(category, result);
		return result;
	}
	
	private void applyFilters(Category category, ApiResult<Changes> result) {
		if(result.getData() != null) {
			CollectionUtils.removeMatching(result.getData().getItems(), item -> !item.isActive());
			sortStreams(result.getData().getItems(), category.orderBy);
			// A limit of 0 or less means no truncation. With a limit of 5 and 8 active items, the
			// first 5 after sorting are kept.
			if(category.getConfig().getItemLimit() > 0) {
				CollectionUtils.truncate(result.getData().getItems(), category.getConfig().getItemLimit());
			}
		}
	}
	
	private void sortStreams(List<StreamItem> items, String orderBy) {
		// sortByRank runs after the orderBy sort, so the rank ordering is applied last.
		DBStream.sortStreams(items, orderBy);
		DBStream.sortByRank(items);
	}

	/**
	 * New and changed items are written first, then each deleted id is unlinked from this
	 * category; an exception on one JSON entry is caught so the rest are still processed.
	 */
	private void saveRemoteStreams(ItemLayout layout, Category category, Changes changes) {
		JSONArray updates = changes.getNewJson();
		if(updates != null) {
			for(int i = 0; i < updates.length(); i++) {
				try {
					final JSONObject json = JsonApiClient.getJsonObjectAt(updates, i);
					if(json != null) {
						// A missing id reads as 0.
						int itemId = JsonApiClient.optIntOrDefault(json, "id", 0);
						StreamItem update = changes.findById(itemId);
						saveStreamJson(layout, update, json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		int[] deletes = changes.getDeleted();
		for(int deleteId : deletes) {
			deleteStream(layout, category, deleteId);
		}
	}

	private void saveStreamJson(ItemLayout layout, StreamItem item, JSONObject json) {
		DBItemJSON localJson = DBItemJSON.find(layout.profileId, DBItemJSON.JsonItemType.Stream, item.getId());
		localJson.setJson(json);
		localJson.save();
		StreamScl connection = new StreamScl(item, layout.localId, layout.roleId);
		// Writing both the JSON row and the link lets loadLocalStreams and loadStream find the
		// item again.
		StreamScl.addOrUpdate(connection);
	}

	private void deleteStream(ItemLayout layout, Category category, int streamId) {
		StreamScl.deleteStream(streamId, category.categoryId, layout.localId, layout.roleId);
		// The count is taken after this link is removed and covers every category and layout;
		// notifications keyed by the stream go together with its JSON.
		long otherItemCount = StreamScl.countByStreamId(streamId);
		if(otherItemCount == 0) { // Don't delete item data that is used in another category
			DBItemJSON.deleteFor(DBItemJSON.JsonItemType.Stream, streamId);
			Notification.deleteByKey(layout.profileId, layout.localId, streamId);
		}
	}
	
	public AsyncRequest<List<IdProvider>> getStreams(ItemLayout layout, Category category, IdCounter idCounter) {
		// A category with a feed source loads from it and uses neither the stream remote nor the
		// database here.
		FeedSource feed = category.getConfig().getFeedSource();
		if(feed != null) {
			return feed.loadItems(feed, idCounter);
		}
		
		return new AsyncRequest<List<IdProvider>>(() -> {
			ApiResult<Changes> changes = loadStreams(layout, category);
			List<IdProvider> streams = changes.getData() != null ? changes.getData().castItems() : null;
			// The status of the loaded changes is carried over; data is null when nothing was
			// loaded.
			ApiResult<List<IdProvider>> apiResult = changes.getStatus().toResult();
			apiResult.setData(streams);
			return apiResult;
		});
	}

	public AsyncRequest<ItemListResponse> getStreamRemote() {
		return Api.StreamsRemote.fetchAll();
	}

	/**
	 * Drops every existing link of the category, saves the remote changes, then relinks the items
	 * from the response. Items whose category already equals this one are linked by the save.
	 */
	public AsyncRequest<Changes> refreshStreams(ItemLayout layout, Category category) {
		return new AsyncRequest<>(() -> {
			// The request is not filtered by category, and each returned item whose own category
			// differs is linked to this category below.
			ApiResult<Changes> result = Api.StreamRemote.fetchSince(0).getResult();
			if(result.isSuccess() && result.getData() != null) {
				// Delete the existing stream connections of the category
				List<StreamScl> existing = StreamScl.listByCategoryLocalRole(category.categoryId, layout.localId, layout.roleId);
				for (final StreamScl stream : existing) {
					// Removing the old links first can delete item JSON that is linked nowhere
					// else; saveRemoteStreams writes the returned items back straight after.
					deleteStream(layout, category, stream.getStreamid());
				}
				saveRemoteStreams(layout, category, result.getData());
				// Update stream connections using remote data
				for (final StreamItem stream : result.getData().getItems()) {
					if (category.categoryId != stream.categoryId) {
						StreamScl assoc = new StreamScl(stream, category, layout.localId, layout.roleId);
						StreamScl.addOrUpdate(assoc);
					}
				}
			} else if(!result.isUnauthorised()) {
				Changes local = loadLocalStreams(layout, category);
				if(local.getItems().size() > 0) {
					result.setData(local);
					result.setStatus(ResultStatus.Success);
				}
			}

			applyFilters(category, result);

			return result;
		});
	}

	public AsyncRequest<StreamItem> loadStream(ItemLayout layout, Category category, int streamId, FetchPolicy policy) {
		return new AsyncRequest<StreamItem>(() -> {
			// Starts as Unknown, so with OFFLINE and no usable local copy the result is Unknown.
			ApiResult<StreamItem> result = ResultStatus.Unknown.toResult();
			DBItemJSON localJson = DBItemJSON.find(layout.profileId, DBItemJSON.JsonItemType.Stream, streamId);
			StreamItem stream = StreamItem.parse(localJson.getJson());
			
			// owned: served from local data, so the category state is not applied again
			boolean owned = false;
			boolean local = false;
			// The local copy counts only when a link exists for the item's own category in this
			// layout.
			if (policy.allowsLocalRead() && stream != null && stream.isValid()
					&& StreamScl.findByCategoryStream(stream.getCategoryId(), layout.localId, layout.roleId, streamId) != null) {
				local = true;
				owned = true;
				result = ResultStatus.Success.toResult();
				result.setData(stream);
			}

			StreamScl connection = null;
			// With no category the remote gets 0 as the feed source id, and applyCategoryState
			// later leaves the item unchanged.
			int feedSourceId = category != null ? category.getId() : 0;
			// DEFAULT and OFFLINE_REMOTE call the remote only when no local copy was found,
			// REMOTE_OFFLINE and REMOTE always call it, and OFFLINE never does.
			if(policy.allowsRemoteFetch(local)) {
				ApiResult<StreamItem> remoteStream = Api.StreamRemote.fetchStream(feedSourceId, streamId).getResult();
				// A successful remote copy replaces the local result, overwrites the stored JSON
				// and link, and clears owned so category state is applied with the new link.
				if (remoteStream.isSuccess() && remoteStream.getResultObject() != null && remoteStream.getData() != null) {
					stream = remoteStream.getData();
					result = remoteStream;
					localJson.setJson(remoteStream.getResultObject());
					localJson.save();
					connection = new StreamScl(stream, layout.localId, layout.roleId);
					StreamScl.addOrUpdate(connection);
					owned = false;
				}
			}
			// If the remote call fails after a local read, owned stays true and the local item is
			// returned as read.
			if(stream != null && result.isSuccess() && !owned) {
				applyCategoryState(layout, category, stream, connection);
				stream.applyActions();
			}

			return result;
		});
	}
	
	public AsyncRequest<List<StreamItem>> loadStreamsByIds(ItemLayout layout, Category category, int[] ids, FetchPolicy policy) {
		return new AsyncRequest<>(() -> {
			List<StreamItem> items = new ArrayList<>();
			// Items are loaded one after another, each with its own policy check. Failed ids are
			// dropped, so the list keeps the order of ids but may be shorter.
			for(int id : ids) {
				ApiResult<StreamItem> result = loadStream(layout, category, id, policy).getResult();
				if(result.isSuccess() && result.getData() != null) {
					items.add(result.getData());
				}
			}
			// Always Success, even when the list is empty.
			ApiResult<List<StreamItem>> result = ResultStatus.Success.toResult();
			result.setData(items);
			return result;
		});
	}
	
	public void onCategoryChanged(ItemLayout layout, Category category) {
		
	}

}
