/*
 * Builds int id arrays from IdProvider lists, with 0 for each null element, and offers a provider
 * that always returns 0.
 */
package com.fenvaza.mallcomm.util;

import java.util.List;

public final class IdUtils
{
    public static <T extends IdProvider> int[] toIds(List<T> tList)
    {
        int[] ids = new int[tList.size()];
        for (int i=0; i<ids.length; i++)
        {
            T value = tList.get(i);
            ids[i] = value != null ? value.getId() : 0;
        }
        return ids;
    }

    public static IdProvider zeroId()
    {
        return () -> 0;
    }
}
