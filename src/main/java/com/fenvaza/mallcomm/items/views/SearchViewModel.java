/*
 * Search state for a search view: the live query, the last submitted query and whether the search
 * is open, each as LiveData, plus a plain expanded flag. It acts as its own SearchListener, so
 * text changes, submits and close feed back into these values. Open state only toggles while
 * expanded, and collapsing clears it; changes to expansion are posted on the default EventBus.
 */
package com.fenvaza.mallcomm.items.views;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.views.AppSearchView;

import org.greenrobot.eventbus.EventBus;

import androidx.core.util.ObjectsCompat;

public class SearchViewModel implements IdProvider, AppSearchView.SearchListener {
	private int id;
	private boolean expanded = false;

	// State of the query
	private MutableLiveData<String> query = new MutableLiveData<>();
	/**
	 * Set to this model in the constructor so a bound view can register the model as its listener.
	 */
	private MutableLiveData<AppSearchView.SearchListener> searchCallback = new MutableLiveData<>();

	// State of the search being submitted
	private MutableLiveData<String> submittedQuery = new MutableLiveData<>();

	// State of the search being opened
	// Boolean instance, so it can be reset to null
	private MutableLiveData<Boolean> openState = new MutableLiveData<>();

	public SearchViewModel(int id) {
		this.id = id;
		searchCallback.setValue(this);
	}

	public MutableLiveData<String> getQuery() {
		return query;
	}

	public MutableLiveData<AppSearchView.SearchListener> getSearchCallback() {
		return searchCallback;
	}

	public MutableLiveData<String> getSubmittedQuery() {
		return submittedQuery;
	}

	@Override
	public int getId() {
		return id;
	}

	public MutableLiveData<Boolean> getOpenState() {
		return openState;
	}

	public void resetOpenState() {
		openState.setValue(null);
	}

	public boolean getExpanded() {
		return expanded;
	}

	public boolean isOpenState() {
		// Identity comparison works because boxing true, as open does, yields the shared
		// Boolean.TRUE; false and null both read as closed.
		return openState.getValue() == Boolean.TRUE;
	}

	public void setQuery(String query) {
		// Skips equal values so observers are not notified twice for the same text.
		if (!ObjectsCompat.equals(this.query.getValue(), query))
			this.query.setValue(query);
	}

	public void setExpanded(boolean expanded) {
		boolean changed = this.expanded != expanded;
		this.expanded = expanded;

		if (!expanded) {
			resetOpenState();
		}

		if (changed)
			EventBus.getDefault().post(this);
	}

	public void open() {
		openState.setValue(true);
	}

	public void toggleOpen() {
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
		if (!ObjectsCompat.equals(submittedQuery.getValue(), query)) {
			submittedQuery.setValue(query);
		}
	}
}
