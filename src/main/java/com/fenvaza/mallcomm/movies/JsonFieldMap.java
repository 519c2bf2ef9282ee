/*
 * Reads a dot-delimited path from a mapping object for each known field name. Those paths are then
 * used to copy values out of other JSON objects into a flat object keyed by field name.
 */
package com.fenvaza.mallcomm.movies;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Maps field names to paths as specified in a JSON object,
 * where the paths may be nested, dot delimited names.
 * Non-existent items are omitted.
 */
public class JsonFieldMap {

    public static JsonFieldMap create(List<String> fieldNames, JSONObject fieldMap) {
        return new JsonFieldMap(fieldNames, fieldMap);
    }

    private final Map<String, String[]> paths;

    private JsonFieldMap(List<String> fieldNames, JSONObject fieldMap) {
        paths = new HashMap<>();
        for(String field: fieldNames) {
            String values = JsonApiClient.optString(fieldMap, field);
            // A field whose mapped string is empty, or made only of dots, yields no path and is
            // left out of every extract.
            if(values.length() > 0) {
                String[] path = values.split("\\."); //split . char
                if(path.length > 0) paths.put(field, path);
            }
        }
    }

    public JSONObject extract(JSONObject json){
        JSONObject map = new JSONObject();
        for (Map.Entry<String, String[]> e : paths.entrySet()) {
            try {
                JSONObject parent = json;
                String[] path = e.getValue();
                // Walks every segment but the last as nested objects: for path a.b.c it reads a,
                // then b, then takes c from b. A one-segment path reads straight from json.
                for (int d = 0, previous = path.length - 1; d < previous; ++d) {
                    parent = JsonApiClient.optJsonObject(parent, path[d]);
                }
                // A missing last key makes get throw, which is caught so that only this field is
                // omitted.
                if (parent != null) map.putOpt(e.getKey(), parent.get(path[path.length - 1]));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return map;
    }
}
