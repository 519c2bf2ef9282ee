/*
 * Exercises the context of shop 23, loaded from the server after signing in as ALEX: its menu, its
 * basket, price totals, discounts, orders, addon rules and payments. The server keeps the basket
 * across reloads, so each test starts from a freshly loaded context whose basket has been emptied.
 * largeBowlWithAvocado builds the selection that most of the price checks rest on. Tests that
 * reopen the shop pause before reloading and then expect their changes to be back.
 */
package com.fenvaza.mallcomm.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.api.services.ordering.types.product.AddonProduct;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;
import com.fenvaza.mallcomm.checkout.order.DiscountGroup;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.integrations.IntegrationManager;
import com.fenvaza.mallcomm.payment.api.customer.CustomerData;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;
import com.fenvaza.mallcomm.order.basket.ProductSelection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ShopContextTest {
    /**
     * The context under test; open() replaces it when a test reloads the shop.
     */
    private ShopContext shop;

    @Before
    public void signInAndOpenTheShop() throws Exception {
        MainActivityTest.signInAsAlex();
        shop = open();
        // The basket survives between loads, so leftovers from an earlier test are removed one
        // line at a time until it is empty.
        while (shop.getBasket().getItemCount() > 0) {
            shop.removeItem(shop.getBasket().getItems().get(0));
        }
    }

    private static ShopContext open() throws Exception {
        // The client session is cleared before every load; the reopen tests rely on getting a
        // fresh context whose basket comes back from the server.
        ApiClient.clearSession();
        AtomicReference<ShopContext> loaded = new AtomicReference<>();
        ApiClient.getInstance().loadContext(23, loaded::set);
        // Polls up to 500 times at 20 ms, about ten seconds, pumping the main looper so the
        // callback can run. On time-out, open returns null.
        for (int i = 0; i < 500 && loaded.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return loaded.get();
    }

    /** The Teriyaki bowl, large, with avocado: 10.50 + 1.50. */
    private ProductSelection largeBowlWithAvocado() {
        // Picks by position: dimension value 1 and addon product 0 are taken as the large size and
        // the avocado. Reordering the server's menu would change the price that every total below
        // depends on.
        Product bowl = shop.getMenu().getCategories().getItems().get(0).getProducts().get(0);
        shop.openProduct(bowl);
        // openProduct publishes the new selection as the screen value, which is where it is read
        // from.
        ProductSelection choice = (ProductSelection) shop.getScreen().getValue();
        choice.addDimension(bowl.getDimensions().getItems().get(0).getValues().getItems().get(1));
        choice.addIfRequired(bowl.getAddons().getItems().get(0).getProducts().get(0));
        return choice;
    }

    @Test
    public void theShopLoadsWithItsMenuCitiesAndMoney() {
        assertEquals("green-bowl", shop.getRestaurantId());
        assertEquals(2, shop.getMenu().getCategories().getItems().size());
        assertEquals("Teriyaki Chicken Bowl", shop.getMenu().getCategories().getItems().get(0).getProducts().get(0).getName());
        assertEquals("Mill Lane", shop.getCities().findCity("1").findStreet("11").getName());
        // Money is held in minor units: 1234 formats as £12.34.
        assertEquals("£12.34", shop.createMoney(1234).format());
        assertEquals(0, shop.getBasket().getItemCount());
        ApiClient.getInstance().fetchShop(21, none -> assertNull(none));
    }

    @Test
    public void aChosenProductGoesInTheBasketWithDeliveryFeesAndTheFreeThreshold() throws Exception {
        ProductSelection choice = largeBowlWithAvocado();
        assertTrue(choice.isComplete());
        shop.openOrder(choice);
        BasketCalculator totals = shop.getBasket().getCheckout();
        // Subtotal 1050 + 150 = 1200; the total adds a further 50 even before a delivery mode is
        // set.
        assertEquals(1200, totals.getSubtotal().getValue());
        assertEquals(1250, totals.getTotal().getValue());

        totals.setFulfillmentRule(DeliveryMode.delivery);
        // Delivery adds a 300 fee: 1200 + 50 + 300 = 1550.
        assertEquals(1550, totals.getTotal().getValue());
        shop.increaseQuantity(choice);
        // Two bowls: 2400 + 50 + 300 = 2750.
        assertEquals(2750, totals.getTotal().getValue());
        shop.increaseQuantity(choice);
        shop.increaseQuantity(choice);
        // Four bowls: 4800 + 50 = 4850, so once past the free threshold the 300 delivery fee drops
        // to zero.
        assertEquals(4850, totals.getTotal().getValue());

        shop.decreaseQuantity(choice);
        shop.decreaseQuantity(choice);
        // Two bowls remain. The pause comes before reopening, and the reopened shop must find a
        // quantity of 2 in the saved basket.
        Thread.sleep(500);
        ShopContext again = open();
        assertEquals(2, again.getBasket().getTotalQuantity());
        again.removeItem(again.getBasket().getItems().get(0));
        // Removing the only line empties the basket again.
        assertEquals(0, again.getItemCount());
    }

    @Test
    public void theSameProductAddedAfterTheShopReopensJoinsItsSavedLine() throws Exception {
        shop.openOrder(largeBowlWithAvocado());
        Thread.sleep(500);
        shop = open();
        shop.openOrder(largeBowlWithAvocado());
        // The second identical selection after the reload merges into the line loaded from the
        // server, giving one line with a quantity of 2 rather than two lines.
        assertEquals(1, shop.getBasket().getItemCount());
        assertEquals(2, shop.getItemCount());
    }

    @Test
    public void aSavedLineWithoutAPriceLeavesTheBasketAndItsIndex() throws Exception {
        // The saved line's product has no price. The Basket loaded from it drops that line, and
        // adding it again afterwards gives a single line with count 1, so nothing of the dropped
        // line is left to merge with.
        JSONObject line = new JSONObject().put("quantity", 1).put("product", new JSONObject("{\"id\":7,\"name\":\"Gone\"}"));
        Basket saved = new Basket(shop, new JSONObject().put("uuid", "b1").put("basket", new JSONArray().put(line)));
        assertEquals(0, saved.getItemCount());
        assertEquals(1, saved.addProduct(new ProductSelection(shop, line)));
        assertEquals(1, saved.getItemCount());
    }

    @Test
    public void aSavedAddressKeepsOnlyTheCityAndStreetIdsThatTheShopStillHas() throws Exception {
        // City 1 exists but street 99 does not, so only the city id is kept. City 9 is unknown, so
        // both ids are dropped even though street 11 exists under city 1.
        String shipping = "{\"shipping\":{\"address\":{\"line1\":\"5 Gone Street\",\"city\":\"Riverside\"}},\"metadata\":";
        shop.setCustomer(new CustomerData(shop.getCities(), new JSONObject(shipping + "{\"cityID\":\"1\",\"streetID\":\"99\"}}")));
        JSONObject sent = shop.getBasket().getCheckout().getDeliveryChoice().getAddress().toJson();
        assertEquals("1", sent.get("cityID"));
        assertTrue(sent.isNull("streetID"));
        shop.setCustomer(new CustomerData(shop.getCities(), new JSONObject(shipping + "{\"cityID\":\"9\",\"streetID\":\"11\"}}")));
        sent = shop.getBasket().getCheckout().getDeliveryChoice().getAddress().toJson();
        assertTrue(sent.isNull("cityID") && sent.isNull("streetID"));
    }

    @Test
    public void aKnownDiscountCodeLowersTheTotalAndAnUnknownOneIsRefused() {
        shop.openOrder(largeBowlWithAvocado());
        // Lower-case green10 here and GREEN10 below both resolve, so codes are matched regardless
        // of case.
        ApiResult<DiscountGroup> known = ApiRequests.DiscountRequests.getDiscount(shop, "green10").execute();
        shop.getBasket().getCheckout().setPromotion(known.getData());
        // The code takes 10% off the 1200 of items, which is -120, leaving 1250 - 120 = 1130. A
        // code the server does not know comes back unsuccessful.
        assertEquals(-120, shop.getBasket().getCheckout().getDiscountValue().getValue());
        assertEquals(1130, shop.getBasket().getCheckout().getTotal().getValue());
        assertFalse(ApiRequests.DiscountRequests.getDiscount(shop, "NOSUCH").execute().isSuccess());
    }

    @Test
    public void theOrderRequestSplitsTheDiscountIntoItsNetAndTaxParts() throws Exception {
        shop.openOrder(largeBowlWithAvocado());
        shop.getBasket().getCheckout().setPromotion(ApiRequests.DiscountRequests.getDiscount(shop, "GREEN10").execute().getData());
        JSONObject parts = shop.getBasket().getCheckout().toOrderRequest().toJson().getJSONObject("summary").getJSONObject("totals_discount");
        // The gross -120 splits into -100 net and -20 tax, which is what a price with 20% tax
        // included gives: 120 / 1.2 = 100.
        assertEquals("{\"net_discount\":-100,\"tax_discount\":-20,\"gross_discount\":-120}", parts.toString());
    }

    @Test
    public void anOrderIsPricedByTheServerListedAndDisputed() {
        shop.openOrder(largeBowlWithAvocado());
        shop.getBasket().getCheckout().setPromotion(ApiRequests.DiscountRequests.getDiscount(shop, "GREEN10").execute().getData());
        Order order = ApiRequests.OrderRequests.create(shop, shop.getBasket()).execute().getData();
        // The server prices the order at 1130, the same as the client's own calculation with the
        // discount.
        assertEquals(1130, order.getTotal().getValue());
        assertTrue(order.isEditable());
        assertEquals(-120, order.getEntity().getOrderSummary().discountValue);

        ItemList<Order> mine = ApiRequests.OrderRequests.getAll().execute().getData();
        // The new order comes last in the listed orders.
        assertEquals(order.getOrderRef(), mine.getItems().get(mine.getItems().size() - 1).getOrderRef());
        Order disputed = ApiRequests.OrderRequests.getDispute(shop, order.getOrderRef()).execute().getData();
        // Merging the disputed copy reports true and leaves the order flagged as disputed; the
        // shop can then find it by its reference.
        assertTrue(order.mergeFrom(disputed));
        assertTrue(order.getDisputed());
        assertNotNull(shop.findOrder(order.getOrderRef()));
    }

    @Test
    public void discountsOnDeliveryLowerTheFeeAndAFreeTotalLeavesOnlyTheFees() throws Exception {
        shop.openOrder(largeBowlWithAvocado());
        BasketCalculator totals = shop.getBasket().getCheckout();
        totals.setFulfillmentRule(DeliveryMode.delivery);
        totals.setPromotion(new DiscountGroup(shop, new JSONObject("{\"code\":\"HALF\",\"items\":[{\"target\":\"delivery\",\"type\":\"percent\",\"value\":50}]}")));
        // HALF takes 50% off the 300 delivery fee, leaving 150.
        assertEquals(150, totals.getDeliveryFee().getValue());
        totals.setPromotion(ApiRequests.DiscountRequests.getDiscount(shop, "FREEDELIVERY").execute().getData());
        // FREEDELIVERY removes the fee entirely: 1550 - 300 = 1250.
        assertEquals(1250, totals.getTotal().getValue());
        totals.setPromotion(new DiscountGroup(shop, new JSONObject("{\"code\":\"ALL\",\"items\":[{\"target\":\"total\",\"type\":\"free\"}]}")));
        // A free total zeroes the items but not the fees: 300 delivery + 50 = 350.
        assertEquals(350, totals.getTotal().getValue());
    }

    @Test
    public void addonRulesLimitTheChoiceAndTheMessageNamesWhatIsMissing() throws Exception {
        // Prices: the base (addon_id 0) costs 500, sauce 11 costs 50, side 21 costs 100 and extra
        // 31 costs 70. Sauce 12 has no price entry.
        Product wrap = new Product(shop, new JSONObject("{\"id\":9,\"name\":\"Wrap\",\"addons\":["
                + "{\"id\":1,\"name\":\"Sauce\",\"choice\":0,\"mandatory\":true,\"minQuantity\":1,\"maxQuantity\":1,\"products\":[{\"id\":11},{\"id\":12}]},"
                + "{\"id\":2,\"name\":\"Side\",\"choice\":1,\"maxQuantity\":2,\"products\":[{\"id\":21}]},"
                + "{\"id\":3,\"name\":\"Extra\",\"choice\":2,\"maxQuantity\":2,\"products\":[{\"id\":31}]}],"
                + "\"priceMatrix\":[{\"addon_id\":0,\"price\":{\"value\":500}},{\"addon_id\":11,\"price\":{\"value\":50}},"
                + "{\"addon_id\":21,\"price\":{\"value\":100}},{\"addon_id\":31,\"price\":{\"value\":70}}]}"));
        ProductSelection choice = new ProductSelection(shop, wrap);
        assertFalse(choice.isComplete());
        // The mandatory sauce group needs between 1 and 1, so the message names that group.
        assertEquals("Please select between 1 to 1 from Sauce", choice.validationMessage());
        List<AddonProduct> sauces = wrap.getAddons().getItems().get(0).getProducts();
        // addIfRequired returns the product's count after adding, or 0 when the add is refused.
        // The second sauce is refused because the group's single place is taken.
        assertEquals(1, choice.addIfRequired(sauces.get(0)));
        assertEquals(0, choice.addIfRequired(sauces.get(1)));
        AddonProduct side = wrap.getAddons().getItems().get(1).getProducts().get(0);
        assertEquals(1, choice.addIfRequired(side));
        // The side refuses a second copy even though its group allows 2. The extra below takes a
        // second copy and refuses a third; the two groups differ in their choice value.
        assertEquals(0, choice.addIfRequired(side));
        AddonProduct extra = wrap.getAddons().getItems().get(2).getProducts().get(0);
        choice.addIfRequired(extra);
        assertEquals(2, choice.addIfRequired(extra));
        assertEquals(0, choice.addIfRequired(extra));
        assertTrue(choice.isComplete());
        // 500 + 50 + 100 + 2 × 70 = 790.
        assertEquals(790, choice.getPrice().getValue());
    }

    @Test
    public void anAddonGroupTakesNoMoreThanItsMaxAcrossItsProducts() throws Exception {
        ProductSelection choice = largeBowlWithAvocado();
        List<AddonProduct> extras = choice.getProduct().getAddons().getItems().get(0).getProducts();
        choice.addIfRequired(extras.get(0));
        // largeBowlWithAvocado already added the avocado once, so two more adds reach 3. After
        // that, the group refuses another of its products.
        assertEquals(3, choice.addIfRequired(extras.get(0)));
        assertEquals(0, choice.addIfRequired(extras.get(1)));
        assertTrue(choice.isComplete());
        Product wrap = new Product(shop, new JSONObject("{\"id\":9,\"addons\":[{\"id\":2,\"name\":\"Side\",\"choice\":1,\"maxQuantity\":1,\"products\":[{\"id\":21},{\"id\":22}]}]}"));
        ProductSelection sides = new ProductSelection(shop, wrap);
        // With a group maximum of 1, the first side fills the group and the second is refused.
        assertEquals(1, sides.addIfRequired(wrap.getAddons().getItems().get(0).getProducts().get(0)));
        assertEquals(0, sides.addIfRequired(wrap.getAddons().getItems().get(0).getProducts().get(1)));
    }

    @Test
    public void paymentsAnswerUnpaid() {
        // Even with null arguments, the payments integration's flow answers that it cannot pay.
        assertFalse(IntegrationManager.getInstance().getPaymentsIntegration().createFlow(null, null, null).canPay());
    }
}
