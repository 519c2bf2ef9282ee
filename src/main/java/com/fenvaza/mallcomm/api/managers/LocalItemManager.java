/*
 * Fetches all local item stores from the remote and saves each entry's raw JSON in the database
 * under the layout's profileId. When the remote fails for a reason other than authorisation, the
 * stores are rebuilt from those saved rows. getLocalItem reads one saved row first and calls
 * fetchLocalItems only when that row does not produce a valid Store.
 */
package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.DataBaseWithORM.DBItemJSON;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.async.ResultStatus;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.model.Store;
import com.fenvaza.mallcomm.responses.StoresResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalItemManager {

	private static class LocalItemManagerHolder {
		private static final LocalItemManager INSTANCE = new LocalItemManager();
	}

	public static LocalItemManager getInstance() {
		return LocalItemManagerHolder.INSTANCE;
	}

	private StoresResponse loadLocalItems(ItemLayout layout) {
		// Only rows of the Local type for this profile are read; entries that do not produce a
		// valid Store are dropped.
		List<DBItemJSON> items = DBItemJSON.listFor(layout.profileId, DBItemJSON.JsonItemType.Local);
		List<Store> stores = new ArrayList<>();
		for(final DBItemJSON json : items) {
			Store store = new Store(json.getJson());
			if(store.isValid()) {
				stores.add(store);
			}
		}
		return new StoresResponse(stores);
	}

	private void saveLocalItems(ItemLayout layout, StoresResponse result) {
		JSONArray items = result.getStoresJson();
		if(items != null) {
			for(int i = 0; i < items.length(); i++) {
				try {
					final JSONObject json = JsonApiClient.getJsonObjectAt(items, i);
					if(json != null) {
						// The id is read with optFirstInt over localid, local_id and id, then used
						// to find the parsed Store for this raw entry. An exception on one entry
						// is caught so the other entries are still saved.
						int itemId = JsonApiClient.optFirstInt(json, "localid", "local_id", "id");
						Store item = result.findById(itemId);
						saveLocalItem(layout, item, json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void saveLocalItem(ItemLayout layout, Store item, JSONObject json) {
		// The row found for this profile, type and id gets the new JSON and is saved.
		DBItemJSON localJson = DBItemJSON.find(layout.profileId, DBItemJSON.JsonItemType.Local, item.getId());
		localJson.setJson(json);
		localJson.save();
	}

	public AsyncRequest<Store> getLocalItem(ItemLayout layout, int id) {
		return new AsyncRequest<>(() -> {
			DBItemJSON json = DBItemJSON.find(layout.profileId, DBItemJSON.JsonItemType.Local, id);
			Store item = new Store(json.getJson());
			if (item.isValid()) {
				ApiResult<Store> result = ResultStatus.Success.toResult();
				result.setData(item);
				return result;
			}
			// When the saved row is invalid, the whole list is fetched. The result is Success even
			// if findById finds no item with this id, and its data is then null.
			ApiResult<StoresResponse> itemsResult = fetchLocalItems(layout).getResult();
			if (itemsResult.isSuccess() && itemsResult.getResultObject() != null && itemsResult.getData() != null) {
				item = itemsResult.getData().findById(id);
				ApiResult<Store> result = ResultStatus.Success.toResult();
				result.setData(item);
				return result;
			}
			return ResultStatus.Unknown.toResult();
		});
	}

	public AsyncRequest<StoresResponse> fetchLocalItems(ItemLayout layout) {
		return new AsyncRequest<>(() -> {
			ApiResult<StoresResponse> result = Api.LocalDetailsLoader.fetchAll().getResult();
			if(result.isSuccess() && result.getData() != null) {
				saveLocalItems(layout, result.getData());
			} else if(!result.isUnauthorised()) {
				StoresResponse local = loadLocalItems(layout);
				if(local.stores.size() > 0) {
					result.setData(local);
					result.setStatus(ResultStatus.Success);
				}
			}
			return result;
		});
	}

}
