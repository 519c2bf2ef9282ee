/*
 * Holds one delivery city: its id, its display name and the streets that can be picked in it, with
 * a lookup of a street by id.
 */
package com.fenvaza.mallcomm.checkout.delivery;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;

import java.util.Collections;
import java.util.List;

public class City
{
    private final String id;
    private final String name;
    private final List<Street> streets;

    public City(String id, String name, List<Street> streets)
    {
        this.id = id;
        this.name = name;
        this.streets = streets;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public Street findStreet(String streetId)
    {
        // Each street's id is compared to the given one with equals, so a null streetId is never
        // equal to any id.
        return CollectionUtils.findFirst(streets, it -> it.getId().equals(streetId));
    }

    public List<Street> getStreets() { return Collections.unmodifiableList(streets); }
}
