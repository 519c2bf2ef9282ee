package com.fenvaza.mallcomm.items.views;

import androidx.lifecycle.n;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Category;

public class EmptyStateViewModel {
	private final n<String> title = new n<>();
	private final n<String> message = new n<>();
	private final n<String> actionText = new n<>();
	private final n<Integer> iconRes = new n<>();
	private final n<Boolean> visible = new n<>();

	public n<Integer> getIconRes() {
		return iconRes;
	}

	public n<String> getActionText() {
		return actionText;
	}

	public n<String> getMessage() {
		return message;
	}

	public n<String> getTitle() {
		return title;
	}

	public n<Boolean> getVisible() {
		return visible;
	}

	public void hide() {
		// Clears visibility to null via the same setter the toggle models use for reset, distinct
		// from an explicit false.
		visible.m(null);
	}

	public void setIconRes(int iconRes) {
		this.iconRes.k(iconRes);
	}

	public void setActionText(String actionText) {
		this.actionText.k(actionText);
	}

	public void setMessage(String message) {
		this.message.k(message);
	}

	public void setTitle(String title) {
		this.title.k(title);
	}

	public void updateEmptyState(Boolean showEmptyState, Category category, String title, String message, String actionText) {
		// A null Boolean here throws on unboxing.
		if (showEmptyState) {
			// Missing title or message fall back to string resources; the title template's "?1" is
			// replaced by the segue name, and the category colour is passed as the icon value.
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
		visible.k(true);
	}

	public void showEmpty(String title, String message, String actionText, int iconRes) {
		setTitle(title);
		setMessage(message);
		setActionText(actionText);
		setIconRes(iconRes);
		// Visibility is set last, after all content fields are posted.
		show();
	}
}
