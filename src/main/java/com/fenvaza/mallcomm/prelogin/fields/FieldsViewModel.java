package com.fenvaza.mallcomm.prelogin.fields;

import androidx.lifecycle.n;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the current field list and a lookup of those fields keyed by name, rebuilt whenever the
 * list changes.
 */
public class FieldsViewModel {
    private n<List<Field>> fieldList = new n<>();
    private n<HashMap<String, Field>> fieldMap = new n<>();

    public FieldsViewModel() {
        fieldList.h(fields -> {
            HashMap<String, Field> map = new HashMap<>();
            // A null list gives an empty map. A repeated name keeps the last field with that name.
            if (fields != null) {
                for (Field field : fields) {
                    map.put(field.getName(), field);
                }
            }
            fieldMap.m(map);
        });
    }

    public n<List<Field>> getFieldList() {
        return fieldList;
    }

    public n<HashMap<String, Field>> getFieldMap() {
        return fieldMap;
    }
}
