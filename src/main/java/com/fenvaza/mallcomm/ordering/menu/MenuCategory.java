/*
 * Builds a top-level menu from JSON whose categories list holds MenuNode trees, then flattens each
 * tree. Every descendant's products are appended to the top node's products, and that node's
 * children are cleared. After this step, subscribe reaches only the top nodes, and toJson writes
 * the flattened nodes.
 */
package com.fenvaza.mallcomm.ordering.menu;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import androidx.core.util.ObjectsCompat;

import org.json.JSONObject;

public final class MenuCategory implements Jsonable, Source<MenuNode> {

    private final int id;
    private final String name;
    private final String description;
    private final String imageUrl;

    private final ItemList<MenuNode> categories;

    public MenuCategory(ShopContext context, JSONObject object) {
        this.id = JsonApiClient.optIntOrZero(object, "id");
        this.name = JsonApiClient.optString(object, "name");
        this.description = JsonApiClient.optString(object, "description");
        this.imageUrl = JsonApiClient.optFirstStringOrEmpty(object, "image","icon");
        // Each entry of categories becomes a MenuNode, which in turn builds its own children and
        // products.
        this.categories = new ItemList<>(JsonApiClient.optJsonArray(object, "categories"), source -> new MenuNode(context, source));
        for(MenuNode node: this.categories.getItems()) {
            // node.subscribe calls the listener for the node itself and then for every descendant
            // depth first, so grandchildren's products are gathered too; the identity check skips
            // the self call.
            node.subscribe(item -> {
                //move products from children up
                if(node != item && item.getProducts().size() > 0)
                    node.getProducts().addAll(item.getProducts());
            });
            //the children's products now live in this node
            node.getChildren().clear();
        }
    }

    /**
     * Node JSON carries no children, so the written tree is one level deep with the merged
     * products under each category.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("description", this.description);
            jsonObject.put("image", this.imageUrl);
            jsonObject.put("categories", this.categories.toJson());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Searches only the top-level nodes, so ids of merged-away children are no longer found.
     */
    public MenuNode findById(int id) {
        return CollectionUtils.findFirst(this.categories.getItems(), item -> item.getId() == id);
    }

    public ItemList<MenuNode> getCategories() {
        return this.categories;
    }

    /**
     * Since children were cleared in the constructor, this reaches each top node and nothing below
     * it.
     */
    @Override
    public void subscribe(Listener<MenuNode> listener) {
        for(MenuNode node: this.categories.getItems()) {
            node.subscribe(listener);
        }
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(this.id, this.name, this.description, this.imageUrl, this.categories);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        MenuCategory that = (MenuCategory) object;
        return ObjectsCompat.equals(this.id, that.id) &&
                ObjectsCompat.equals(this.name, that.name) &&
                ObjectsCompat.equals(this.description, that.description) &&
                ObjectsCompat.equals(this.imageUrl, that.imageUrl) &&
                ObjectsCompat.equals(this.categories, that.categories);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
