/*
 * Builds the list of delivery cities, each with its own streets, from a JSON array, and looks a
 * city up by id. Each id and name is read through optFirstStringOrEmpty with several candidate
 * keys, such as "id" or "CityID" and "name", "CityName" or "Name", so payloads using either naming
 * style load. Each street is built the same way inside its city.
 */
package com.fenvaza.mallcomm.checkout.delivery;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityList
{
    private final List<City> cities = new ArrayList<>();

    public CityList() { }

    public List<City> getCities()
    {
        return Collections.unmodifiableList(cities);
    }

    public City findCity(String cityId)
    {
        return CollectionUtils.findFirst(cities, it -> it.getId().equals(cityId));
    }

    public CityList(JSONArray data)
    {
        // A null array leaves the list empty instead of failing.
        if (data != null)
        {
            for (int i = 0; i < data.length(); i++)
            {
                JSONObject cityJson = JsonApiClient.getJsonObjectAt(data, i);
                String id = JsonApiClient.optFirstStringOrEmpty(cityJson, "id", "CityID");
                String name = JsonApiClient.optFirstStringOrEmpty(cityJson, "name","CityName","Name");

                List<Street> streets = new ArrayList<>();
                // Streets are read only from the "streets" key; when this lookup gives null, the
                // city keeps an empty street list.
                JSONArray streetList = JsonApiClient.optJsonArray(cityJson, "streets");

                if (streetList != null)
                {
                    for (int j = 0; j < streetList.length(); j++)
                    {
                        JSONObject streetJson = JsonApiClient.getJsonObjectAt(streetList, j);

                        String streetId = JsonApiClient.optFirstStringOrEmpty(streetJson, "id", "StreetID");
                        String streetName = JsonApiClient.optFirstStringOrEmpty(streetJson, "name", "StreetName","Name");

                        streets.add(new Street(streetId, streetName));
                    }
                }

                // Cities keep the array's order, and findCity searches them in that order.
                City city = new City(id, name, streets);
                cities.add(city);
            }
        }
    }
}
