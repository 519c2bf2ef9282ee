/*
 * Holds an empty-state panel's title, message, action text, icon and visibility as LiveData for a
 * view to observe. update chooses between showing and hiding, and showEmpty sets the four content
 * values before marking the panel visible. The setters and show post their values, so observers
 * receive them later on the main thread, whereas hide clears visibility immediately.
 */
package com.fenvaza.mallcomm.items.views;

import androidx.lifecycle.MutableLiveData;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Category;

public class EmptyStateViewModel {
	private final MutableLiveData<String> title = new MutableLiveData<>();
	private final MutableLiveData<String> message = new MutableLiveData<>();
	private final MutableLiveData<String> actionText = new MutableLiveData<>();
	private final MutableLiveData<Integer> iconRes = new MutableLiveData<>();
	private final MutableLiveData<Boolean> visible = new MutableLiveData<>();

	public MutableLiveData<Integer> getIconRes() {
		return iconRes;
	}

	public MutableLiveData<String> getActionText() {
		return actionText;
	}

	public MutableLiveData<String> getMessage() {
		return message;
	}

	public MutableLiveData<String> getTitle() {
		return title;
	}

	public MutableLiveData<Boolean> getVisible() {
		return visible;
	}

	public void hide() {
		visible.setValue(null);
	}

	public void setIconRes(int iconRes) {
		this.iconRes.postValue(iconRes);
	}

	public void setActionText(String actionText) {
		this.actionText.postValue(actionText);
	}

	public void setMessage(String message) {
		this.message.postValue(message);
	}

	public void setTitle(String title) {
		this.title.postValue(title);
	}

	/**
	 * When showing, a null title falls back to the empty_no_x_yet string with "?1" replaced by the
	 * category segue's name, and a null message falls back to the check-back-later string; the
	 * category colour goes in as the icon value. A null showEmptyState throws on unboxing.
	 */
	public void update(Boolean showEmptyState, Category category, String title, String message, String actionText) {
		if (showEmptyState) {
			showEmpty(
					title == null ? MallcommApplication.getStringResource(R.string.empty_no_x_yet).replace("?1", category.getSegue().getName()) : title,
					message == null ? MallcommApplication.getStringResource(R.string.empty_check_back_later) : message,
					actionText,
					category.colour
			);
		} else {
			hide();
		}
	}

	public void show() {
		visible.postValue(true);
	}

	public void showEmpty(String title, String message, String actionText, int iconRes) {
		setTitle(title);
		setMessage(message);
		setActionText(actionText);
		setIconRes(iconRes);
		show();
	}
}
