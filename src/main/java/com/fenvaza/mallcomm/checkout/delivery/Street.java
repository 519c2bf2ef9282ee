package com.fenvaza.mallcomm.checkout.delivery;

/**
 * A street of a city that the shop delivers to, as read by CityList.
 */
public class Street
{
    private final String id;
    private final String name;

    /**
     * Id and name are stored as given.
     */
    public Street(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }
}
