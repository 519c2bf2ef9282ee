/*
 * Robolectric tests of the CategoryManager singleton, covering its network fetch, the ORMLite
 * store reached through DataBaseHelper, and CategoryPolicy saving. Each test signs in as a guest
 * and empties the in-memory root first, so lookups see only what that test fetches or loads.
 * Asynchronous results are awaited with waitFor, and every direct DataBaseHelper use here is
 * paired with DataBaseHelper.unlock in a finally block.
 */
package com.fenvaza.mallcomm.api.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.DataBaseWithORM.CategoryPolicy;
import com.fenvaza.mallcomm.DataBaseWithORM.DBCategory;
import com.fenvaza.mallcomm.DataBaseWithORM.DBCategoryAccountConnection;
import com.fenvaza.mallcomm.DataBaseWithORM.DataBaseHelper;
import com.fenvaza.mallcomm.Helpers.DeveloperMode;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {
    /**
     * The instance is shared across tests, which is why its root is cleared before each one.
     */
    private final CategoryManager categories = CategoryManager.getInstance();

    @Before
    public void signIn() {
        MainActivityTest.signInAsGuest();
        categories.clearRoot();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each round
     * so posted callbacks run; the final assert fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long stored() {
        try {
            return DataBaseHelper.getDefaultHelper().getDBCategoryDao().countOf();
        } finally {
            DataBaseHelper.unlock();
        }
    }

    @Test
    public void theTreeIsFetchedStoredAndRestoredFromTheDatabase() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // The callback may run off the test thread, so the flag is an AtomicBoolean.
        categories.fetch(result -> answered.set(result.isSuccess()));
        waitFor(answered::get);
        Category events = categories.findCategory(106);
        assertEquals("My Events", events.name);
        assertEquals(105, events.parent.categoryId);
        assertEquals(ItemFlags.segue_my_events, events.getSegue());
        // The first match for "offer" is 101, and id 0 matches no category.
        assertEquals(101, categories.searchCategories("offer").get(0).categoryId);
        assertNull(categories.findCategory(0));
        // The 15 rows can land after the callback, so they are awaited separately.
        waitFor(() -> stored() == 15);

        // The root is emptied so the checks below see only the tree rebuilt from the database,
        // with its parent links, segues and config tag values intact.
        categories.clearRoot();
        categories.ensureLoaded();
        waitFor(() -> categories.findCategory(106) != null);
        // Seven of the fifteen stored categories count as active.
        assertEquals(7, categories.getActiveCategories().size());
        assertEquals(105, categories.findCategory(106).parent.categoryId);
        assertEquals(ItemFlags.segue_locals, categories.getCategory(c -> c.getSegue().hasTagFilter()).getSegue());
        assertEquals("Books", categories.findCategory(104).getConfig().getTagValues().get(1));
    }

    @Test
    public void aStoredTreeIsTheRootOnceEnsureLoadedReturns() throws Exception {
        categories.fetchDefault().execute();
        // The rows must be stored before the root is cleared, or ensureLoaded would have nothing
        // to restore.
        waitFor(() -> stored() == 15);
        categories.clearRoot();
        categories.ensureLoaded();
        assertNotNull(categories.findCategory(106));
    }

    @Test
    public void aFailedFetchWithNoStoredTreeStillAnswers() throws Exception {
        // Both category tables are emptied so a failed fetch has no stored tree to fall back on.
        try {
            ConnectionSource database = DataBaseHelper.getDefaultHelper().getConnectionSource();
            TableUtils.clearTable(database, DBCategory.class);
            TableUtils.clearTable(database, DBCategoryAccountConnection.class);
        } finally {
            DataBaseHelper.unlock();
        }
        DeveloperMode developer = DeveloperMode.getInstance();
        String api = developer.getApiUrl();
        developer.enableDeveloperMode();
        // Port 1 on the loopback address refuses the connection; the real URL and mode are
        // restored in finally so later tests are unaffected.
        developer.setApiUrl("http://127.0.0.1:1/api/v1");
        try {
            AtomicBoolean answered = new AtomicBoolean();
            // The callback still fires and reports a network issue, and no tree is loaded.
            categories.fetch(result -> answered.set(result.isNetworkIssue()));
            waitFor(answered::get);
            assertNull(categories.findCategory(106));
        } finally {
            developer.setApiUrl(api);
            developer.disableDeveloperMode();
        }
    }

    @Test
    public void aSavedPolicyIsSavedAgainWithItsNewContent() {
        CategoryPolicy policy = new CategoryPolicy();
        policy.categoryId = 100;
        policy.policyId = 1;
        // The same categoryId and policyId are saved twice, and find(100, 1) must return the
        // second content.
        for (String content : new String[] {"Old terms", "New terms"}) {
            policy.content = content;
            CategoryPolicy.save(policy);
        }
        assertEquals("New terms", CategoryPolicy.find(100, 1).content);
    }
}
