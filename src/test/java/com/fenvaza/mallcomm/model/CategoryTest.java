/*
 * Checks how Category.fromJson picks a category's segue. A feed config's view type replaces a list
 * type, a non-list type keeps its own segue, an unknown type falls back to the list segue, and a
 * negative id yields no category. It also checks the built-in favourites category.
 */
package com.fenvaza.mallcomm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvaza.mallcomm.Helpers.ItemFlags;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    @Test
    public void aFeedSourceReplacesAListSegueAndUnknownTypesOpenAsLists() throws Exception {
        JSONObject feed = new JSONObject().put("feed_content_type", "movie").put("feed_view_type", "segue_carousel")
                .put("feed_map", new JSONObject()).put("feed_url", "http://localhost/films");
        // The type is segue1, but the config's feed_view_type is expected to win for both getSegue
        // and getType.
        JSONObject films = new JSONObject().put("id", 5).put("name", "Films").put("type", "segue1").put("config", feed);
        Category category = Category.fromJson(films);
        assertEquals(ItemFlags.segue_carousel, category.getSegue());
        assertEquals("segue_carousel", category.getType());
        // put changes films itself, so this call and the later id -3 call both parse the same
        // object, with type segue_my_events and the feed config still present.
        assertEquals(ItemFlags.segue_my_events, Category.fromJson(films.put("type", "segue_my_events")).getSegue());

        category.setType("segue_not_known");
        assertEquals(ItemFlags.segue1, category.getSegue());
        // This object parsed with id 5 and the same type just above, so only the id of -3 makes
        // the result null.
        assertNull(Category.fromJson(films.put("id", -3)));
        Category favourites = ItemFlags.app_favourites.getCategory(RuntimeEnvironment.getApplication());
        assertTrue(favourites.isValid());
        assertEquals("Favourites", favourites.name);
    }
}
