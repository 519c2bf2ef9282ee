/*
 * Drives Green Bowl's checkout through the running app. Each test starts from a basket holding one
 * customised bowl, places the order through PaymentConfirmViewModel, and then shows the additions,
 * pay, history or details screen in the main tab. Rows are found by their visible text after the
 * RecyclerView is forced to lay out at a fixed size, and most checks wait for asynchronous state
 * with waitFor. Tests also check which row objects stay registered on the EventBus once lists are
 * replaced or screens close. The static helper subscribed is shared with ShopScreensTest.
 */
package com.fenvaza.mallcomm.ordering.screens;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.Helpers.CategoryOpener;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.checkout.order.OrderStatus;
import com.fenvaza.mallcomm.checkout.order.OrderStatusUpdate;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.fragments.TabFragment;
import com.fenvaza.mallcomm.integrations.payments.PaymentsStandIn;
import com.fenvaza.mallcomm.k0.d.ItemAdapter;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.ordering.viewmodel.InfoActionItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderLineItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItem;
import com.fenvaza.mallcomm.ordering.viewmodel.PaymentConfirmViewModel;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ApiRequests;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.google.android.material.textfield.TextInputLayout;
import com.mallcommapp.savills.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Checkout, payment, order history and dispute of the Green Bowl shop (local id 23), signed in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /**
     * The activity set up for each test; tab() reads its fragment container.
     */
    private MainActivity main;
    /**
     * The shop loaded during setup; tests read its basket, screen and placed order through it.
     */
    private ShopContext shop;

    @Before
    public void aBowlInTheBasket() throws Exception {
        MainActivityTest.signInAsAlex();
        CategoryManager.getInstance().fetchDefault().execute();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity must show its tab with an active fragment before screens are pushed onto
        // it.
        waitFor(() -> tab() != null && tab().getActiveFragment() != null);
        ApiClient.clearSession();
        AtomicReference<ShopContext> loaded = new AtomicReference<>();
        // loadContext answers through a callback, so the reference is polled until it is set.
        ApiClient.getInstance().loadContext(23, loaded::set);
        waitFor(() -> loaded.get() != null);
        shop = loaded.get();
        // Any lines already in the basket are removed one at a time from index 0; the loop ends
        // only if each removeItem lowers the count.
        while (shop.getBasket().getItemCount() > 0) {
            shop.removeItem(shop.getBasket().getItems().get(0));
        }
        Product bowl = shop.getMenu().getCategories().getItems().get(0).getProducts().get(0);
        shop.openProduct(bowl);
        // openProduct puts a ProductSelection on the shop's screen, where it is read back and
        // given a dimension value.
        ProductSelection choice = (ProductSelection) shop.getScreen().getValue();
        // This is value index 1 of the first dimension, and the totals asserted below price this
        // bowl line at 1050.
        choice.addDimension(bowl.getDimensions().getItems().get(0).getValues().getItems().get(1));
        shop.openOrder(choice);
    }

    @After
    public void unpaid() {
        // setPaid is static, so the flag is reset after every test and the next test starts
        // unpaid.
        PaymentsStandIn.setPaid(false);
    }

    /**
     * Returns null until the content container holds a TabFragment, which lets waitFor conditions
     * test it without a failing cast.
     */
    private TabFragment tab() {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        return shown instanceof TabFragment ? (TabFragment) shown : null;
    }

    /** The basket's confirm row places the order, and the checkout opens as the shop's screen. */
    private <T extends MallcommFragment> T checkout(T screen) throws Exception {
        // The result arrives later, so the wait needs both the shop's screen to be the basket's
        // checkout and a placed order from getFulfillment before any checkout screen is shown.
        new PaymentConfirmViewModel(shop).confirm();
        waitFor(() -> shop.getScreen().getValue() == shop.getBasket().getCheckout() && shop.getBasket().getFulfillment() != null);
        return show(screen);
    }

    private <T extends MallcommFragment> T show(T screen) throws Exception {
        // Pushing the fragment is not immediate, and the wait also needs its view because row and
        // list read from it.
        NavigationManager.getInstance().getState().showFragment(screen);
        waitFor(() -> tab().getActiveFragment() == screen && screen.getView() != null);
        return screen;
    }

    private static RecyclerView list(Fragment screen) {
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        // Measuring and laying out at 1080 by 4000 makes the RecyclerView create and place child
        // views without a window, so rows past that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row of the screen's list that shows this text, once it does. */
    private static View row(Fragment screen, String text) throws Exception {
        View[] found = new View[1];
        // Each poll lays the list out again and searches its children, so a row that binds later
        // is still found.
        waitFor(() -> (found[0] = find(list(screen), text)) != null);
        // Climbs from the matched TextView to the list's direct child, the whole row, so that
        // clicks and findViewById act on the row rather than on the text.
        while (found[0].getParent() != list(screen)) {
            found[0] = (View) found[0].getParent();
        }
        return found[0];
    }

    private static View find(View view, String text) {
        // Matches only shown TextViews whose text contains the search text, so "Station Road" also
        // finds "5 Station Road"; the search is depth-first and returns the first match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // The loop condition also covers plain views: a non-group never enters the loop, and the
        // method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows of the screen's list that are registered on the event bus. */
    static List<Object> subscribed(Fragment screen) {
        RecyclerView list = list(screen);
        List<Object> rows = new ArrayList<>();
        // Walks the adapter's items rather than the laid-out children, so rows outside the
        // measured area are counted too; each item's payload is the row's object.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            rows.add(((ItemAdapter) list.getAdapter()).getItem(i).getPayload());
        // Keeps only the payloads that the default EventBus holds, and tests recheck these after a
        // list change or a closed screen.
        rows.removeIf(row -> !EventBus.getDefault().isRegistered(row));
        return rows;
    }

    private static Dialog dialog() {
        // Runs pending main-looper work first, so a dialog opened by the preceding click is
        // showing before the latest one is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static TextInputLayout field(Dialog dialog, int index) {
        // Fields are TextInputLayouts in field_container, addressed by position; the tests use 0
        // to 3, and 3 is the postcode.
        return (TextInputLayout) ((ViewGroup) dialog.findViewById(R.id.field_container)).getChildAt(index);
    }

    private static void pick(TextInputLayout field, int item) {
        // Clicking the field's EditText opens an AlertDialog list; the item is picked from it and
        // the looper is idled so the choice reaches the field.
        field.getEditText().performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(picker).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deliveryNeedsACompleteAddressWhichTheDialogTakes() throws Exception {
        FoodOrderCheckoutAdditionsFragment screen = checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        row(screen, "Delivery or collection").findViewById(R.id.delivery_price).performClick();
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());

        // Submitting the empty form keeps the dialog open and marks field 0 with the generic
        // required error and field 3 with the postcode message.
        dialog.findViewById(R.id.button_submit).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.error_field_required), field(dialog, 0).getError().toString());
        assertEquals("Please enter your postcode", field(dialog, 3).getError().toString());
        pick(field(dialog, 0), 1);
        pick(field(dialog, 1), 0);
        field(dialog, 2).getEditText().setText("5");
        // Typing 123 shows 12-3 because a hyphen goes after the second digit; 12345 later becomes
        // 12-345.
        field(dialog, 3).getEditText().setText("123");
        assertEquals("12-3", field(dialog, 3).getEditText().getText().toString());
        dialog.findViewById(R.id.button_submit).performClick();
        // Three digits fail the XX-XXX pattern, so the dialog stays open.
        assertEquals("Please enter a valid postcode (XX-XXX)", field(dialog, 3).getError().toString());
        assertTrue(dialog.isShowing());
        field(dialog, 3).getEditText().setText("12345");
        dialog.findViewById(R.id.button_submit).performClick();
        assertFalse(dialog.isShowing());

        assertTrue(shop.getBasket().getCheckout().getDeliveryChoice().getAddress().toDisplayText().toString().contains("5 Station Road"));
        assertEquals("12-345", shop.getBasket().getCheckout().getDeliveryChoice().getAddress().getPostalCode());
        row(screen, "Station Road");
        row(screen, "+£3.00");
        // The total is 1050 for the bowl, 300 for delivery (the +£3.00 row) and 50, the same £0.50
        // an empty basket totals in ShopScreensTest.
        assertEquals(1050 + 300 + 50, shop.getBasket().getCheckout().getTotal().getValue());
        row(screen, "Delivery or collection").findViewById(R.id.collection_price).performClick();
        // Collection drops the 300 delivery charge, which leaves 1050 + 50.
        waitFor(() -> shop.getBasket().getCheckout().getTotal().getValue() == 1050 + 50);
    }

    @Test
    public void aValidDiscountCodeLowersTheTotalAndAnUnknownOneShowsTheError() throws Exception {
        FoodOrderCheckoutAdditionsFragment screen = checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        row(screen, "Enter your code").performClick();
        Dialog dialog = dialog();
        EditText code = dialog.findViewById(R.id.edit_code);
        code.setText("NOSUCH");
        dialog.findViewById(R.id.button_submit).performClick();
        // The error is set asynchronously, so the test waits for any text before comparing it.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.text_error)).getText().length() > 0);
        assertEquals(screen.getString(R.string.ordering_discount_error), ((TextView) dialog.findViewById(R.id.text_error)).getText().toString());
        assertTrue(dialog.isShowing());

        // The code is entered in lower case with a space, and the screen later shows it as
        // GREEN10.
        code.setText("green 10");
        dialog.findViewById(R.id.button_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        // 105 is one tenth of the 1050 bowl line, and the 50 is not reduced.
        assertEquals(1050 - 105 + 50, shop.getBasket().getCheckout().getTotal().getValue());
        row(screen, "GREEN10");
    }

    @Test
    public void theAdditionsScreenUnregistersTheLinesItReplacesAndItsRowsWhenItCloses() throws Exception {
        FoodOrderCheckoutAdditionsFragment screen = checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        row(screen, "Teriyaki Chicken Bowl");
        List<Object> rows = subscribed(screen);
        // Two rows are registered. The second is the order summary, whose lines LiveData holds
        // line items that are registered on their own.
        assertEquals(2, rows.size());
        OrderSummaryItem summary = (OrderSummaryItem) rows.get(1);
        List<OrderLineItem> lines = summary.getLines().getValue();
        assertTrue(EventBus.getDefault().isRegistered(lines.get(0)));
        // Switching to collection gives the summary a new lines list, and the old list's first
        // line must then be unregistered.
        row(screen, "Delivery or collection").findViewById(R.id.collection_price).performClick();
        waitFor(() -> summary.getLines().getValue() != lines);
        assertFalse(EventBus.getDefault().isRegistered(lines.get(0)));
        // Going back closes the additions screen, after which neither registered row may remain on
        // the bus.
        main.onBackPressed();
        waitFor(() -> tab().getActiveFragment() != screen);
        assertFalse(EventBus.getDefault().isRegistered(rows.get(0)) || EventBus.getDefault().isRegistered(rows.get(1)));
    }

    @Test
    public void theOrderIsSubmittedAndAnUnpaidPaymentIsRefused() throws Exception {
        FoodOrderCheckoutAdditionsFragment additions = checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        // Clearing the screen value first means the assertSame below proves that the Continue tap
        // set it to the shop.
        shop.getScreen().setValue(null);
        row(additions, "Continue").performClick();
        assertSame(shop, shop.getScreen().getValue());

        FoodOrderCheckoutPayFragment pay = show(FoodOrderCheckoutPayFragment.newInstance("Order food", 23));
        row(pay, "Payment method").performClick();
        row(pay, "Pay now").performClick();
        // Opening the method row without choosing leaves no method, so Pay now only shows the
        // select-a-method toast.
        assertEquals(pay.getString(R.string.ordering_payment_option_please_select), ShadowToast.getTextOfLatestToast());

        PaymentsStandIn.setPaid(true);
        RecyclerView list = list(pay);
        // The method is set directly on the row's payload. The adapter position of the Payment
        // method row gives its InfoActionItem, and its productInfo gets a value whose text is
        // pm_card.
        InfoActionItem method = (InfoActionItem) ((ItemAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row(pay, "Payment method"))).getPayload();
        method.getProductInfo().setValue(() -> "pm_card");
        row(pay, "pm_card");
        row(pay, "Pay now").performClick();
        // Paid is now true, so the tap starts a payment and the processing toast appears.
        waitFor(() -> pay.getString(R.string.ordering_checkout_payment_processing).equals(ShadowToast.getTextOfLatestToast()));
        int[] ticks = {0};
        // Polls a condition that only counts, so the second tap comes after 51 checks; the
        // please-wait toast then shows that the first payment still blocks a new one.
        waitFor(() -> ++ticks[0] > 50);
        row(pay, "Pay now").performClick();
        assertEquals(pay.getString(R.string.ordering_checkout_payment_please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payingKeepsTheOrderThatTheServerUpdatedInTheBasket() throws Exception {
        checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        Order placed = shop.getBasket().getFulfillment();
        FoodOrderCheckoutPayFragment pay = show(FoodOrderCheckoutPayFragment.newInstance("Order food", 23));
        row(pay, "Payment method").performClick();
        PaymentsStandIn.setPaid(true);
        RecyclerView list = list(pay);
        ((InfoActionItem) ((ItemAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row(pay, "Payment method"))).getPayload()).getProductInfo().setValue(() -> "pm_card");
        row(pay, "pm_card");
        row(pay, "Pay now").performClick();
        waitFor(() -> pay.getString(R.string.ordering_checkout_payment_processing).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shop.getBasket().getFulfillment().getUpdatedAt().isAfter(placed.getUpdatedAt()));
    }

    @Test
    public void theOrderFoodEntryListsTheOrdersAndTheDetailsTakeADispute() throws Exception {
        checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        String ref = shop.getBasket().getFulfillment().getOrderRef();
        // Opened with a null second argument; the wait below needs FoodOrderHistoryFragment to
        // become the tab's active screen.
        CategoryOpener.openCategory(main, null, 109, NavigationManager.getInstance().getState());
        waitFor(() -> tab().getActiveFragment() instanceof FoodOrderHistoryFragment);
        row(tab().getActiveFragment(), "Payment pending");
        row(tab().getActiveFragment(), ref).performClick();
        waitFor(() -> tab().getActiveFragment() instanceof FoodOrderHistoryDetailsFragment);
        FoodOrderHistoryDetailsFragment details = (FoodOrderHistoryDetailsFragment) tab().getActiveFragment();
        row(details, "Teriyaki Chicken Bowl");
        row(details, "Orders are ready to collect in about 15 minutes.");
        row(details, "Report a problem with this order?").performClick();
        Dialog dialog = dialog();
        assertEquals("Order " + ref, ((TextView) dialog.findViewById(R.id.text_order)).getText().toString());
        // Submitting the report closes the dialog at once, and the details then show the reported
        // row.
        dialog.findViewById(R.id.button_submit).performClick();
        assertFalse(dialog.isShowing());
        row(details, "This order has been reported");
        // Fetches the order again by ref through the API, so the disputed flag is checked outside
        // the screen's own state.
        assertTrue(ApiRequests.OrderRequests.getOrder(shop, ref).execute().getData().getDisputed());
    }

    @Test
    public void aStatusUpdateRetitlesTheOrdersHeaderAndSummaryAndTheClosedListLeavesTheBus() throws Exception {
        checkout(FoodOrderCheckoutAdditionsFragment.newInstance("Order food", 23));
        String ref = shop.getBasket().getFulfillment().getOrderRef();
        CategoryOpener.openCategory(main, null, 109, NavigationManager.getInstance().getState());
        waitFor(() -> tab().getActiveFragment() instanceof FoodOrderHistoryFragment);
        Fragment history = tab().getActiveFragment();
        row(history, ref);
        List<Object> headers = subscribed(history);
        // The update's updated_at is far later than the new order's, so it counts as newer and is
        // applied.
        EventBus.getDefault().post(new OrderStatusUpdate(ref, new JSONObject("{\"status\":\"PREPARING\",\"updated_at\":\"2099-01-01 10:00:00\"}")));
        row(history, "Order status: Preparing");
        row(history, ref).performClick();
        waitFor(() -> tab().getActiveFragment() instanceof FoodOrderHistoryDetailsFragment);
        Fragment details = tab().getActiveFragment();
        row(details, "Teriyaki Chicken Bowl");
        EventBus.getDefault().post(new OrderStatusUpdate(ref, new JSONObject("{\"status\":\"COLLECTION_READY\",\"updated_at\":\"2099-01-01 11:00:00\"}")));
        row(details, "Order status: Ready for collection");
        // Two backs leave the details and then the history; headers was captured while the history
        // was showing.
        main.onBackPressed();
        main.onBackPressed();
        waitFor(() -> tab().getActiveFragment() != history);
        headers.removeIf(header -> !EventBus.getDefault().isRegistered(header));
        // Comparing against the text [] makes a failure print the rows that are still registered.
        assertEquals("[]", headers.toString());
    }

    @Test
    public void theDetailsOfAnOrderWhoseShopDoesNotLoadStopRefreshing() throws Exception {
        FoodOrderHistoryDetailsFragment details = show(FoodOrderHistoryDetailsFragment.newInstance("Order food", 21, "FO1"));
        waitFor(() -> !details.isBusy());
    }

    @Test
    public void orderStatusParsesLabelsAndOnlyANewerChangeForThisOrderApplies() throws Exception {
        assertEquals(OrderStatus.NULL, OrderStatus.parse("NO_SUCH"));
        assertEquals("Order status: Payment pending", OrderStatus.parse("PAYMENT_PENDING").getLabel().toString());
        // A payment-pending order is editable, and after it moves to PREPARING it is not.
        Order order = new Order(shop, new JSONObject("{\"orderRef\":\"FO1\",\"status\":\"PAYMENT_PENDING\",\"updated_at\":\"2026-01-01 10:00:00\"}"));
        assertTrue(order.isEditable());
        // The update is refused for another ref, for an earlier updated_at, and for the same
        // status at a later time.
        assertFalse(order.applyStatusUpdate(new OrderStatusUpdate("FO2", new JSONObject("{\"status\":\"PREPARING\",\"updated_at\":\"2026-01-01 11:00:00\"}"))));
        assertFalse(order.applyStatusUpdate(new OrderStatusUpdate("FO1", new JSONObject("{\"status\":\"PREPARING\",\"updated_at\":\"2026-01-01 09:00:00\"}"))));
        assertFalse(order.applyStatusUpdate(new OrderStatusUpdate("FO1", new JSONObject("{\"status\":\"PAYMENT_PENDING\",\"updated_at\":\"2026-01-01 11:00:00\"}"))));
        assertTrue(order.applyStatusUpdate(new OrderStatusUpdate("FO1", new JSONObject("{\"status\":\"PREPARING\",\"updated_at\":\"2026-01-01 11:00:00\"}"))));
        assertEquals(OrderStatus.PREPARING, order.getStatus());
        assertFalse(order.isEditable());
        // This updated_at lies between the order's first time and the time of the update applied
        // above, so the merge is refused: the comparison is against the latest applied time.
        assertFalse(order.mergeFrom(new Order(shop, new JSONObject("{\"orderRef\":\"FO1\",\"status\":\"COMPLETE\",\"updated_at\":\"2026-01-01 10:30:00\"}"))));
        assertTrue(order.mergeFrom(new Order(shop, new JSONObject("{\"orderRef\":\"FO1\",\"status\":\"COMPLETE\",\"disputed\":true,\"updated_at\":\"2026-01-01 12:00:00\"}"))));
        assertTrue(order.getDisputed());
        assertEquals(OrderStatus.NULL, OrderStatus.parse(null));
    }
}
