/*
 * Parses an API result's JSON array into dashboard items and logs and skips any element whose
 * parse throws. A failed result or a missing array leaves the shared empty list.
 */
package com.fenvaza.mallcomm.menu;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.dashboard.DashboardItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItemList {
	/**
	 * Stays immutable unless a successful parse replaces it with a new ArrayList.
	 */
	private List<DashboardItem> items = Collections.emptyList();

	public MenuItemList(ApiResult<MenuItemList> result) {
		if (result.isSuccess() && result.getJsonArray() != null) {
			JSONArray array = result.getJsonArray();
			ArrayList<DashboardItem> items = new ArrayList<>();

			for(int i =0; i < array.length(); i++ ) {
				// The try sits inside the loop, so one bad element does not drop the rest.
				try {
					JSONObject json = JsonApiClient.getJsonObjectAt(array, i);
					DashboardItem item = DashboardItem.parse(json);
					items.add(item);
				}
				catch (Exception e) {
					MallcommApplication.logException(e);
				}
			}
			this.items = items;
		}
	}

	public List<DashboardItem> getItems() {
		return items;
	}
	public boolean hasItems() { return items.size() > 0; }
}
