/*
 * Acts both as a screen and as the router for a shop's ordering flow. open attaches one observer
 * to the shop's screen LiveData and then sets the menu as the current screen. Each value posted
 * after that is mapped by show, by its runtime type, to a new fragment that is pushed onto the
 * navigation state. The screen itself lists either the menu's categories or one node's products,
 * chosen by looking up the node id, and ends with the basket count row. Like the other shop
 * screens, it loads the shop context by local id on the first refresh and re-enters once the
 * context arrives.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.graphics.Color;
import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.binding.ShopRowBinding;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.ordering.menu.MenuCategory;
import com.fenvaza.mallcomm.ordering.menu.MenuNode;
import com.fenvaza.mallcomm.ordering.viewmodel.BasketCountViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ShippingFieldViewModel;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;

/**
 * A shop's menu: its categories (node id 0), or one category's products, with the basket's count
 * and total below. The shop's screens are shown from here: each screen that the shop asks for
 * (menu, category, product, basket, the checkout's additions, the shop's payment) opens in the tab.
 */
public class FoodOrderMenuFragment extends ListDetailsFragment {
    static {
        // Registers the row bindings once, when the class is first loaded.
        ShopRowBinding.register(ShippingFieldViewModel.class, ProductItemViewModel.class, BasketCountViewModel.class);
    }

    private ShopContext shopContext;
    private final ItemsBinder itemsBinder = new ItemsBinder();
    /**
     * Both come from the arguments; node 0 is the one passed for the top-level menu.
     */
    private int localId, nodeId;

    public FoodOrderMenuFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_MENU");
    }

    /** Opens the shop's menu and, from then on, each screen that the shop asks for. */
    public static void open(ShopContext shop) {
        if (shop == null)
            return;
        // An observer is added only while the LiveData has none, so calling open again does not
        // push each screen twice. observeForever is not tied to a lifecycle, so it stays attached.
        if (!shop.getScreen().hasObservers())
            shop.getScreen().observeForever(screen -> show(shop, screen));
        // LiveData's setValue must run on the main thread. With an always-active observer it calls
        // show at once, which opens the menu screen.
        shop.getScreen().setValue(shop.getMenu());
    }

    private static void show(ShopContext shop, Object screen) {
        // The shop's display text becomes the category argument of each screen that opens.
        String title = shop.getDisplayText();
        int localId = shop.getLocalId();
        // The instanceof checks run from top to bottom, and any value that matches none of them
        // opens the payment screen. For example, a MenuNode with id 7 named Drinks opens this
        // fragment with that name and node 7, while a MenuCategory opens node 0.
        MallcommFragment next = screen instanceof MenuCategory ? newInstance(title, localId, 0)
                : screen instanceof MenuNode ? newInstance(((MenuNode) screen).getName(), localId, ((MenuNode) screen).getId())
                : screen instanceof ProductSelection ? FoodOrderProductFragment.newInstance(title, localId, ((ProductSelection) screen).getProduct().getId())
                : screen instanceof Basket ? FoodOrderBasketFragment.newInstance(title, localId)
                : screen instanceof BasketCalculator ? FoodOrderCheckoutAdditionsFragment.newInstance(title, localId)
                : FoodOrderCheckoutPayFragment.newInstance(title, localId);
        // Pushes the chosen fragment onto the current navigation state.
        NavigationManager.getInstance().getState().showFragment(next);
    }

    @Override
    public void onLongRefresh() {
        showRefreshing();
        // On the first call this fetches the context and re-enters. A null shop only stops the
        // indicator.
        if (shopContext == null) {
            ApiClient.getInstance().loadContext(localId, shop -> {
                shopContext = shop;
                if (shop != null) onLongRefresh(); else stopRefreshing();
            });
            return;
        }
        ListBuilder builder = new ListBuilder(this, itemsBinder).reset();
        // When no node matches nodeId the categories are listed; otherwise the node's products are
        // listed.
        MenuNode node = shopContext.getMenu().findById(nodeId);
        if (node == null) {
            for (MenuNode category : shopContext.getMenu().getCategories().getItems())
                builder.addItem(new ShippingFieldViewModel(shopContext, category));
        } else {
            for (Product product : node.getProducts())
                builder.addItem(new ProductItemViewModel(shopContext, product));
        }
        // The basket count row ends both kinds of list.
        builder.addItem(new BasketCountViewModel(shopContext));
        builder.commit();
        stopRefreshing();
    }

    @Override
    public String createTitle() {
        // Includes the shop and the node: shop 12, node 3 gives FOOD_ORDER_MENU/12/3.
        return "FOOD_ORDER_MENU/" + localId + "/" + nodeId;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));
        localId = args.getInt("localid");
        // A missing nodeid reads as 0, the default of Bundle.getInt.
        nodeId = args.getInt("nodeid");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return false;
    }

    public static FoodOrderMenuFragment newInstance(String category, int localId, int nodeId) {
        FoodOrderMenuFragment fragment = new FoodOrderMenuFragment();
        Bundle args = ItemFragment.newArgs(null, category);
        args.putInt("localid", localId);
        args.putInt("nodeid", nodeId);
        fragment.setArguments(args);
        return fragment;
    }
}
