package com.fenvaza.mallcomm.streams;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.model.UserProfile;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class StreamScreensTest {
    private BaseActivity activity;

    @Before
    public void signIn() {
        CentreServer.start();
        AppState.getInstance().profile = new UserProfile();
        AppState.getInstance().profile.id = 1;
        AppState.getInstance().profile.mobileNumber = "Riverside1!";
        CategoryManager.getInstance().fetchDefault().execute();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** The texts on show in the fragment's list, in order. */
    private static List<String> texts(Fragment fragment) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void aCategorysItemsAreListedAndTheSearchFiltersThem() throws Exception {
        ItemsListFragment fragment = ItemsListFragment.newInstance(CategoryManager.getInstance().findCategory(100), "News");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Late opening on Thursdays"));
        assertTrue(texts(fragment).contains("Riverside's new food court opens"));

        fragment.searchController.setQuery("thursdays");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(fragment).contains("Late opening on Thursdays"));
        assertFalse(texts(fragment).contains("Riverside's new food court opens"));

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.favourite).performClick();
        StreamItem item = Api.StreamRemote.fetchStream(100, 1001).execute().getData();
        assertTrue(DBFavourite.findStreamFavourite(1, item).isFavourite());
    }

    @Test
    public void anItemsDetailShowsItsTitleAndContent() throws Exception {
        Category news = CategoryManager.getInstance().findCategory(100);
        StreamItem item = Api.StreamRemote.fetchStream(100, 1001).execute().getData();
        Fragment fragment = StreamDetailFragment.newInstance(news, item, Collections.emptyList(), null);
        show(fragment);
        waitFor(() -> texts(fragment).contains("From May every store stays open until 8pm on Thursdays."));

        assertTrue(texts(fragment).contains("Late opening on Thursdays"));
    }

    @Test
    public void aStoresDetailsShowItsOpeningTimesAndTiles() throws Exception {
        Fragment fragment = LocalDetailsFragment.newInstance(CategoryManager.getInstance().findCategory(104), "Corner Coffee", 20);
        show(fragment);
        waitFor(() -> texts(fragment).contains("Call us"));
        assertTrue(texts(fragment).contains("Corner Coffee"));
        assertTrue(String.join("\n", texts(fragment)).contains("Opening times"));
    }

    @Test
    public void theRssScreenListsItsFeedsItems() throws Exception {
        Fragment fragment = com.fenvaza.mallcomm.streams.rss.RssFeedFragment.newInstance(CategoryManager.getInstance().findCategory(110), "Centre Blog");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Meet the makers"));
        assertTrue(texts(fragment).contains("Spring fashion at Riverside"));
    }
}
