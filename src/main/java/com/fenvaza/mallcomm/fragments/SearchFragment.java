/*
 * Builds its view in code: a query field over a plain list. Each edit reruns the category search
 * and refills the found list and the adapter in the same order, so a tapped row's position picks
 * its category, which is then opened under this screen's page id.
 */
package com.fenvaza.mallcomm.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvaza.mallcomm.Helpers.CategoryOpener;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.model.Category;
import com.mallcommapp.savills.R;

import java.util.ArrayList;
import java.util.List;

/** Search: the centre's categories whose names hold the query (CategoryManager); a tap opens one. */
public class SearchFragment extends MallcommFragment {
    private final List<Category> found = new ArrayList<>();

    public static SearchFragment newInstance(String pageId) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // The page id is read back from the arguments on each tap, so it survives the fragment
        // being recreated.
        args.putString("page_id", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        // The title comes from a string resource, so any title given through setTitle is not
        // returned here.
        return getString(R.string.action_search);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(inflater.getContext());
        query.setHint(R.string.action_search);
        ListView list = new ListView(inflater.getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // A new NavigationTarget is built from this screen's target position; getCategoryInfo
        // creates an empty target if none was set.
        list.setOnItemClickListener((parent, view, position, id) -> CategoryOpener.openCategory(getListener(),
                requireArguments().getString("page_id"), found.get(position).categoryId,
                new NavigationTarget(getCategoryInfo().getPosition())));
        query.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                found.clear();
                adapter.clear();
                // An empty query clears the list instead of searching, so deleting the last letter
                // leaves both lists empty.
                if (s.length() > 0) found.addAll(CategoryManager.getInstance().searchCategories(s.toString()));
                for (Category category : found) adapter.add(category.name);
            }
        });
        root.addView(query);
        root.addView(list);
        return root;
    }
}
