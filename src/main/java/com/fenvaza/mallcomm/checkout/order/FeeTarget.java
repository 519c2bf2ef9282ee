/*
 * Lists what a fee is charged against, with NULL for an absent, empty or unknown name.
 */
package com.fenvaza.mallcomm.checkout.order;

import com.fenvaza.mallcomm.MallcommApplication;

public enum FeeTarget
{
    NULL,
    total,
    admin,
    delivery,
    ;

    static public FeeTarget parse(String id)
    {
        FeeTarget type = NULL;

        // Unlike the discount enums, an empty string is skipped here too, so it gives NULL without
        // being logged.
        if (id != null && !id.isEmpty())
        {
            try
            {
                type = FeeTarget.valueOf(id);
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
