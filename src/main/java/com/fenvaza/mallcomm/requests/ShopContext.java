package com.fenvaza.mallcomm.requests;

import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.checkout.delivery.CityList;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryAddress;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.core.commerce.requests.ordering.dispatch.DispatchConfig;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.order.basket.BasketItem;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.ordering.menu.MenuCategory;
import com.fenvaza.mallcomm.ordering.menu.MenuNode;
import com.fenvaza.mallcomm.ordering.model.IntValueHolder;
import com.fenvaza.mallcomm.payment.api.customer.CustomerData;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * One store's food-ordering shop as the signed-in user sees it: its money settings, fees, delivery
 * cities, menu and dispatch options, the user's basket (kept on the server) and orders. The
 * screen in front is {@link #getScreen()}: the menu or a menu node, the product being chosen, the
 * basket, the basket's checkout (its calculator), or this shop for its payment.
 */
public class ShopContext {
    /** Basket saves go to the server one after another, in the order made. */
    private static final Executor SAVES = Executors.newSingleThreadExecutor();
    private final int localId;
    private final String restaurantId, name, description, country, note, liveKey, testKey;
    private final Locale locale;
    private final Currency currency;
    private final int maxItems;
    private final FeeSchedule charges;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final MutableLiveData<Object> screen = new MutableLiveData<>();
    private CityList cities = new CityList();
    private CustomerData customer;
    private MenuCategory menu;
    private Basket basket;

    public ShopContext(int localId, JSONObject json) {
        this.localId = localId;
        restaurantId = JsonApiClient.optString(json, "restaurant_id");
        name = JsonApiClient.optString(json, "name");
        description = JsonApiClient.optString(json, "description");
        country = JsonApiClient.optString(json, "country");
        note = JsonApiClient.optString(json, "note");
        liveKey = JsonApiClient.optString(json, "live_publishable_key");
        testKey = JsonApiClient.optString(json, "test_publishable_key");
        locale = Locale.forLanguageTag(JsonApiClient.optString(json, "locale"));
        // Currency.getInstance throws for a code that is not an ISO 4217 currency code, so such a
        // shop fails to build here.
        currency = Currency.getInstance(JsonApiClient.optString(json, "currency"));
        // A missing max_items reads as 0.
        maxItems = JsonApiClient.optIntOrZero(json, "max_items");
        charges = new FeeSchedule(this, JsonApiClient.optJsonObject(json, "charges"));
    }

    /** Reads the shop's cities, menu and the user's basket (a new one if the server has none). */
    void load() {
        // A failed cities request keeps the empty list set at construction.
        ApiResult<CityList> cityResult = ApiRequests.OrderRequests.getDeliveryLocations(this).execute();
        if (cityResult.isSuccess() && cityResult.getData() != null) {
            cities = cityResult.getData();
        }
        menu = ApiRequests.Restaurants.get(this).execute().getData();
        ApiResult<Basket> saved = ApiRequests.Baskets.get(this).execute();
        // A basket counts as the server's only if it has a non-empty uuid. Otherwise a new one is
        // made, and its creation is queued with the saves so later updates follow it.
        if (saved.isSuccess() && saved.getData() != null && !saved.getData().getUuid().isEmpty()) {
            basket = saved.getData();
        } else {
            basket = new Basket(this);
            SAVES.execute(ApiRequests.Baskets.create(this, basket)::execute);
        }
    }

    public int getLocalId() { return localId; }
    public String getRestaurantId() { return restaurantId; }
    public String getDescription() { return description; }
    public String getDisplayText() { return name; }
    public String getCountry() { return country; }
    public String getNote() { return note; }
    public Locale getLocale() { return locale; }
    public Currency getCurrency() { return currency; }
    public int getMaxItems() { return maxItems; }
    public FeeSchedule getCharges() { return charges; }
    public CityList getCities() { return cities; }
    public CustomerData getCustomer() { return customer; }
    public MenuCategory getMenu() { return menu; }
    public Basket getBasket() { return basket; }
    public String getLivePublishableKey() { return liveKey; }
    public String getTestPublishableKey() { return testKey; }
    public MutableLiveData<Object> getScreen() { return screen; }

    /**
     * The amount is in minor units of the shop's currency, formatted by the shop's locale.
     */
    public Money createMoney(long minorAmount) {
        return Money.create(locale, currency, minorAmount);
    }

    public Money toMoney(long minorAmount) {
        return createMoney(minorAmount);
    }

    public Money getMoney(long minorAmount) {
        return createMoney(minorAmount);
    }

    /** Units in the basket. */
    public int getItemCount() {
        // Returns 0 before the basket is loaded.
        return basket != null ? basket.getTotalQuantity() : 0;
    }

    /** Lines in the basket. */
    public int getCount() {
        return basket != null ? basket.getItemCount() : 0;
    }

    /** The shop's widget as the action rows title it: by the shop's name. */
    public ShopContext getWidgetState() { return this; }
    public ShopContext getConfig() { return this; }
    public ShopContext getTitle() { return this; }
    public String getText() { return name; }

    /** The customer's saved address becomes the basket's delivery address. */
    public void setCustomer(CustomerData customer) {
        this.customer = customer;
        // The address is attached only when both the basket and the customer exist. A customer set
        // before load is kept but not attached.
        if (basket != null && customer != null) {
            basket.getCheckout().addFulfillmentRule(new DeliveryAddress(customer, cities));
        }
    }

    public void openMenuNode(MenuNode node) {
        screen.setValue(node);
    }

    /** Starts the choice of a product's options. */
    public void openProduct(Product product) {
        screen.setValue(new ProductSelection(this, product));
    }

    /** Puts a chosen product in the basket, once its choice is complete, and shows the basket. */
    public void openOrder(ProductSelection selection) {
        // An incomplete choice shows its message and leaves the basket and the screen as they are.
        if (!selection.isComplete()) {
            showWarning(selection.validationMessage());
            return;
        }
        basket.addProduct(selection);
        basketChanged();
        screen.setValue(basket);
    }

    public void openDetails() {
        screen.setValue(this);
    }

    public void increaseQuantity(ProductSelection selection) {
        basket.addProduct(selection);
        basketChanged();
    }

    public void decreaseQuantity(ProductSelection selection) {
        basket.decreaseQuantity(selection);
        basketChanged();
    }

    public void removeItem(BasketItem item) {
        basket.removeProduct(item.getProduct());
        basketChanged();
    }

    /** Totals are worked out again, the basket is saved on the server and its rows are told. */
    private void basketChanged() {
        // The fulfillment rule is reset from the current delivery mode, so totals follow the
        // basket's new contents.
        basket.getCheckout().setFulfillmentRule(basket.getCheckout().getDeliveryChoice().getMode());
        // Queued on the single save thread, so each update reaches the server after the saves made
        // before it.
        SAVES.execute(ApiRequests.Baskets.update(this, basket)::execute);
        EventBus.getDefault().post(basket);
        // Observers get the basket itself and, separately, the new unit count.
        EventBus.getDefault().post(new IntValueHolder(getItemCount()));
    }

    public void refresh() {
        EventBus.getDefault().post(charges);
    }

    /** Asks before an order is placed; nothing here refuses it. */
    public void requestConfirmation(Consumer<Boolean> callback) {
        callback.accept(true);
    }

    /**
     * The basket becomes an order on the server, once (the payment step prices it again), and the
     * checkout of this shop's basket comes next.
     */
    public void submitOrder() {
        // A basket that already has an order goes straight to its checkout, so a second tap does
        // not create a second order.
        if (basket.getFulfillment() != null) {
            screen.setValue(basket.getCheckout());
            return;
        }
        ApiRequests.OrderRequests.create(this, basket).then(result -> {
            // On failure the basket keeps no order and the screen stays as it is.
            if (!result.isSuccess() || result.getData() == null) {
                showError(result.getDisplayMessage());
                return;
            }
            basket.setFulfillment(result.getData());
            attachOrder(result.getData());
            screen.setValue(basket.getCheckout());
        });
    }

    /** After an order: a fresh basket, and the menu again. */
    public void completeOrder() {
        // The old basket is replaced. Its order stays findable in orders, and the new basket's
        // creation is queued behind earlier saves.
        basket = new Basket(this);
        SAVES.execute(ApiRequests.Baskets.create(this, basket)::execute);
        screen.setValue(menu);
    }

    /** Asks the server whether the shop dispatches this way now; a closed way is shown. */
    public void checkDispatch(DispatchConfig.DispatchType type, Consumer<Boolean> callback) {
        ApiRequests.Restaurants.getStatus(this).then(result -> {
            // A failed status request counts as closed.
            boolean open = result.isSuccess() && result.getData() != null
                    && result.getData().getDispatchOptions().isActive(type);
            if (!open) {
                showError(type.getClosedMessage());
            }
            callback.accept(open);
        });
    }

    public Order findOrder(String orderRef) {
        return orders.get(orderRef);
    }

    public void attachOrder(Order order) {
        // A later order with the same ref replaces the earlier one.
        orders.put(order.getOrderRef(), order);
    }

    public void showError(String message) {
        show(message);
    }

    public void showWarning(String message) {
        show(message);
    }

    public void showInfo(String message) {
        show(message);
    }

    private void show(String message) {
        // Uses the application context, so messages show even after the calling screen has gone.
        Toast.makeText(MallcommApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }
}
