/*
 * Maps the numeric add-on selection mode used in the JSON to an enum and back.
 */
package com.fenvaza.mallcomm.api.services.ordering.types.product;

public enum AddonChoice {
    Single,
    MultipleOne,
    MultipleMany;

    public static AddonChoice fromCode(final int code) {
        switch (code) {
            case 1: return MultipleOne;
            case 2: return MultipleMany;
            // Any other code, for example 7 or -1, yields Single, which getCode then writes back
            // as 0.
            default: return Single;
        }
    }

    public int getCode() {
        switch (this) {
            case MultipleOne: return 1;
            case MultipleMany: return 2;
            default: return 0; // case Single:
        }
    }
}
