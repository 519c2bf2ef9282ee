/*
 * Parses one menu tree node from JSON, building its child nodes and products recursively through
 * this same constructor and Product. subscribe walks the tree depth first, visiting a node before
 * its children, which MenuCategory uses to pull descendants' products upward. Depth is carried
 * alongside the node but takes no part in JSON, equality or hashing.
 */
package com.fenvaza.mallcomm.ordering.menu;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.api.services.ordering.types.product.Product;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.util.Source;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.collection.Jsonable;
import com.fenvaza.mallcomm.requests.ShopContext;

import androidx.core.util.ObjectsCompat;

import java.util.List;

import org.json.JSONObject;

public final class MenuNode implements Jsonable, Source<MenuNode> {

    private final int id;
    private final String name;
    private final String description;
    private final String imageUrl;
    /**
     * Set from outside through setDepth; the constructor leaves it at 0.
     */
    private transient int depth;

    private final ItemList<MenuNode> children;
    private final ItemList<Product> products;

    public MenuNode(ShopContext context, JSONObject object) {
        this.id = JsonApiClient.optIntOrZero(object, "id");
        this.name = JsonApiClient.optString(object, "name");
        this.description = JsonApiClient.optString(object, "description");
        this.imageUrl = JsonApiClient.optFirstStringOrEmpty(object, "image","icon");
        // Each child is a full MenuNode, so nesting of any depth in the JSON becomes nested nodes.
        this.children = new ItemList<>(JsonApiClient.optJsonArray(object, "children"), source -> new MenuNode(context, source));
        this.products = new ItemList<>(JsonApiClient.optJsonArray(object, "products"), source -> new Product(context, source));
    }

    /**
     * Children are not written; only the node's own fields and products are.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("name", this.name);
            jsonObject.put("description", this.description);
            jsonObject.put("image", this.imageUrl);
            jsonObject.put("products", this.products.toJson());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Pre-order walk: for a node A with child B that has child C, the listener sees A, then B,
     * then C.
     */
    @Override
    public void subscribe(Listener<MenuNode> listener) {
        listener.onEvent(this);
        for(MenuNode node: this.children.getItems()) {
            node.subscribe(listener);
        }
    }

    public ItemList<MenuNode> getChildren() { return this.children; }

    public String getDescription() { return this.description; }

    public int getId() { return this.id; }

    public String getImageUrl() { return this.imageUrl; }

    public String getName() { return this.name; }

    public int getDepth() { return this.depth; }

    /**
     * MenuCategory appends descendants' products to the list returned here.
     */
    public List<Product> getProducts() { return this.products.getItems(); }

    public void setDepth(int value) { this.depth = value; }

    /**
     * Like equals, this leaves out children and depth, so nodes with the same fields and products
     * match whatever sits below them.
     */
    @Override
    public int hashCode() { return ObjectsCompat.hash(this.id, this.name, this.description, this.imageUrl, this.products); }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        MenuNode that = (MenuNode) object;
        return ObjectsCompat.equals(this.id, that.id) &&
                ObjectsCompat.equals(this.name, that.name) &&
                ObjectsCompat.equals(this.description, that.description) &&
                ObjectsCompat.equals(this.imageUrl, that.imageUrl) &&
                ObjectsCompat.equals(this.products, that.products)
                ;
    }

    @Override
    public String toString() { return toJson().toString(); }
}
