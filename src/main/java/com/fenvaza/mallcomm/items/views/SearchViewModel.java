package com.fenvaza.mallcomm.items.views;

import androidx.lifecycle.n;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.views.AppSearchView;

import org.greenrobot.eventbus.EventBus;

import support.core.util.ObjectUtils;

public class SearchViewModel implements IdProvider, AppSearchView.SearchListener {
	private int id;
	private boolean expanded = false;

	// State of the query
	private n<String> query = new n<>();
	private n<AppSearchView.SearchListener> searchCallback = new n<>();

	// State of the search being submitted
	private n<String> submittedQuery = new n<>();

	// State of the search being opened
	// Boolean instance, so it can be reset to null
	private n<Boolean> openState = new n<>();

	public SearchViewModel(int id) {
		this.id = id;
		// The view model is its own search listener, exposed so a bound view can forward query
		// events back here.
		searchCallback.m(this);
	}

	public n<String> getQuery() {
		return query;
	}

	public n<AppSearchView.SearchListener> getSearchCallback() {
		return searchCallback;
	}

	public n<String> getSubmittedQuery() {
		return submittedQuery;
	}

	@Override
	public int getId() {
		return id;
	}

	public n<Boolean> getOpenState() {
		return openState;
	}

	public void resetOpenState() {
		openState.m(null);
	}

	public boolean getExpanded() {
		return expanded;
	}

	/**
	 * Null and false both read as not open.
	 */
	public boolean isOpenState() {
		Boolean temp = openState.d();
		return temp == Boolean.TRUE;
	}

	public void setQuery(String query) {
		// Skips equal values so observers are not re-notified.
		if (!ObjectUtils.equals(this.query.d(), query))
			this.query.m(query);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;

		if (!expanded) {
			// Collapsing also clears any open state so it cannot stay open while hidden.
			resetOpenState();
		}

		// Every expand change, true or false, is announced on the default bus.
		EventBus.getDefault().j(this);
	}

	public void open() {
		openState.k(true);
	}

	public void toggleOpen() {
		// Toggling does nothing unless expanded.
		if (getExpanded()) {
			if (isOpenState()) {
				resetOpenState();
			} else {
				open();
			}
		}
	}

	@Override
	public void onClose() {
		// Closing clears the query to null rather than an empty string.
		setQuery(null);
	}

	@Override
	public void onQueryTextChange(String query) {
		setQuery(query);
	}

	@Override
	public void onQueryTextSubmit(String query) {
		setQuery(query);

		// Only publish the query if it differs from the last submitted one
		if (!ObjectUtils.equals(submittedQuery.d(), query)) {
			submittedQuery.m(query);
		}
	}
}
