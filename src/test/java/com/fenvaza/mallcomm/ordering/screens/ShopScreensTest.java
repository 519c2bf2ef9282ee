/*
 * Walks Green Bowl's shop screens in the running app as a guest. The store tile opens the menu, a
 * product is customised and added, and the basket changes counts, removes lines and opens
 * checkout. Each screen's rows are read as their visible non-button texts joined by " | ". Tests
 * mostly wait until a row with an exact text appears, because the screens update asynchronously.
 * The last test checks that the rows of replaced lists and closed screens leave the EventBus.
 */
package com.fenvaza.mallcomm.ordering.screens;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.streams.LocalDetailsFragment;
import com.mallcommapp.savills.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Green Bowl's shop in the running app: its menu, a product's choice and the basket, each a screen in the tab. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    private MainActivity main;
    private ShopContext shop;

    @Before
    public void signInStartAndEmptyTheBasket() throws Exception {
        main = MainActivityTest.startAsGuest();
        waitFor(() -> active() != null);
        ApiClient.clearSession();
        AtomicReference<ShopContext> loaded = new AtomicReference<>();
        ApiClient.getInstance().loadContext(23, loaded::set);
        waitFor(() -> loaded.get() != null);
        shop = loaded.get();
        // Lines are removed from index 0 until getItemCount is zero; the loop ends only if each
        // removeItem lowers that count.
        while (shop.getItemCount() > 0)
            shop.removeItem(shop.getBasket().getItems().get(0));
    }

    private Fragment active() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // Returns the tab's active screen, or null while the container shows something else.
        return shown instanceof TabFragment ? ((TabFragment) shown).getActiveFragment() : null;
    }

    /** The rows of the screen on show, each as its visible texts joined by " | ". */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView list = active().getView().findViewById(R.id.recycler_view);
        // A layout 6000 high gives the list room to create every row of these screens as children,
        // so child index i matches rows index i, which row relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons are left out, so a row's text holds only labels and values; texts are collected
        // depth-first in child order.
        if (view instanceof TextView && !(view instanceof Button) && view.isShown())
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The row on show that begins with this text. */
    private View row(String start) {
        List<String> rows = rows();
        RecyclerView list = active().getView().findViewById(R.id.recycler_view);
        // Matches by prefix, unlike waitForRow, which needs the whole joined text; the first
        // matching row wins.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(start))
                return list.getChildAt(i);
        // The message lists every row read, which shows what was on screen instead.
        throw new AssertionError("no row " + start + " in " + rows);
    }

    private void waitForRow(String text) throws Exception {
        // Each poll rereads all rows and needs an exact match, so a row that shows only part of
        // the text does not count.
        waitFor(() -> active() != null && active().getView() != null && rows().contains(text));
    }

    @Test
    public void theStoresOrderTileOpensItsShopsMenu() throws Exception {
        // Category 104 with the name Green Bowl and id 23 builds the store page. Its left tile
        // must read Order now with a visible text colour and no flat colour background, and
        // tapping it shows the menu.
        NavigationManager.getInstance().getState().showFragment(
                LocalDetailsFragment.newInstance(CategoryManager.getInstance().findCategory(104), "Green Bowl", 23));
        waitFor(() -> active() instanceof LocalDetailsFragment && active().getView() != null
                && active().getView().findViewById(R.id.tile_left) != null);
        TextView tile = active().getView().findViewById(R.id.tile_left);
        assertEquals("Order now", tile.getText().toString());
        assertNotEquals("the tile's text shows", 0, Color.alpha(tile.getCurrentTextColor()));
        assertFalse("the tile keeps the button's own background", tile.getBackground() instanceof ColorDrawable);
        tile.performClick();
        waitForRow("Bowls | Build your own bowl");
        assertTrue(active() instanceof FoodOrderMenuFragment);
        // An empty basket already shows £0.50 beside a count of 0.
        assertEquals("[Bowls | Build your own bowl, Smoothies | Blended to order, View basket | 0 | £0.50]", rows().toString());
    }

    @Test
    public void aProductIsChosenFromTheMenuAndGoesInTheBasket() throws Exception {
        FoodOrderMenuFragment.open(shop);
        waitForRow("Smoothies | Blended to order");
        row("Bowls").performClick();
        waitForRow("Teriyaki Chicken Bowl | Rice, chicken, greens | From £8.50");
        row("Teriyaki").performClick();
        waitForRow("Add to basket | £8.50");
        assertTrue(active() instanceof FoodOrderProductFragment);
        // Regular is checked at first and the price starts at £8.50; choosing Large raises it to
        // £10.50.
        assertTrue(((CheckedTextView) row("Regular").findViewById(R.id.text_title)).isChecked());

        row("Large").performClick();
        waitForRow("Add to basket | £10.50");
        // There are four taps on Avocado and one on Egg, but only three avocados are kept: £10.50
        // + 3 × £1.50 = £15.00.
        for (int i = 0; i < 4; i++)
            row("Avocado").findViewById(R.id.button_plus).performClick();
        row("Egg").findViewById(R.id.button_plus).performClick();
        waitForRow("Avocado | 3 | + £1.50");
        // Extras holds at most 3 in all, so the egg is not taken.
        waitForRow("Add to basket | £15.00");
        // Choosing options does not touch the basket until Add to basket is tapped.
        assertEquals(0, shop.getItemCount());
        row("Avocado").findViewById(R.id.button_minus).performClick();
        row("Egg").findViewById(R.id.button_minus).performClick();
        row("Avocado").findViewById(R.id.button_plus).performClick();
        // £12.00 is £10.50 plus one avocado at £1.50.
        waitForRow("Add to basket | £12.00");
        assertTrue(rows().contains("Avocado | 1 | + £1.50"));

        row("Add to basket").performClick();
        waitFor(() -> active() instanceof FoodOrderBasketFragment);
        // The basket line shows the size and each extra on separate lines within one text.
        waitForRow("Teriyaki Chicken Bowl | Large \n+ Avocado  | 1 | £12.00");
        assertEquals(1, shop.getItemCount());
    }

    @Test
    public void theBasketChangesCountsRemovesLinesAndChecksOut() throws Exception {
        FoodOrderMenuFragment.open(shop);
        waitForRow("Smoothies | Blended to order");
        // Opens the first product of the second category, the smoothie, directly instead of
        // through the menu rows.
        shop.openProduct(shop.getMenu().getCategories().getItems().get(1).getProducts().get(0));
        waitForRow("Add to basket | £4.50");
        row("Add to basket").performClick();
        waitForRow("Berry Smoothie | 1 | £4.50");
        String labels = "Subtotal\nDiscount\nTax\nFee tax\nTotal | ";
        // The totals row lists all the labels, then all the values. Here and at each later check,
        // the total is £0.50 above the subtotal.
        assertTrue(rows().contains(labels + "£4.50\n£0.00\n£0.85\n£0.10\n£5.00"));

        row("Berry Smoothie").findViewById(R.id.button_plus).performClick();
        waitForRow("Berry Smoothie | 2 | £9.00");
        waitForRow(labels + "£9.00\n£0.00\n£1.60\n£0.10\n£9.50");
        row("Berry Smoothie").findViewById(R.id.button_minus).performClick();
        waitForRow("Berry Smoothie | 1 | £4.50");
        // Two backs leave the basket and the product for the menu, whose basket row now shows one
        // item at £5.00.
        main.onBackPressed();
        main.onBackPressed();
        waitForRow("View basket | 1 | £5.00");
        row("View basket").performClick();
        waitForRow("Berry Smoothie | 1 | £4.50");

        row("Checkout").performClick();
        waitFor(() -> active() instanceof FoodOrderCheckoutAdditionsFragment);
        main.onBackPressed();
        waitFor(() -> active() instanceof FoodOrderBasketFragment);
        // Removing the only line leaves the two rows that are not lines, and the basket count
        // drops to zero.
        row("Berry Smoothie").findViewById(R.id.button_remove).performClick();
        waitForRow(labels + "£0.00\n£0.00\n£0.10\n£0.10\n£0.50");
        waitFor(() -> rows().size() == 2);
        assertEquals(0, shop.getItemCount());
    }

    @Test
    public void theRowsOfAReplacedListOrAClosedScreenLeaveTheEventBus() throws Exception {
        FoodOrderMenuFragment.open(shop);
        waitForRow("Smoothies | Blended to order");
        row("Bowls").performClick();
        waitForRow("Teriyaki Chicken Bowl | Rice, chicken, greens | From £8.50");
        List<Object> bowls = CheckoutTest.subscribed(active());
        row("Teriyaki").performClick();
        waitForRow("Add to basket | £8.50");
        List<Object> product = CheckoutTest.subscribed(active());
        row("Add to basket").performClick();
        waitFor(() -> active() instanceof FoodOrderBasketFragment && active().getView() != null && rows().size() == 3);
        List<Object> basket = CheckoutTest.subscribed(active());
        // The counts are joined into one string so a failure shows all three: 1 for the bowls
        // list, 5 for the product screen and 2 for the basket.
        assertEquals("1 5 2", bowls.size() + " " + product.size() + " " + basket.size());

        row("Teriyaki").findViewById(R.id.button_remove).performClick();
        waitFor(() -> rows().size() == 2);
        // Every basket row captured before the removal must have left the bus.
        basket.removeIf(row -> !EventBus.getDefault().isRegistered(row));
        assertEquals("[]", basket.toString());
        // Three backs return from the basket through the product and the bowls list to the menu.
        for (int i = 0; i < 3; i++)
            main.onBackPressed();
        waitForRow("Smoothies | Blended to order");
        bowls.addAll(product);
        bowls.removeIf(row -> !EventBus.getDefault().isRegistered(row));
        assertEquals("[]", bowls.toString());
        assertEquals(1, CheckoutTest.subscribed(active()).size());
    }
}
