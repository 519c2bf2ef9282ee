/*
 * Builds the choice screen for one product. After the shop context loads, it reuses the
 * ProductSelection held by the shop's screen LiveData if that selection is for this product id;
 * otherwise it makes a fresh one from the product found in the menu. The list is a detail row,
 * then each dimension's row followed by its value rows, then each addon's group row followed by
 * its product rows, then a summary row. Value rows and addon-product rows are given their parent
 * row's model. The selection is kept in a field across refreshes, so a rebuild keeps the choices
 * made so far.
 */
package com.fenvaza.mallcomm.ordering.screens;

import android.graphics.Color;
import android.os.Bundle;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Addon;
import com.fenvaza.mallcomm.api.services.ordering.types.product.AddonProduct;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Dimension;
import com.fenvaza.mallcomm.api.services.ordering.types.product.DimensionValue;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.binding.DataBinderMapperImpl;
import com.fenvaza.mallcomm.binding.ImageTextBinding;
import com.fenvaza.mallcomm.binding.ShopRowBinding;
import com.fenvaza.mallcomm.items.lists.ListDetailsFragment;
import com.fenvaza.mallcomm.k0.d.BackgroundViewModel;
import com.fenvaza.mallcomm.k0.d.ItemBinder;
import com.fenvaza.mallcomm.k0.d.ItemFragment;
import com.fenvaza.mallcomm.order.basket.ProductSelection;
import com.fenvaza.mallcomm.ordering.menu.MenuNode;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderProductModel;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductCartItemViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductDetailViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.ProductSelectItem;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.viewmodels.ItemsBinder;
import com.fenvaza.mallcomm.viewmodels.ListBuilder;
import com.mallcommapp.savills.R;

/**
 * The choice of one product of a shop's menu: its picture and text, an option row for each value
 * of each dimension, a row with a count for each product of each addon, and the row that puts the
 * choice in the basket at its price.
 */
public class FoodOrderProductFragment extends ListDetailsFragment {
    static {
        // Registers the image-text layout with its binding and maps the detail model to it; the
        // other rows use the shop row binding.
        DataBinderMapperImpl.register(R.layout.item_image_text, ImageTextBinding::new);
        ItemsBinder.register(ProductDetailViewModel.class, R.layout.item_image_text);
        ShopRowBinding.register(OrderProductModel.class, ProductSelectItem.class, OrderItemViewModel.class,
                ProductCartItemViewModel.class, OrderSummaryItemViewModel.class);
    }

    private ShopContext shopContext;
    /**
     * Set on the first refresh after the context arrives, then reused.
     */
    private ProductSelection selection;
    private final ItemsBinder itemsBinder = new ItemsBinder();
    /**
     * Both come from the arguments.
     */
    private int localId, productId;

    public FoodOrderProductFragment() {
        super(new BackgroundViewModel(Color.WHITE), "FOOD_ORDER_PRODUCT");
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
        // The choice that the shop opened, or a new one for the product.
        if (selection == null) {
            Object chosen = shopContext.getScreen().getValue();
            // Reusing the shop's own selection keeps choices made before this screen opened. A
            // screen value of another type, or for another product, is ignored. For example, with
            // the screen holding a selection for product 5, productId 5 reuses it and productId 6
            // makes a new one.
            selection = chosen instanceof ProductSelection && ((ProductSelection) chosen).getProduct().getId() == productId
                    ? (ProductSelection) chosen : new ProductSelection(shopContext, findProduct());
        }
        ListBuilder builder = new ListBuilder(this, itemsBinder).reset();
        builder.addItem(new ProductDetailViewModel(shopContext, selection.getProduct()));
        for (Dimension dimension : selection.getProduct().getDimensions().getItems()) {
            // The dimension row is made first so each of its value rows can hold it.
            OrderProductModel line = new OrderProductModel(shopContext, selection, dimension);
            builder.addItem(line);
            for (DimensionValue value : dimension.getValues().getItems())
                builder.addItem(new ProductSelectItem(shopContext, line, value));
        }
        for (Addon addon : selection.getProduct().getAddons().getItems()) {
            // The addon's group row is made first so each of its product rows can hold it.
            OrderItemViewModel group = new OrderItemViewModel(shopContext, selection, addon);
            builder.addItem(group);
            for (AddonProduct product : addon.getProducts())
                builder.addItem(new ProductCartItemViewModel(shopContext, group, product));
        }
        // The summary row comes last, after every option row.
        builder.addItem(new OrderSummaryItemViewModel(shopContext, selection));
        builder.commit();
        stopRefreshing();
    }

    /**
     * Searches the menu's categories in order and returns the first product with a matching id, or
     * null when none matches.
     */
    private Product findProduct() {
        for (MenuNode node : shopContext.getMenu().getCategories().getItems()) {
            Product product = CollectionUtils.findFirst(node.getProducts(), item -> item.getId() == productId);
            if (product != null)
                return product;
        }
        return null;
    }

    @Override
    public String createTitle() {
        // Includes the shop and the product: shop 12, product 40 gives FOOD_ORDER_PRODUCT/12/40.
        return "FOOD_ORDER_PRODUCT/" + localId + "/" + productId;
    }

    @Override
    public void restoreArgs(Bundle args) {
        super.restoreArgs(args);
        setCategory(ItemFlags.app_ordering.getCategory(requireContext()));
        localId = args.getInt("localid");
        // A missing productid reads as 0, the default of Bundle.getInt.
        productId = args.getInt("productid");
    }

    @Override
    protected ItemBinder createViewFactory() {
        return itemsBinder;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return false;
    }

    public static FoodOrderProductFragment newInstance(String category, int localId, int productId) {
        FoodOrderProductFragment fragment = new FoodOrderProductFragment();
        Bundle args = ItemFragment.newArgs(null, category);
        args.putInt("localid", localId);
        args.putInt("productid", productId);
        fragment.setArguments(args);
        return fragment;
    }
}
