package com.fenvaza.mallcomm.Helpers;

import android.os.AsyncTask;
import android.widget.Toast;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.directory.model.OptionList;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;
import com.mallcommapp.savills.R;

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

    public static AppState get() {
        return getInstance();
    }

    public Account getAccount() {
        return account;
    }

    /** Names the cached menus of this centre, account and role apart from the others'. */
    public String getCacheKey() {
        return account.centreId + "_" + account.accountId + "_" + account.roleId;
    }

    /** A registered user, not a guest of the centre. */
    public static boolean isRegisteredUser() {
        return !getInstance().account.type.isGuest();
    }

    public static boolean canShowMoreMenu() {
        return true;
    }

    public static boolean canShowMyProfile() {
        return isRegisteredUser();
    }

    public static boolean isFavouritesEnabled() {
        return MallcommApplication.getBooleanResource(R.bool.favourites_enabled);
    }

    public static boolean canShowFavourites() {
        return isRegisteredUser();
    }

    public static void onMoreMenuBlocked() {
        showRegisterPrompt();
    }

    public static void onMyProfileBlocked() {
        showRegisterPrompt();
    }

    public static void onFavouritesBlocked() {
        showRegisterPrompt();
    }

    /** Tells a guest that the screen needs a registered user. */
    private static void showRegisterPrompt() {
        Toast.makeText(MallcommApplication.getAppContext(), R.string.register_to_use, Toast.LENGTH_LONG).show();
    }

    private Runnable accountListener;

    /** Told when the session goes on as another account (the main screen reloads). */
    public void setAccountListener(Runnable listener) {
        accountListener = listener;
    }

    /** The account switch was saved on the server: the app goes on as that account. */
    public void onSettingsSaved(AsyncTask<?, ?, ?> task, Account saved) {
        account = saved;
        if (accountListener != null) {
            accountListener.run();
        }
    }

    // A saved profile change goes on in the session. The stored login gives the security phone
    // and the password as UserProfile's countryCode and mobileNumber, so they are kept there.

    public void setFirstName(String value) {
        profile.firstName = value;
    }

    public void setLastName(String value) {
        profile.lastName = value;
    }

    public void setEmail(String value) {
        profile.email = value;
    }

    public void setPhone(String value) {
        profile.phone = value;
    }

    public void setSecurityPhone(String value) {
        profile.countryCode = value;
    }

    public void setPassword(String value) {
        profile.mobileNumber = value;
    }
}
