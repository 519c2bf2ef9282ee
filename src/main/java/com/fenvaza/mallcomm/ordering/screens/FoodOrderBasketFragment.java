/*
 * Lists a shop's basket as one cart row per basket item, followed by an address row and a
 * payment-confirm row. On the first refresh the shop context is loaded by local id, and the
 * refresh calls itself again once it arrives. Basket events on the main thread rebuild the list
 * only when they concern this shop's basket and its item count differs from the count recorded at
 * the last build. The local id comes from the arguments and the category from the ordering flag.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.graphics.Color;
import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.binding.ShopRowBinding;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.order.basket.BasketItem;
import com.fenvaza.mallcomm.ordering.viewmodel.AddressViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.CartItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.PaymentConfirmViewModel;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A shop's basket: a row for each line with its count and price, the totals, and the checkout.
 * The lines are listed again when one comes or goes.
 */
public class FoodOrderBasketFragment extends ListDetailsFragment {
    static {
        // Registers the rows' bindings once, when the class is first loaded.
        ShopRowBinding.register(CartItemViewModel.class, AddressViewModel.class, PaymentConfirmViewModel.class);
    }

    /**
     * Null until loadContext answers, and still null if it answers with null.
     */
    private ShopContext shopContext;
    /**
     * The same binder builds the rows and is returned by createViewFactory.
     */
    private final ItemsBinder itemsBinder = new ItemsBinder();
    /**
     * localId is read from the arguments; lines is the basket's item count at the last build.
     */
    private int localId, lines;

    public FoodOrderBasketFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_BASKET");
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        // On the first call this fetches the context and re-enters. A null shop only stops the
        // indicator and leaves the list as it was.
        if (shopContext == null) {
            ApiClient.getInstance().loadContext(localId, shop -> {
                shopContext = shop;
                if (shop != null) onLongRefresh(); else stopRefreshing();
            });
            return;
        }
        // The whole list is rebuilt on each refresh and committed at the end.
        ListBuilder builder = new ListBuilder(this, itemsBinder).reset();
        for (BasketItem item : shopContext.getBasket().getItems())
            builder.addItem(new CartItemViewModel(shopContext, item));
        // Recorded for onEvent, which skips a basket posted with the same count as this.
        lines = shopContext.getBasket().getItemCount();
        builder.addItem(new AddressViewModel(shopContext));
        builder.addItem(new PaymentConfirmViewModel(shopContext));
        builder.commit();
        stopRefreshing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Basket basket) {
        // The comparison is by identity, so only this shop's basket object can trigger a rebuild.
        if (shopContext != null && basket == shopContext.getBasket() && basket.getItemCount() != lines)
            onLongRefresh();
    }

    @Override
    public String createTitle() {
        // Includes the shop's local id, for example FOOD_ORDER_BASKET/42.
        return "FOOD_ORDER_BASKET/" + localId;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        // requireContext throws when the fragment is not attached, so this needs an attached
        // fragment.
        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));
        localId = args.getInt("localid");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return false;
    }

    public static FoodOrderBasketFragment newInstance(String category, int localId) {
        FoodOrderBasketFragment fragment = new FoodOrderBasketFragment();
        Bundle args = ItemFragment.newArgs(null, category);
        // Added on top of the standard item arguments; restoreArgs reads it back.
        args.putInt("localid", localId);
        fragment.setArguments(args);
        return fragment;
    }
}
