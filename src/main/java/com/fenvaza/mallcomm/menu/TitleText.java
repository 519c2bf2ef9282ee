/*
 * Holds a menu label's raw title and optional subtitle. getTitle swaps the "$APP_TITLE$"
 * placeholder for the app name, while getId, equals and hashCode work on the raw title.
 */
package com.fenvaza.mallcomm.menu;

import androidx.core.util.ObjectsCompat;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;

public class TitleText {
    private String title;
    private String subtitle;

    public TitleText(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }
    public TitleText(String title) {
        this.title = title;
        this.subtitle = null;
    }

    /**
     * Null passes through. Only an exact match of the placeholder is replaced, so " $APP_TITLE$"
     * with a leading space stays as it is.
     */
    public static String resolveTitle(String nullableTitle) {
        if (nullableTitle == null) {
            return nullableTitle;
        }

        if (nullableTitle.equals("$APP_TITLE$")) {
            return MallcommApplication.getAppContext().getString(R.string.app_name);
        }

        return nullableTitle;
    }
    /**
     * Both parts are null, so hasTitle and hasSubtitle both report false.
     */
    public static TitleText empty() {
        return new TitleText(null, null);
    }

    /** The page id that a menu entry's label names: its raw title. */
    public String getId() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public String getTitle() {
        return resolveTitle(title);
    }

    /**
     * An empty subtitle counts as absent.
     */
    public boolean hasSubtitle() { return subtitle != null && subtitle.length() > 0; }
    public boolean hasTitle() {
        // Uses the resolved title, so a placeholder label is judged by the app name.
        String t = getTitle();
        return t!= null && t.length() > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TitleText) {
            TitleText other = (TitleText) o;
            if (!ObjectsCompat.equals(title, other.title)) return false;
            if (!ObjectsCompat.equals(subtitle, other.subtitle)) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(title, subtitle);
    }
}
