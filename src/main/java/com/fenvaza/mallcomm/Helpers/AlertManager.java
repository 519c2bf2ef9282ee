package com.fenvaza.mallcomm.Helpers;

import com.fenvaza.mallcomm.Badging.BadgeCountManager;
import com.fenvaza.mallcomm.MallcommApplication;

/**
 * The app's alerts, which are its badge counts: refresh loads them from the server and shows them,
 * clear drops the counted ones kept in memory.
 */
public class AlertManager {
    /**
     * Created eagerly when the class loads; every accessor returns this one instance.
     */
    private static final AlertManager instance = new AlertManager();

    public static AlertManager getInstance() {
        return instance;
    }

    /**
     * Same instance as getInstance.
     */
    public static AlertManager get() {
        return instance;
    }

    public void refresh() {
        BadgeCountManager.loadBadgesAsync(MallcommApplication.getAppContext(), null);
    }

    /** Checks the alerts now. */
    public void check() {
        refresh();
    }

    /** Shows the alerts already loaded again. */
    public void onResume() {
        BadgeCountManager.refreshBadges(null);
    }

    public void clear() {
        // Only the counts held in memory are dropped; nothing is reloaded here.
        BadgeCountManager.getInstance().clearCache();
    }
}
