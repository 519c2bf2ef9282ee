/*
 * Enumerates the states an order can be in, with NULL standing for an absent or unrecognised
 * status. parse turns a server string into a constant and toServerName turns it back. getLabel
 * joins a localised prefix with getDisplayName and colours the name by statusColor. DISPATCHED and
 * DESPATCHED are separate constants that share one colour and one display text, so either spelling
 * from the server displays the same.
 */
package com.fenvaza.mallcomm.checkout.order;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;

public enum OrderStatus {
    NULL,
    CREATED,
    EDITING,
    PAYMENT_PENDING,
    PAYMENT_COMPLETE,
    SENT,
    RECEIVED,
    PREPARING,
    COLLECTION_READY,

    DISPATCHED,
    DESPATCHED,
    CLOSED,
    ABANDONED,
    USER_DISPUTED,
    COMPLETE;

    /**
     * valueOf matches only the exact, case-sensitive constant name. Null input skips it and yields
     * NULL. An unknown name such as "shipped" makes valueOf throw, which is logged and also yields
     * NULL.
     */
    public static OrderStatus parse(String status) {
        OrderStatus os = NULL;
        try {
            if(status != null) {
                os = OrderStatus.valueOf(status);
            }
        }
        catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return os;
    }

    /**
     * Several states share a colour, and NULL falls through to the default grey.
     */
    public int statusColor() {
        switch (this) {
            case PAYMENT_PENDING:
                return Color.GRAY;
            case PAYMENT_COMPLETE:
                return Color.parseColor("#cd6133");
            case CREATED:
            case EDITING:
                return Color.GRAY;
            case SENT:
                return Color.parseColor("#cd6133");
            case RECEIVED:
                return Color.GRAY;
            case CLOSED:
                return Color.GRAY;
            case PREPARING:
                return Color.parseColor("#EFAB2B");
            case COLLECTION_READY:
                return Color.parseColor("#b33939");
            case DISPATCHED:
                return Color.parseColor("#b33939");
            case DESPATCHED:
                return Color.parseColor("#b33939");
            case ABANDONED:
                return Color.RED;
            case USER_DISPUTED:
                return Color.GRAY;
            case COMPLETE:
                return Color.parseColor("#218c74");
            default:
                return Color.GRAY;
        }
    }

    public CharSequence getLabel() {
        return buildLabel();
    }

    /**
     * Only the status name is coloured, because the span runs from the prefix length to the end:
     * if the prefix including ": " is 14 characters, characters from index 14 on take statusColor.
     * The exclusive-exclusive flag stops text inserted at either edge from taking the colour.
     */
    public CharSequence buildLabel() {
        String statusPrefix = MallcommApplication.getStringResource(R.string.order_status) + ": ";
        String text = statusPrefix + getDisplayName();
        SpannableString colored = new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(statusColor());
        colored.setSpan(fcs, statusPrefix.length(), colored.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colored;
    }

    /**
     * NULL maps to null so that an absent status is sent as no value. Every other constant returns
     * its name, which parse accepts back.
     */
    public String toServerName() {
        if(this == NULL)
        {
            return null;
        }
        return toString();
    }

    /**
     * States without a string resource show their raw constant name; this includes NULL and
     * USER_DISPUTED, which reach the default branch.
     */
    public String getDisplayName() {
        switch (this) {
            case PAYMENT_PENDING:
                return MallcommApplication.getStringResource(R.string.order_status_PAYMENT_PENDING);
            case PAYMENT_COMPLETE:
                return MallcommApplication.getStringResource(R.string.order_status_PAYMENT_COMPLETE);
            case CREATED:
            case EDITING:
                return toString();
            case SENT:
                return toString();
            case RECEIVED:
                return toString();
            case CLOSED:
                return toString();
            case PREPARING:
                return MallcommApplication.getStringResource(R.string.order_status_PREPARING);
            case COLLECTION_READY:
                return MallcommApplication.getStringResource(R.string.order_status_COLLECTION_READY);
            case DISPATCHED:
            case DESPATCHED:
                return MallcommApplication.getStringResource(R.string.order_status_DISPATCHED);
            case ABANDONED:
                return MallcommApplication.getStringResource(R.string.order_status_ABANDONED);
            case COMPLETE:
                return MallcommApplication.getStringResource(R.string.order_status_COMPLETE);
            default:
                return toString();
        }
    }
}
