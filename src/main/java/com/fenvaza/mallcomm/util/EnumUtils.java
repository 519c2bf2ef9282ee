/*
 * Lists an enum's constant names in declaration order, because EnumSet iterates in ordinal order.
 */
package com.fenvaza.mallcomm.util;

import java.util.EnumSet;

public class EnumUtils {

    public static <T extends Enum<T>> String[] enumNames(Class<T> clazz) {
        EnumSet<T> allValues = EnumSet.allOf(clazz);

        String[] names = new String[allValues.size()];

        int i = 0;
        for (T value : allValues) {
            names[i] = value.name();
            i++;
        }
        return names;
    }
}
