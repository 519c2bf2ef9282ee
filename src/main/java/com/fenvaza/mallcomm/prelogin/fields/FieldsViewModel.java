/*
 * Holds the current field list in LiveData and derives a second LiveData map from field name to
 * field. The constructor subscribes to the list for the object's whole life, so every list update,
 * null included, rebuilds the map from scratch.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.List;

public class FieldsViewModel {
    private MutableLiveData<List<Field>> fieldList = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Field>> fieldMap = new MutableLiveData<>();

    public FieldsViewModel() {
        fieldList.observeForever(fields -> {
            HashMap<String, Field> map = new HashMap<>();
            if (fields != null) {
                for (Field field : fields) {
                    // A later field with a duplicate name replaces the earlier one in the map.
                    map.put(field.getName(), field);
                }
            }
            fieldMap.setValue(map);
        });
    }

    public MutableLiveData<List<Field>> getFieldList() {
        return fieldList;
    }

    public MutableLiveData<HashMap<String, Field>> getFieldMap() {
        return fieldMap;
    }
}
