/*
 * Tracks one product being configured for a basket: at most one chosen value per dimension and a
 * quantity for each chosen add-on. It is built either from the product's defaults or from JSON
 * that writeJson produced. Add-on changes find their entries by product equality, and group totals
 * drive both the add rules and the completeness checks. The price is the matrix's base price for
 * the chosen values plus each add-on's price at those same values times its quantity.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.api.services.ordering.types.product.AddonProduct;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Addon;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Dimension;
import com.fenvaza.mallcomm.api.services.ordering.types.product.DimensionValue;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Price;
import com.fenvaza.mallcomm.api.services.ordering.types.product.PriceMatrix;
import com.fenvaza.mallcomm.api.services.ordering.types.product.PriceRule;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.api.services.ordering.types.product.ProductPriceNotFoundException;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;

import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductSelection {

    private final Product product;
    private final ItemList<AddonSelection> addons;
    private final ItemList<DimensionValue> dimensions;
    private final ShopContext store;

    /**
     * Ordering handed to the add-on list: first by the hash code of the add-on group's name, so
     * entries of one group sit together, then by add-on product id.
     */
    private static final Comparator<AddonSelection> ADDON_COMPARATOR = (left, right) -> {
        int byGroup = Integer.compare(left.getAddon().getAddon().getName().hashCode(), right.getAddon().getAddon().getName().hashCode());
        if(byGroup != 0) return byGroup;
        return Integer.compare(left.getAddon().getId(), right.getAddon().getId());
    };

    private static final Comparator<DimensionValue> DIMENSION_COMPARATOR = (left, right) -> {
        int byIndex = Integer.compare(left.getDimension().getIndex(), right.getDimension().getIndex());
        if(byIndex != 0) return byIndex;
        //fall back
        return Integer.compare(left.getId(), right.getId());
    };

    public ProductSelection(ShopContext store, Product product) {
        this.store = store;
        this.product = product;
        this.addons = new ItemList<>(ADDON_COMPARATOR);
        this.dimensions = new ItemList<>(DIMENSION_COMPARATOR);
        // A rule found for the product supplies the value id to use for any dimension that has no
        // default; with no rule, such dimensions stay unselected.
        PriceRule rule = product.getPriceMatrix().findRuleForProduct(product);
        for(Dimension dimension: product.getDimensions().getItems()) {
            DimensionValue selection = dimension.getDefaultValue();
            if(selection == null && rule != null) {
                int valueIdRequired = rule.getDimensionId(dimension.getIndex());
                // When no value matches, the null check below leaves the dimension unselected, so
                // isComplete returns false until one is chosen.
                selection = dimension.getValues().find(value -> value.getId() == valueIdRequired);
            }
            if(selection != null) {
                this.dimensions.add(selection);
            }
        }
    }

    /**
     * Rebuilds a selection from the layout writeJson writes: the product object, add-on entries
     * read by id and quantity, and dimension values looked up inside the rebuilt product.
     */
    public ProductSelection(ShopContext store, JSONObject jsonObject) {
        this.store = store;
        this.product = new Product(store, JsonApiClient.optJsonObject(jsonObject, "product"));
        this.addons = new ItemList<>(ADDON_COMPARATOR, JsonApiClient.optJsonArray(jsonObject, "addons"), source -> {
            int addonProductId = JsonApiClient.optIntOrZero(source, "id");
            int quantity = JsonApiClient.optIntOrZero(source, "quantity");
            // Add-on ids are resolved against the rebuilt product, so an id the product does not
            // offer maps to null instead of a selection.
            AddonProduct product = this.product.findAddonProduct(addonProductId);
            if (product != null)
                return new AddonSelection(product, quantity);
            return null;
        });
        this.dimensions = new ItemList<>(DIMENSION_COMPARATOR, JsonApiClient.optJsonArray(jsonObject, "dimensions"), (index, source) -> {
            int dimensionId = JsonApiClient.optIntOrZero(source, "id");
            // parentIndex is stored one-based, so a stored 3 becomes dimension index 2; without
            // it, the entry's position in the array is taken as the index.
            int dimensionIndex = source.has("parentIndex")
                    ? JsonApiClient.optIntOrZero(source, "parentIndex") - 1
                    : index;
            Dimension parent = this.product.getDimensions().find(item -> item.getIndex() == dimensionIndex);
            // A filler entry from writeJson has id 0 and resolves only if that dimension has a
            // value with id 0.
            return parent != null ? parent.getValues().find(item -> item.getId() == dimensionId) : null;
        });
    }

    /**
     * Add-ons are copied one by one so their quantities can change independently; product and
     * dimension values are shared with source.
     */
    private ProductSelection(ProductSelection source) {
        this.store = source.store;
        this.product = source.getProduct();
        this.addons = new ItemList<>(ADDON_COMPARATOR);
        this.dimensions = new ItemList<>(DIMENSION_COMPARATOR);
        for(AddonSelection addon: source.addons.getItems())
            this.addons.add(addon.copy());
        for(DimensionValue value: source.dimensions.getItems())
            this.addDimension(value);
    }

    /**
     * Returns the new quantity: an existing entry gains one unit, otherwise a new entry starts at
     * 1.
     */
    public int addAddon(AddonProduct product) {
        AddonSelection existing = this.findAddon(product);
        if (existing != null)
            return existing.incrementQuantity();
        this.addons.add(new AddonSelection(product, 1));
        return 1;
    }

    /**
     * Adds one unit only when the addon's choice rule allows it: Single needs the whole group
     * empty, MultipleOne needs this product absent, and it and anything else need fewer units in
     * the whole group than its max quantity. Returns the new quantity, or 0 when nothing was added.
     */
    public int addIfRequired(AddonProduct product) {
        Addon addon = product.getAddon();
        // Example for MultipleOne with max 3: two other products of the group at quantity 1 each
        // give a group count of 2, and this product is absent, so it is added and 1 is returned.
        // In the default case, a group count of 3 returns 0.
        switch (addon.getChoice()) {
            case Single: {
                List<AddonSelection> list = this.findAddonsInGroup(addon);
                if (list.size() == 0) {
                    return this.addAddon(product);
                }
            } break;
            case MultipleOne: {
                int quantity = this.countAddon(product);
                if (quantity == 0 && this.countInGroup(addon) < addon.getMaxQuantity()) {
                    return this.addAddon(product);
                }
            } break;
            default: {
                int quantity = this.countInGroup(addon);
                if (quantity < addon.getMaxQuantity()) {
                    return this.addAddon(product);
                }
            }
        }
        return 0;
    }

    /**
     * Drops the whole entry rather than one unit and returns how many units it had, or 0 when the
     * product was not selected.
     */
    public int removeAddon(AddonProduct product) {
        AddonSelection selection = this.findAddon(product);
        if (selection != null) {
            int removed = selection.getQuantity();
            this.addons.remove(selection);
            return removed;
        }
        return 0;
    }

    private AddonSelection findAddon(AddonProduct product) {
        return this.addons.find(addon -> addon.getAddon().equals(product));
    }

    public int countAddon(AddonProduct product) {
        AddonSelection addon = this.findAddon(product);
        return addon != null ? addon.getQuantity() : 0;
    }

    /**
     * Keeps one value per dimension: a value for a dimension already present replaces the old one
     * instead of adding a second.
     */
    public void addDimension(DimensionValue value) {
        DimensionValue oldValue = this.findDimension(value.getDimension());
        if(oldValue != null)
            this.dimensions.replace(oldValue, value);
        else
            this.dimensions.add(value);
    }

    private List<AddonSelection> findAddonsInGroup(Addon addon) {
        return this.addons.filter(item -> item.getAddon().getAddon().equals(addon));
    }

    /**
     * Sums units over every selected product of the group, so 2 of one and 1 of another give 3;
     * this total is what min and max quantities are checked against.
     */
    private int countInGroup(Addon addon) {
        int quantity = 0;
        List<AddonSelection> list = this.findAddonsInGroup(addon);
        for (AddonSelection selection : list) {
            quantity += selection.getQuantity();
        }
        return quantity;
    }

    /**
     * Dimension slots are written in array order, and empty slots get a filler so the JSON
     * constructor can still place later values by parentIndex.
     */
    public void writeJson(JSONObject jsonObject) {
        try {
            jsonObject.put("product", this.product.toJson());
            jsonObject.put("addons", this.addons.toJson());
            DimensionValue[] array = PriceMatrix.toDimensionArray(this.dimensions.getItems());
            JSONArray arraySink = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null)
                    arraySink.put(array[i].toJson());
                else {
                    JSONObject filler = new JSONObject();
                    filler.put("id", 0);
                    filler.put("parentIndex", i + 1);
                    arraySink.put(filler);
                }
            }
            jsonObject.put("dimensions", arraySink);
        } catch (Exception ex) {
            MallcommApplication.logException(ex);
        }
    }

    public Money getPrice() throws ProductPriceNotFoundException {
        return this.calculatePriceOf(this.getDimensions());
    }

    /**
     * Adds each add-on's gross at the same values to the base gross price; getPrice and
     * getPriceWithDimension both use this, so add-on prices follow a swapped dimension.
     */
    private Money calculatePriceOf(Collection<DimensionValue> dimensions) throws ProductPriceNotFoundException {
        PriceMatrix matrix = this.product.getPriceMatrix();
        Money price = matrix.getPriceForDimensions(dimensions).getGross();
        for (AddonSelection selection : this.addons.getItems()) {
            price = price.add(selection.grossPrice(matrix, dimensions));
        }
        return price;
    }

    public Money getNetPrice() throws ProductPriceNotFoundException {
        Collection<DimensionValue> dimensions = this.getDimensions();
        PriceMatrix matrix = this.product.getPriceMatrix();
        Money price = matrix.getPriceForDimensions(dimensions).getNet();
        for (AddonSelection selection : this.addons.getItems()) {
            price = price.add(selection.netPrice(matrix, dimensions));
        }
        return price;
    }

    public Price getAddonPrice(AddonProduct product) throws ProductPriceNotFoundException {
        return this.product.getPriceMatrix().getPrice(product, this.getDimensions());
    }

    /**
     * Returns how the total would change if dimension's value replaced the current one of the same
     * index: a total of 10.00 that becomes 12.50 gives 2.50, and a cheaper value gives a negative
     * amount. With no current value for that index, nothing is swapped.
     */
    public Money getPriceWithDimension(DimensionValue dimension) throws ProductPriceNotFoundException {
        Money price = this.getPrice();
        Collection<DimensionValue> dimensions = new ArrayList<>();
        for(DimensionValue item: this.getDimensions()) {
            if(item.getDimension().getIndex() == dimension.getDimension().getIndex()) {
                dimensions.add(dimension);
            } else {
                dimensions.add(item);
            }
        }
        return this.calculatePriceOf(dimensions).subtract(price);
    }

    public Product getProduct() {
        return this.product;
    }

    public Collection<DimensionValue> getDimensions() {
        return this.dimensions.getItems();
    }

    public DimensionValue findDimension(Dimension dimension) {
        return this.dimensions.find(item-> item.getDimension().equals(dimension));
    }

    /**
     * Needs a value for every dimension, each group with units to lie within its min and max, and
     * every mandatory group filled. An empty non-mandatory group passes even when its min is above
     * zero.
     */
    public boolean isComplete() {
        for(Dimension dimension: this.product.getDimensions().getItems()) {
            if(this.findDimension(dimension) == null)
                return false;
        }
        for (Addon addon : this.product.getAddons().getItems()) {
            int quantity = this.countInGroup(addon);
            if (quantity > 0) {
                if (quantity < addon.getMinQuantity()) {
                    return false;
                }
                if (quantity > addon.getMaxQuantity()) {
                    return false;
                }
            } else if (addon.isMandatory())
                return false;
        }
        // The price lookup is the last check, so a matrix with no entry for this combination makes
        // the selection incomplete.
        try {
            this.getPrice();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Runs the same dimension and add-on checks in the same order as isComplete and returns the
     * first failure as text, or null. It does not check the price, so it can return null while
     * isComplete is false.
     */
    public String validationMessage() {
        for(Dimension dimension: this.product.getDimensions().getItems()) {
            if(this.findDimension(dimension) == null)
                return "Please select an option from: " + dimension.getName();
        }
        for (Addon addon : this.product.getAddons().getItems()) {
            int quantity = this.countInGroup(addon);
            boolean fail = false;
            if (quantity > 0) {
                if (quantity < addon.getMinQuantity() || quantity > addon.getMaxQuantity())
                    fail = true;
            } else if (addon.isMandatory())
                fail = true;
            if(fail)
                return "Please select between " + addon.getMinQuantity() + " to " + addon.getMaxQuantity() + " from " + addon.getName();
        }
        return null;
    }

    /**
     * Lists selected dimension values in the product's dimension order, then on a new line after a
     * plus sign each add-on, prefixed with its count when above one. For example, Large and Oat
     * with two Syrup give Large, Oat then a line with + 2x Syrup.
     */
    public CharSequence describe() {
        StringBuilder sb = new StringBuilder();
        if (this.product.getDimensions().getItems().size() > 0) {
            for(Dimension dimension : this.product.getDimensions().getItems()) {
                DimensionValue value = this.findDimension(dimension);
                if(value != null) {
                    sb.append(value.getName());
                    sb.append(", ");
                }
            }
            // Deletes the comma of the final separator; its trailing space stays in the text.
            if (sb.length() >= 2) sb.deleteCharAt(sb.length() - 2);
        }
        if (this.addons.getItems().size() > 0) {
            sb.append("\n+ ");
            for (AddonSelection selection : this.addons.getItems()) {
                if (selection.getQuantity() > 1) {
                    sb.append(selection.getQuantity());
                    sb.append("x ");
                }
                sb.append(selection.getAddon().getName());
                sb.append(", ");
            }
            if (sb.length() >= 2) sb.deleteCharAt(sb.length() - 2);
        }
        return sb;
    }
    /**
     * Returns a new copy of this ProductSelection
     * @return a copy
     */
    public ProductSelection copy() {
        return new ProductSelection(this);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(this.product, this.addons, this.dimensions);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        ProductSelection that = (ProductSelection) object;
        return ObjectsCompat.equals(this.product, that.product) &&
                ObjectsCompat.equals(this.dimensions, that.dimensions) &&
                ObjectsCompat.equals(this.addons, that.addons);
    }
}
