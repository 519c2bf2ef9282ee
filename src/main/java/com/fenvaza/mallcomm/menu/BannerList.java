/*
 * Turns a JSON array of banner objects into a list of MenuItem entries. It can be built straight
 * from the array or from an ApiResult's array, and equality and hashing follow that list.
 */
package com.fenvaza.mallcomm.menu;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerList {
    private List<MenuItem> banners = new ArrayList<>();

    public BannerList(JSONArray json) {
        // A null array leaves the list empty. Slots where getJsonObjectAt gives null are skipped,
        // so list positions may not match array positions.
        if (json != null) {
            for(int i=0; i < json.length(); i++) {
                JSONObject obj = JsonApiClient.getJsonObjectAt(json, i);
                if (obj != null) {
                    banners.add(new MenuItem(obj));
                }
            }
        }
    }
    public BannerList(ApiResult<BannerList> result) {
        this(result.getJsonArray());
    }

    public List<MenuItem> getBanners() {
        return banners;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BannerList) {
            BannerList other = (BannerList) o;
            if (!ObjectsCompat.equals(banners, other.banners)) return false;
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(banners);
    }

}
