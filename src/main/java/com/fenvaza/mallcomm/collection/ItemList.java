/*
 * Holds a list of Jsonable items and turns it back into a JSON array. The list is built either by
 * hand or by parsing each object of a JSON array with a factory. When a comparator is given, each
 * add re-sorts the whole list. Items parsed by the array constructors stay in array order until
 * the next add or sort.
 */
package com.fenvaza.mallcomm.collection;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class ItemList<T extends Jsonable> implements Jsonable {

    private final List<T> items = new ArrayList<>();
    private final Comparator<T> comparator;

    public ItemList() {
        this(null);
    }

    public ItemList(Comparator<T> comparator){
        this.comparator = comparator;
    }

    /**
     * Without a comparator the item is simply appended; with one, the full list is sorted again on
     * every call.
     */
    public void add(T item) {
        items.add(item);
        if (comparator != null) sort(comparator);
    }

    public void clear() {
        items.clear();
    }

    public List<T> filter(CollectionUtils.Predicate<T> matcher) {
        return CollectionUtils.filterList(items, matcher);
    }

    public T find(CollectionUtils.Predicate<T> matcher) {
        return CollectionUtils.findFirst(items, matcher);
    }

    /**
     * Equality depends only on the items and their order, not on the comparator.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemList<?> itemList = (ItemList<?>) o;

        return androidx.core.util.ObjectsCompat.equals(items, itemList.items);
    }

    /**
     * Returns the backing list itself, so edits made through it show up here and are not
     * re-sorted.
     */
    public List<T> getItems() {
        return items;
    }

    public boolean remove(T item){
        return items.remove(item);
    }

    /**
     * Only the first element equal to current is swapped, in place, and the list is not re-sorted.
     */
    public boolean replace(T current, T replacement){
        int index = items.indexOf(current);
        if(index >= 0){
            items.set(index, replacement);
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return androidx.core.util.ObjectsCompat.hash(items);
    }

    public ItemList(Comparator<T> comparator, JSONArray array, JsonFactory<T> factory) {
        this.comparator = comparator;
        // A null array gives an empty list. An entry whose parsing throws is logged and skipped,
        // and a null from the factory is dropped.
        if(array != null) for (int i = 0; i < array.length(); i++) {
            try {
                T item = factory.create(JsonApiClient.getJsonObjectAt(array, i));
                if (item != null) items.add(item);
            } catch (Exception e) {
                MallcommApplication.logException(e);
            }
        }
    }

    public ItemList(JSONArray array, JsonFactory<T> factory) {
        this(null, array, factory);
    }

    public int size(){
        return items.size();
    }

    public void sort(Comparator<T> cmp){
        Collections.sort(items, cmp);
    }

    @Override
    public JSONArray toJson(){
        JSONArray json = new JSONArray();
        // An exception from any item's toJson stops the loop, so the array returned holds only the
        // items before it.
        try {
            for (T jsonableItem : items) {
                json.put(jsonableItem.toJson());
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return json;
    }

    public ItemList(Comparator<T> comparator, JSONArray array, IndexedJsonFactory<T> factory) {
        this.comparator = comparator;
        if(array != null) for (int i = 0; i < array.length(); i++) {
            try {
                // The index passed is the array position, so skipped entries leave gaps: if entry
                // 1 fails, entry 2 still receives index 2.
                T item = factory.createIndexed(i, JsonApiClient.getJsonObjectAt(array, i));
                if (item != null) items.add(item);
            } catch (Exception e) {
                MallcommApplication.logException(e);
            }
        }
    }

    public ItemList(JSONArray array, IndexedJsonFactory<T> factory) {
        this(null, array, factory);
    }
}
