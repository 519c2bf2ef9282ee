/*
 * Lists how a discount is computed, percent or free, with NULL for an absent or unknown name.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.MallcommApplication;

public enum DiscountType
{
    NULL,
    percent,
    free,
    ;

    /**
     * Unknown names are logged and mapped to NULL, which DiscountItem.applyTo treats as a zero
     * adjustment.
     */
    static public DiscountType parse(String id)
    {
        DiscountType type = NULL;

        if (id != null)
        {
            try
            {
                type = DiscountType.valueOf(id);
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
