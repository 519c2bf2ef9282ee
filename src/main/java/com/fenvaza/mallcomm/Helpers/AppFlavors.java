/*
 * Gives build-variant checks and variant-dependent helpers that all rest on one integer app id,
 * which the nested AppId holder reads from an integer resource on first use and keeps for the life
 * of the process. Each isVariantN call compares that id with a fixed number. createProvider builds
 * an IntegrationSources whose payment and HID settings exist only for id 40 and are null
 * otherwise. The remaining helpers cover a typeface cache, the capitalised app title and layout
 * flags that are read from boolean resources on every call.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.integrations.IntegrationSources;
import com.fenvaza.mallcomm.integrations.hid.HidSettings;
import com.fenvaza.mallcomm.integrations.payments.PaymentsSettings;

import java.util.Hashtable;

public class AppFlavors {

    /**
     * Every isVariantN method compares getAppId() with one literal, so whichever is called first
     * triggers the one-time resource read in AppId, and the application context must be ready by
     * then.
     */
    public static boolean isVariant37() {
        return getAppId() == 37;
    }

    public static boolean isVariant25() {
        return getAppId() == 25;
    }

    public static boolean isVariant15() {
        return getAppId() == 15;
    }

    public static boolean isVariant23() {
        return getAppId() == 23;
    }

    public static boolean isVariant54() {
        return getAppId() == 54;
    }

    /**
     * Builds the title from two string resources, capitalising only the first one: a "by" string
     * of "POWERED BY" becomes "Powered by" and is followed by a space and the client name.
     */
    public static String getAppTitle(){
        return capitalize(MallcommApplication.getStringResource(R.string.by)) +
                ' ' +
                MallcommApplication.getStringResource(R.string.client_name);
    }

    /**
     * For id 40 this returns an anonymous HidSettings that overrides nothing; for any other id it
     * returns null, so callers of getHidSettings must handle null.
     */
    private static HidSettings createHidSettings() {
        if (AppFlavors.isVariant40()) {
            return new HidSettings() {

            };
        }
        return null;
    }

    /**
     * The returned provider caches nothing, so each getter call runs the matching create method
     * again and returns a new settings object, or null when the id is not 40.
     */
    public static IntegrationSources createProvider() {
        return new IntegrationSources() {
            @Override
            public PaymentsSettings getPaymentsSettings() {
                return AppFlavors.createPaymentsSettings();
            }

            @Override
            public HidSettings getHidSettings() {
                return AppFlavors.createHidSettings();
            }
        };
    }

    /**
     * Same rule as createHidSettings: a bare anonymous PaymentsSettings for id 40, and null for
     * any other id.
     */
    private static PaymentsSettings createPaymentsSettings() {
        if (AppFlavors.isVariant40()) {
            return new PaymentsSettings() {

            };
        }
        return null;
    }

    public static boolean isVariant40() {
        return getAppId() == 40;
    }

    /**
     * A null family with Typeface.BOLD makes the EditText use the default typeface in bold, and
     * only when the id is 16; otherwise the field keeps its current typeface.
     */
    public static void boldIfNeeded(EditText editText) {
        if (AppFlavors.isVariant16()) {
            editText.setTypeface(null, Typeface.BOLD);
        }
    }

    public static void applyViewTweaks(View view) {
        if(AppFlavors.isVariant25()) {
            MallcommApplication.getAppContext();
        }
        else if(AppFlavors.isVariant24()) {
            MallcommApplication.getAppContext();
        }
    }

    public static boolean isVariant32() {
        return getAppId() == 32;
    }

    public static boolean isVariant43() {
        return getAppId() == 43;
    }

    public static boolean isVariant10() {
        return getAppId() == 10;
    }

    public static boolean isVariant52() {
        return getAppId() == 52;
    }

    /**
     * After the first call the value is fixed for the process, so changing the resource at runtime
     * has no effect on any isVariantN result.
     */
    public static int getAppId() {
        return AppId.getInstance().appId;
    }

    public static boolean isVariant44() {
        return getAppId() == 44;
    }

    public static boolean isVariant53() {
        return getAppId() == 53;
    }

    public static boolean isVariant46() {
        return getAppId() == 46;
    }

    public static boolean isVariant50() {
        return getAppId() == 50;
    }

    /**
     * Upper-cases the first character and lower-cases the rest using the default locale, e.g.
     * "mALL" becomes "Mall".
     */
    public static String capitalize(String text) {
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    public static boolean isVariant19() {
        return getAppId() == 19;
    }

    public static boolean isVariant47() {
        return getAppId() == 47;
    }

    public static boolean isVariant34() {
        return getAppId() == 34;
    }

    public static boolean isVariant33() {
        return getAppId() == 33;
    }

    /**
     * Looks the font up by its asset path first and only loads it from assets on a miss. A failed
     * load returns null without caching anything, so a later call with the same name tries again.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        Typeface typeface =typefaceCache.get(fontName);
        if(typeface==null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            typefaceCache.put(fontName,typeface);
        }
        return typeface;
    }
    /**
     * Keyed by asset path and shared across the process; no code in this class removes entries, so
     * every loaded font stays in memory.
     */
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static boolean isVariant24() {
        return getAppId() == 24;
    }

    public static boolean isVariant1() {
        return getAppId() == 1;
    }

    public static boolean isVariant21() {
        return getAppId() == 21;
    }

    public static boolean isVariant45() {
        return getAppId() == 45;
    }

    public static boolean isVariant49() { return getAppId() == 49; }

    public static boolean isVariant12() {
        return getAppId() == 12;
    }

    public static boolean isVariant51() {
        return getAppId() == 51;
    }

    public static boolean isVariant48() {
        return getAppId() == 48;
    }

    public static boolean isVariant29() {
        return getAppId() == 29;
    }

    public static boolean isVariant57() { return getAppId() == 57; }

    public static boolean isVariant16() {
        return getAppId() == 16;
    }

    public static boolean isVariant20() {
        return getAppId() == 20;
    }

    public static boolean isVariant5() {
        return getAppId() == 5;
    }

    public static boolean isVariant35() {
        return getAppId() == 35;
    }

    public static boolean isVariant26() {
        return getAppId() == 26;
    }

    // Application id read once from resources
    private static class AppId {
        final int appId;

        AppId(int appId) {
            this.appId = appId;
        }

        static AppId getInstance() {
            return InstanceHolder.INSTANCE;
        }

        /**
         * Initialization-on-demand holder: the JVM initialises InstanceHolder once, thread-safely,
         * on the first getInstance call, and that is when the resource is read.
         */
        static class InstanceHolder {
            static final AppId INSTANCE = new AppId(MallcommApplication.getAppContext().getResources().getInteger(R.integer.appid));
        }

    }

    /** The side bar opens as a screen through its action (SIDE_BAR), from the bar's menu button. */
    public static boolean isSideBarActionLayout() {
        // Unlike the app id, these layout flags are not cached and are fetched from boolean
        // resources on every call.
        return MallcommApplication.getBooleanResource(R.bool.side_bar_action_layout);
    }

    public static boolean isSideBarScreenLayout() {
        return MallcommApplication.getBooleanResource(R.bool.side_bar_screen_layout);
    }

    /** The side bar is the drawer beside the content. */
    public static boolean isDrawerLayout() {
        return MallcommApplication.getBooleanResource(R.bool.drawer_layout);
    }

    public static boolean isDrawerMenuLayout() {
        return MallcommApplication.getBooleanResource(R.bool.drawer_menu_layout);
    }

    public static boolean isDrawerGridLayout() {
        return MallcommApplication.getBooleanResource(R.bool.drawer_grid_layout);
    }
}
