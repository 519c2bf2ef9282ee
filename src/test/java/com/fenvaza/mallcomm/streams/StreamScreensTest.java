/*
 * Robolectric tests of the stream screens against the local server's centre data. They cover item
 * lists with search and favourites, item and store details, RSS feeds, the cinema carousel, my
 * events, notifications, the store directory, the offers tabs and the favourites screen. Before
 * each test a user signs in, AppState gets an account for centre 1, the default categories are
 * fetched, and a fresh BaseActivity is built to host the fragment. Tests read the screen through
 * texts(), using waitFor until an expected text appears after an asynchronous load. After a click
 * or a new query they idle the main looper so queued work runs before the assertions.
 */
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

import static com.fenvaza.mallcomm.MainActivityTest.findText;
import static org.junit.Assert.assertEquals;

import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.k0.d.ItemListAdapter;
import com.fenvaza.mallcomm.k0.d.ViewItem;
import com.fenvaza.mallcomm.streams.rss.RssFeedFragment;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.viewmodels.ListItem;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.items.lists.BaseListFragment;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.viewmodels.FallbackItem;
import com.fenvaza.mallcomm.viewmodels.FavouriteStoreItem;
import com.fenvaza.mallcomm.DataBaseWithORM.DBFavourite;
import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.managers.FetchPolicy;
import com.fenvaza.mallcomm.api.managers.StreamManager;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.StreamItem;
import com.mallcommapp.savills.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamScreensTest {
    /**
     * Built fresh in signIn for every test; each fragment under test is added to its content view.
     */
    private BaseActivity activity;

    @Before
    public void signIn() {
        MainActivityTest.signInAsAlex();
        AppState.getInstance().account = new Account();
        AppState.getInstance().account.centreId = 1;
        AppState.getInstance().account.accountId = 11;
        AppState.getInstance().account.roleId = 2;
        // Fetched before any screen is built, so findCategory can look categories up by id in each
        // test.
        CategoryManager.getInstance().fetchDefault().execute();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private void show(Fragment fragment) {
        // commitNow attaches the fragment at once, so its view exists when the test reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** The texts on show in the fragment (its filter bar, list and empty state), in order. */
    public static List<String> texts(Fragment fragment) {
        List<String> texts = new ArrayList<>();
        View root = fragment.getView();
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes RecyclerViews bind and
        // attach their rows, which otherwise leave no children to read; each call repeats the pass
        // to pick up changes.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        collect(root, texts);
        return texts;
    }

    /**
     * Walks the tree depth-first and adds the text of each shown TextView; isShown also drops
     * views inside hidden parents, and subclasses such as CheckedTextView count too.
     */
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
        // Items load asynchronously, so the test waits for one known title before checking the
        // other.
        waitFor(() -> texts(fragment).contains("Late opening on Thursdays"));
        assertTrue(texts(fragment).contains("Riverside's new food court opens"));

        // The match ignores case, so lower-case "thursdays" keeps "Late opening on Thursdays";
        // idling lets the filter run before the list is read.
        fragment.searchController.setQuery("thursdays");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(fragment).contains("Late opening on Thursdays"));
        assertFalse(texts(fragment).contains("Riverside's new food court opens"));

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // After filtering, the first row is the Thursday item; its star stores a favourite,
        // checked by fetching item 1001 and looking it up.
        list.getChildAt(0).findViewById(R.id.favourite).performClick();
        StreamItem item = Api.StreamRemote.fetchStream(100, 1001).execute().getData();
        assertTrue(DBFavourite.findStreamFavourite(1, item).isFavourite());
    }

    @Test
    public void aRefreshedListFiltersOnceForEachChangeOfTheSearch() throws Exception {
        ItemsListFragment fragment = ItemsListFragment.newInstance(CategoryManager.getInstance().findCategory(100), "News");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Late opening on Thursdays"));
        // Counts onChanged calls, where once is the number that a single change of query causes;
        // after two refreshes, a further change must cause the same number and no more.
        int[] changes = {0};
        ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { changes[0]++; }
        });
        fragment.searchController.setQuery("thursdays");
        shadowOf(Looper.getMainLooper()).idle();
        int once = changes[0];
        for (int i = 0; i < 2; i++) {
            fragment.onRefresh();
            // Each refresh finishes before the next one starts, so the two never overlap.
            waitFor(() -> !fragment.isBusy());
        }
        changes[0] = 0;
        fragment.searchController.setQuery("opening");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(once, changes[0]);
    }

    @Test
    public void anItemsDetailShowsItsTitleAndContent() throws Exception {
        Category news = CategoryManager.getInstance().findCategory(100);
        StreamItem item = Api.StreamRemote.fetchStream(100, 1001).execute().getData();
        Fragment fragment = StreamDetailFragment.newInstance(news, item, Collections.emptyList(), null);
        show(fragment);
        // The content arrives after the view exists, so the test waits for the body text before
        // checking the title.
        waitFor(() -> texts(fragment).contains("From May every store stays open until 8pm on Thursdays."));

        assertTrue(texts(fragment).contains("Late opening on Thursdays"));
    }

    @Test
    public void anItemWithoutAPublishDateIsKept() throws Exception {
        // The JSON holds only an id and a title with no publish date, and parseList must still
        // keep it, giving 1 entry.
        assertEquals(1, StreamItem.parseList(new org.json.JSONArray().put(new org.json.JSONObject().put("id", 1002).put("title", "Car wash"))).size());
    }

    @Test
    public void aStoresDetailsShowItsOpeningTimesAndTiles() throws Exception {
        // 20 is the store's id, the same one LocalDetailsLoader.load uses in the favourites test;
        // "Call us" shows once the details have arrived.
        Fragment fragment = LocalDetailsFragment.newInstance(CategoryManager.getInstance().findCategory(104), "Corner Coffee", 20);
        show(fragment);
        waitFor(() -> texts(fragment).contains("Call us"));
        assertTrue(texts(fragment).contains("Corner Coffee"));
        // "Opening times" may sit inside a longer text, so the texts are joined and searched as
        // one string.
        assertTrue(String.join("\n", texts(fragment)).contains("Opening times"));
    }

    @Test
    public void theRssScreenListsItsFeedsItems() throws Exception {
        Fragment fragment = com.fenvaza.mallcomm.streams.rss.RssFeedFragment.newInstance(CategoryManager.getInstance().findCategory(110), "Centre Blog");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Meet the makers"));
        assertTrue(texts(fragment).contains("Spring fashion at Riverside"));
    }

    @Test
    public void anRssItemsThumbnailIsItsRowsImage() throws Exception {
        RssFeedFragment fragment = RssFeedFragment.newInstance(CategoryManager.getInstance().findCategory(110), "Centre Blog");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Meet the makers"));
        List<String> images = new ArrayList<>();
        // The check runs right after subscribing, so rows already listed must reach the callback
        // during the call; only ListItem payloads are kept, as "title imageUrl".
        fragment.subscribe(row -> {
            if (row.getPayload() instanceof ListItem)
                images.add(((ListItem) row.getPayload()).getTitle() + " " + ((ListItem) row.getPayload()).getImageUrl());
        });
        assertTrue(images.toString(), images.contains("Meet the makers http://127.0.0.1:18765/cms/images/makers.png"));
    }

    @Test
    public void anRssFeedThatFailsToLoadOffersToTryAgain() throws Exception {
        Category blog = CategoryManager.getInstance().findCategory(110);
        String url = blog.url;
        // The category is shared through CategoryManager, so its url points at a failing path only
        // for this test and is restored in finally for later tests.
        blog.url = "http://127.0.0.1:18765/cms/rss/gone";
        try {
            show(RssFeedFragment.newInstance(blog, "Centre Blog"));
            // The failure brings up a dialog offering to try again, and the test waits for it to
            // appear.
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
            assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        } finally {
            blog.url = url;
        }
    }

    @Test
    public void aCinemaCategoryShowsTodaysFilmsAndBooksTheChosenShowing() throws Exception {
        Fragment fragment = CarouselFragment.newInstance(CategoryManager.getInstance().findCategory(112), "Cinema");
        show(fragment);
        // The last showing time shows once the films are laid out; a showing at 20:00 belongs to a
        // film without a title, which the screen leaves out.
        waitFor(() -> texts(fragment).contains("18:30"));
        assertTrue(texts(fragment).containsAll(Arrays.asList("The Long Voyage", "Film Length: 1h 58m", "Todays Times", "14:00", "Paws and Claws", "11:00")));
        assertFalse("a film without a title is left out", texts(fragment).contains("20:00"));

        CheckedTextView evening = (CheckedTextView) findText(fragment.getView(), "18:30");
        // The card is the time's grandparent view, so its own Book button is the one clicked.
        View card = (View) evening.getParent().getParent();
        evening.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(evening.isChecked());
        findText(card, "Book").performClick();
        // With 18:30 checked, Book opens that showing's page; after it is unchecked below, Book
        // falls back to the cinema's general page.
        assertEquals("http://127.0.0.1:18765/cms/pages/cinema-1-1830", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        evening.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(evening.isChecked());
        findText(card, "Book").performClick();
        assertEquals("http://127.0.0.1:18765/cms/pages/cinema", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRefreshedCinemaKeepsEachFilmsOwnId() throws Exception {
        CarouselFragment fragment = CarouselFragment.newInstance(CategoryManager.getInstance().findCategory(112), "Cinema");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Paws and Claws"));
        // createAdapter gives the fragment's ItemListAdapter; a refresh swaps in a new item list,
        // which the wait detects by identity, and ids 1 and 2 in order show each film kept its own
        // id.
        List<ViewItem> first = ((ItemListAdapter) fragment.createAdapter()).getItems();
        fragment.onRefresh();
        waitFor(() -> ((ItemListAdapter) fragment.createAdapter()).getItems() != first);
        List<Integer> ids = new ArrayList<>();
        for (ViewItem row : ((ItemListAdapter) fragment.createAdapter()).getItems())
            ids.add(((IdProvider) row.getPayload()).getId());
        assertEquals(Arrays.asList(1, 2), ids);
    }

    @Test
    public void myEventsListsTheEventsAnsweredYesWithTheirTimes() throws Exception {
        BaseListFragment fragment = EventsListFragment.newInstance(CategoryManager.getInstance().findCategory(106), "My Events");
        show(fragment);
        // With no event answered yes, the list shows its empty text first.
        waitFor(() -> texts(fragment).contains(activity.getString(R.string.empty_my_events)));

        // Answers yes to event 5020 on the server and refreshes so the list picks it up; the last
        // line sets the answer back to 'N' so other tests see the server unchanged.
        Api.Request.create(5020, "I'll be there", 'Y').execute();
        fragment.onRefresh();
        waitFor(() -> texts(fragment).contains("Easter trail"));
        assertFalse(texts(fragment).contains(activity.getString(R.string.empty_my_events)));
        // Each time shows start and end as day, "Apr" and an hour on the hour, for example "12 Apr
        // 10:00 - 12 Apr 16:00".
        assertTrue(texts(fragment).stream().anyMatch(text -> text.matches("\\d+ Apr \\d\\d:00 - \\d+ Apr \\d\\d:00")));
        Api.Request.create(5020, "Not this time", 'N').execute();
    }

    @Test
    public void refreshingACategoryKeepsItsOwnItemsStored() {
        Category news = CategoryManager.getInstance().findCategory(100);
        ItemLayout layout = AppState.getInstance().getCurrentLayout();
        // refreshStreams stores the category's items, and loadStream with OFFLINE then reads item
        // 1001 back from that store; the matching title shows it was stored under this category.
        assertTrue(StreamManager.getInstance().refreshStreams(layout, news).execute().isSuccess());
        StreamItem stored = StreamManager.getInstance().loadStream(layout, news, 1001, FetchPolicy.OFFLINE).execute().getData();
        assertEquals("Late opening on Thursdays", stored.getTitle());
    }

    @Test
    public void theNotificationsScreenListsTheCentresItems() throws Exception {
        Fragment fragment = NotificationsListFragment.newInstance("Notifications");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Car park closed on Sunday"));
        assertTrue(texts(fragment).contains("New opening hours"));
    }

    @Test
    public void theStoreDirectoryListsTaggedStoresAndATagFiltersThem() throws Exception {
        Fragment fragment = StoreListFragment.newInstance(CategoryManager.getInstance().findCategory(104), "Stores");
        show(fragment);
        waitFor(() -> texts(fragment).contains("Corner Coffee"));
        assertTrue(texts(fragment).containsAll(Arrays.asList("Page Turner Books", "Stride Shoes", "Green Bowl")));
        // Stores with no tag are not listed, so "Centre Management" is absent.
        assertFalse("stores without a tag are left out", texts(fragment).contains("Centre Management"));

        // Refine opens the tag choices, picking Books keeps only stores with that tag, and Show
        // all clears it; each click is followed by idling so the list redraws before it is read.
        findText(fragment.getView(), "Refine").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        findText(fragment.getView(), "Books").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(fragment).contains("Page Turner Books"));
        assertFalse(texts(fragment).contains("Corner Coffee"));

        findText(fragment.getView(), "Show all").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(fragment).contains("Corner Coffee"));
    }

    @Test
    public void theOffersTabsShowTheFoodOrTheShopOffers() throws Exception {
        Fragment fragment = ItemsListFragment.newInstance(CategoryManager.getInstance().findCategory(101), "Offers");
        show(fragment);
        // The food and the shop offer both show before a tab is chosen; the shop tab then hides
        // the food one.
        waitFor(() -> texts(fragment).contains("Two coffees for the price of one"));
        assertTrue(texts(fragment).contains("20% off school shoes"));
        findText(fragment.getView(), fragment.getString(R.string.feed_filter_shop)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(fragment).contains("20% off school shoes"));
        assertFalse(texts(fragment).contains("Two coffees for the price of one"));
    }

    @Test
    public void favouritesAreGroupedByStoreAndTypeAndFollowTheStarElsewhere() throws Exception {
        Category news = CategoryManager.getInstance().findCategory(100);
        ConfiguredStore coffee = Api.LocalDetailsLoader.load(20).execute().getData();
        // Marks the coffee store and news item 1000 as favourites directly, without going through
        // any screen.
        new FavouriteStoreItem(1, CategoryManager.getInstance().findCategory(104), coffee).setFavourite(true);
        new FallbackItem(1, news, Api.StreamRemote.fetchStream(100, 1000).execute().getData()).setFavourite(true);

        Fragment favourites = FavouritesFragment.newInstance("Favourites");
        show(favourites);
        waitFor(() -> texts(favourites).contains("Riverside's new food court opens"));
        List<String> texts = texts(favourites);
        // Each group's heading comes before its items in screen order, so "STORES" precedes
        // "Corner Coffee" and "NEWS" precedes the news title.
        assertTrue(texts.indexOf("STORES") < texts.indexOf("Corner Coffee"));
        assertTrue(texts.indexOf("NEWS") < texts.indexOf("Riverside's new food court opens"));

        ItemsListFragment list = ItemsListFragment.newInstance(news, "News");
        show(list);
        waitFor(() -> texts(list).contains("Riverside's new food court opens"));
        // The row's grandparent holds the star; clicking it in the news list changes the same
        // favourite that the favourites screen shows.
        View row = findText(list.getView(), "Riverside's new food court opens");
        ((View) row.getParent().getParent()).findViewById(R.id.favourite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View star = ((View) findText(favourites.getView(), "Riverside's new food court opens").getParent().getParent()).findViewById(R.id.favourite);
        // The favourites screen stays attached and must show R.drawable.star for that item after
        // the change made in the other list.
        assertEquals(R.drawable.star, shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
    }
}
