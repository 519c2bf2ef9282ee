/*
 * Checks the two-way binding of the search row as a list binds it. LiveData in SearchViewModel
 * drive the view's text and visibility, a submitted query flows back into the model, and updates
 * wait while the host activity is stopped. One activity controller per test instance serves both
 * as the inflation context and as the lifecycle that the observers follow.
 */
package com.fenvaza.mallcomm.binding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.items.views.SearchViewModel;
import com.fenvaza.mallcomm.k0.d.DataBindingItemViewHolder;
import com.fenvaza.mallcomm.k0.d.ItemListAdapter;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.views.AppSearchView;
import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchViewBindingTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own started activity.
     */
    private final ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();

    /** The search row as a list binds it: its model's LiveData reach the view, the user's typing reaches the model. */
    private AppSearchView bindRow(SearchViewModel model) {
        AppCompatActivity activity = host.get();
        ViewDataBinding binding = DataBindingUtil.inflate(activity.getLayoutInflater(), R.layout.search_view, null, false);
        // The adapter gets the activity twice, and the bound LiveData follow its lifecycle, as the
        // second test shows.
        new DataBindingItemViewHolder(binding).bindData(new ItemListAdapter(activity, activity, null), 0, new ViewItem(1, 1, model));
        return ((SearchViewBinding) binding).searchView;
    }

    @Test
    public void searchRowFollowsItsModel() {
        SearchViewModel model = new SearchViewModel(1);
        AppSearchView view = bindRow(model);
        // A fresh model is not open, so the row starts hidden.
        assertEquals(View.GONE, view.getVisibility());

        model.setQuery("shoes");
        model.open();
        // Idling the main looper lets the model's updates reach the view before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shoes", view.getQuery().toString());
        assertEquals(View.VISIBLE, view.getVisibility());

        view.setQuery("bags", true);
        assertEquals("bags", model.getSubmittedQuery().getValue());
    }

    @Test
    public void changesWhileStoppedShowOnceStartedAgain() {
        SearchViewModel model = new SearchViewModel(1);
        AppSearchView view = bindRow(model);
        host.pause().stop();
        model.setQuery("shoes");
        shadowOf(Looper.getMainLooper()).idle();
        // While stopped, the observers are inactive, so the query is held back, not lost, and
        // arrives after start.
        assertEquals("", view.getQuery().toString());

        host.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("shoes", view.getQuery().toString());
    }
}
