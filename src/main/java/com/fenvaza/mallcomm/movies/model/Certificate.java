/*
 * Lists film age ratings, each paired with the drawable shown for it.
 */
package com.fenvaza.mallcomm.movies.model;

import com.mallcommapp.savills.R;

public enum Certificate {
    Unknown(R.drawable.bbfc_unknown), BBFC_12(R.drawable.bbfc_12),
    BBFC_12A(R.drawable.bbfc_12a), BBFC_15(R.drawable.bbfc_15),
    BBFC_18(R.drawable.bbfc_18), BBFC_PG(R.drawable.bbfc_pg),
    BBFC_U(R.drawable.bbfc_u);

    int drawableRes;

    Certificate(int drawable) {
        drawableRes = drawable;
    }

    public int getDrawableRes(){
        return drawableRes;
    }

    /**
     * Trims and lowercases before matching, so " 12A " gives BBFC_12A, and any other text,
     * including empty, gives Unknown. c must be non-null.
     */
    static Certificate parse(String c){
        switch (c.trim().toLowerCase()){
            case "12"://BBFC
                return BBFC_12;
            case "12a":
                return BBFC_12A;
            case "15":
                return BBFC_15;
            case "18":
                return BBFC_18;
            case "pg":
                return BBFC_PG;
            case "u":
                return BBFC_U;
        }
        return Unknown;
    }
}
