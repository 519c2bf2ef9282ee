package com.fenvaza.mallcomm.api.managers;

import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.ResultCallback;
import com.fenvaza.mallcomm.async.ValueHandler;
import com.fenvaza.mallcomm.model.Category;

/**
 * Sets the restored category as the manager's root, then passes the original response on.
 */
class BottomBarCallback extends ValueHandler<Category> {
	final CategoryManager manager;
	final ResultCallback callback;
	final ApiResult response;

	BottomBarCallback(CategoryManager manager, ResultCallback callback, ApiResult response) {
		this.manager = manager;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public void handle(Category category) {
		// A null category (none stored) leaves the root alone; the caller still hears back.
		if (category != null) {
			this.manager.setRoot(category);
		}
		if (this.callback != null) {
			this.callback.onResult(this.response);
		}
	}
}
