/*
 * Holds a share target's category id, name, URL and quick-share rules. It moves them from a
 * Category into a JSON object stored as an intent or shortcut extra, and back again. toJson writes
 * the keys that the JSON constructor reads. applyTo copies the stored name and rules onto a
 * freshly fetched category with the same id.
 */
package com.fenvaza.mallcomm.share;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.AttachmentRules;
import com.fenvaza.mallcomm.model.Category;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuickShareTarget {

	/**
	 * The handler activity reads this field directly to fetch the category.
	 */
	protected int categoryId;
	private String categoryName;
	private String categoryUrl;
	private AttachmentRules quickShareConfig;

	QuickShareTarget(Category category) {
		this.categoryId = category.categoryId;
		this.categoryName = category.name;
		this.categoryUrl = category.url;
		this.quickShareConfig = category.quickShare;
	}

	public String getName() {
		return categoryName;
	}

	/**
	 * Quick share serialisation format
	 */
	JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("categoryId", categoryId);
			json.put("categoryName", categoryName);
			json.put("categoryUrl", categoryUrl);
			// The rules key is written only when rules exist; an exception is logged and the
			// partly filled object is still returned.
			if (quickShareConfig != null)
				json.put("categoryQuickShareConfig", quickShareConfig.toJson());
		} catch (Exception e) {
			MallcommApplication.logException(e);
		}
		return json;
	}

	Category applyTo(Category category) {
		// A null category, or one with a different id, is returned unchanged; the stored URL is
		// never copied over.
		if (category != null && category.categoryId == this.categoryId) {
			category.name = this.categoryName;
			category.quickShare = this.quickShareConfig;
		}
		return category;
	}

	static final String QUICK_SHARE_TARGET_EXTRA = "quick_share_target";

	@Override
	public String toString() {
		return super.toString();
	}

	QuickShareTarget(JSONObject json) {
		this.categoryId = JsonApiClient.optIntOrZero(json, "categoryId");
		this.categoryName = JsonApiClient.optString(json, "categoryName");
		this.categoryUrl = JsonApiClient.optString(json, "categoryUrl");
		// Rules are rebuilt only when this key yields an array; absent rules stay null, matching
		// toJson omitting them.
		JSONArray categoryQuickShareConfig = JsonApiClient.optJsonArray(json, "categoryQuickShareConfig");
		this.quickShareConfig = categoryQuickShareConfig != null
			? new AttachmentRules(categoryQuickShareConfig) : null;
	}
}
