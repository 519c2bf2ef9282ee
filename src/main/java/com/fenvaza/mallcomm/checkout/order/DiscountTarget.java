/*
 * Lists what a discount applies to, with NULL standing for a missing or unrecognised name so that
 * parse never returns a Java null.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.MallcommApplication;

public enum DiscountTarget
{
    NULL,
    total,
    delivery,
    ;

    /**
     * A null id gives NULL without logging. An unknown name, including one in the wrong case such
     * as "Total", is logged and also gives NULL.
     */
    static public DiscountTarget parse(String id)
    {
        DiscountTarget type = NULL;

        if (id != null)
        {
            try
            {
                type = DiscountTarget.valueOf(id);
            }
            catch (Exception e)
            {
                MallcommApplication.logException(e);
            }
        }

        return type;
    }

    public String toKey()
    {
        return this == NULL ? null : this.toString();
    }
}
