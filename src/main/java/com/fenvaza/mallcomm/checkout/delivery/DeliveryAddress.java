/*
 * Extends the payment Address with delivery-specific city and street ids, a house number and a
 * street name, and keeps the inherited first address line in step with them. setStreet and
 * setHouseNumber both rebuild line1 through refreshAddressLine, while setCity hands the name to
 * the inherited city setter. The ids leave the object in two ways: toJson adds them as streetID
 * and cityID, and writeParams puts them into customer metadata. The CustomerData constructor reads
 * them back from that metadata and resolves them against a CityList.
 */
package com.fenvaza.mallcomm.checkout.delivery;

import com.fenvaza.mallcomm.integrations.json.JsonUtils;
import com.fenvaza.mallcomm.integrations.payments.Address;
import com.fenvaza.mallcomm.payment.api.customer.CustomerData;
import com.fenvaza.mallcomm.payment.api.customer.Metadata;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class DeliveryAddress extends Address
{
    private String houseNumber;
    private String streetName;
    private String cityId;
    private String streetId;

    /**
     * Package-private; DeliveryChoice uses it when there is no customer data, leaving every
     * delivery field null.
     */
    DeliveryAddress() { }

    private JSONObject addIdsToJson(JSONObject root)
    {
        try
        {
            // The ids pass through JsonUtils.nullToJsonNull because org.json's put removes the key
            // when given a plain Java null.
            root.put("streetID", JsonUtils.nullToJsonNull(streetId));
            root.put("cityID", JsonUtils.nullToJsonNull(cityId));
        } catch (Exception e)  {
            e.printStackTrace();
        }

        return root;
    }

    public void setCity(String cityId, String name)
    {
        // A missing id or a missing name clears both the stored id and the inherited city, so the
        // two are never left half-set.
        if (cityId == null || name == null)
        {
            this.cityId = null;
            setCity(null);
        }
        else
        {
            this.cityId = cityId;
            setCity(name);
        }
    }

    public void writeParams(Metadata metadata)
    {
        metadata.put("streetID", getStreetId());
        metadata.put("cityID", getCityId());
    }

    public void setStreet(String streetId, String streetName)
    {
        // The id and the name are set or cleared together, and a null in either one clears both.
        if (streetName == null || streetId == null)
        {
            this.streetId = null;
            this.streetName = null;
        }
        else
        {
            this.streetId = streetId;
            this.streetName = streetName;
        }

        // line1 is rebuilt even when clearing, so removing the street also removes it from the
        // address line.
        refreshAddressLine();
    }

    public void setHouseNumber(String number)
    {
        houseNumber = number;
        refreshAddressLine();
    }

    /**
     * Builds line1 as the house number followed by the street name. A numeric "12" with "High St"
     * gives "12 High St " with a trailing space. A non-numeric "12A" makes parseInt fail and gives
     * "12A, High St ".
     */
    public void refreshAddressLine()
    {
        StringBuilder builder = new StringBuilder();

        if (houseNumber != null)
        {
            try
            {
                // parseInt normalises the digits, so "007" is written as "7". Any failure,
                // including a number too large for an int, falls through to the catch.
                int number = Integer.parseInt(houseNumber);
                builder.append(number);
                builder.append(" ");
            }
            catch (Exception e)
            {
                builder.append(houseNumber);
                builder.append(", ");
            }
        }

        if (streetName != null)
        {
            builder.append(streetName);
            builder.append(' ');
        }

        // An empty builder means neither part is set, and line1 is cleared to null instead of
        // being set to an empty string.
        setLine1(builder.length() > 0 ? builder.toString() : null);
    }

    @Override
    public JSONObject toJson()
    {
        JSONObject root = super.toJson();
        return addIdsToJson(root);
    }

    public DeliveryAddress copy()
    {
        return new DeliveryAddress(this);
    }

    public String getCityId()
    {
        return cityId;
    }

    public String getStreetName()
    {
        return streetName;
    }

    public String getStreetId()
    {
        return streetId;
    }

    /** Delivery needs a street line, a city and a postcode. */
    public boolean isIncomplete()
    {
        return !hasRequiredFields(new HashSet<>(Arrays.asList("line1", "city", "postalCode")));
    }

    public String getHouseNumber()
    {
        return houseNumber;
    }

    /**
     * The inherited fields are copied by the Address copy constructor, then the four delivery
     * fields by reference; these are Strings and cannot change.
     */
    public DeliveryAddress(DeliveryAddress original)
    {
        super(original);

        houseNumber = original.houseNumber;
        streetName = original.streetName;
        streetId = original.streetId;
        cityId = original.cityId;
    }

    public DeliveryAddress(CustomerData customerData, CityList cities)
    {
        super(customerData.getShipping());

        // The saved IDs reach the fields only through setCity and setStreet, once resolved.
        final String streetId = customerData.getMetadata().get("streetID");
        final String cityId = customerData.getMetadata().get("cityID");

        // An unknown cityID skips everything below, so neither id is restored and line1 is kept as
        // it was saved.
        if (cityId != null)
        {
            City city = cities.findCity(cityId);

            if (city != null)
            {
                setCity(cityId, city.getName());

                if (streetId != null)
                {
                    // Split the stored first address line into house number and street name.
                    String[] parts = null;

                    // Example: "12, High St" loses its comma, then splits into "12", "High" and
                    // "St". houseNumber becomes "12" and streetName becomes "High", the second
                    // token only. A line without a space leaves both fields untouched.
                    if (line1 != null && line1.contains(" "))
                    {
                        parts = line1.replace(",", "").split(" ");
                    }

                    if (parts != null)
                    {
                        houseNumber = parts.length > 0 ? parts[0] : null;
                        streetName = parts.length > 1 ? parts[1] : null;
                    }

                    // If the street id is not found in the city, the parsed house number and
                    // street name stay as they are and line1 is not rebuilt.
                    Street street = city.findStreet(streetId);
                    if (street != null)
                    {
                        // setStreet replaces the parsed street name with the list's name and
                        // rebuilds line1 with the parsed house number, for example "12 High Street
                        // ".
                        setStreet(streetId, street.getName());
                    }
                }
            }
        }
    }
}
