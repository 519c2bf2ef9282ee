package com.fenvaza.mallcomm.Helpers;

import com.fenvaza.mallcomm.directory.model.OptionList;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;

/**
 * The session in memory: the signed-in profile (restored from the stored login at start) and the
 * account it acts for, whose ids every server request carries.
 */
public class AppState {
    public UserProfile profile = new UserProfile();
    public Account account = new Account();
    private final OptionList centreOptions = new OptionList();

    private static class InstanceHolder {
        private static final AppState instance = new AppState();
    }

    public static AppState getInstance() {
        return InstanceHolder.instance;
    }

    /** Profile, centre, account and role ids of the session; all 0 when no one is signed in. */
    public ItemLayout getCurrentLayout() {
        return new ItemLayout(profile, account);
    }

    public OptionList getCentreOptions() {
        return centreOptions;
    }
}
