/*
 * Basket lifecycle states, parsed from and written to a JSON string field, with NULL standing for
 * no status.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.collection.Jsonable;

import org.json.JSONObject;

public enum BasketStatus implements Jsonable {
    NULL,
    CREATED,
    ORDERED;

    public static BasketStatus parse(JSONObject data, String fieldName) {
        final CharSequence value = JsonApiClient.optString(data, fieldName);
        // An empty or missing field, or a name that matches no constant exactly, yields NULL; a
        // bad name is also logged.
        if (value.length() > 0) {
            try {
                return valueOf(value.toString());
            }
            catch (Exception ex) {
                MallcommApplication.logException(ex);
            }
        }

        return NULL;
    }

    @Override
    public Object toJson() {
        // NULL is written as JSON null rather than as the text NULL.
        if (this == NULL) {
            return JSONObject.NULL;
        }
        return toString();
    }
}
