package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.directory.model.OptionList;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.prelogin.intro.RegisterPromptActivity;
import com.fenvaza.mallcomm.ui.layout.ItemLayout;

import java.io.File;
import com.mallcommapp.savills.R;

/**
 * The session in memory: the signed-in profile (restored from the stored login at start) and the
 * account it acts for, whose ids every server request carries.
 */
public class AppState {
    /**
     * The profile and account start as empty objects rather than null, so their fields can be read
     * before anyone signs in.
     */
    public UserProfile profile = new UserProfile();
    public Account account = new Account();
    private final OptionList centreOptions = new OptionList();

    /**
     * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
     * creation without locking.
     */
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
        // For example, centre 12, account 34 and role 5 give "12_34_5".
        return account.centreId + "_" + account.accountId + "_" + account.roleId;
    }

    /** A registered user, not a guest of the centre. */
    public static boolean isRegisteredUser() {
        return !getInstance().account.type.isGuest();
    }

    /** A registered user has signed in; a guest or no one has not. */
    public static boolean isLoggedIn() {
        // A positive profile id tells a restored login apart from the empty starting profile.
        return getInstance().profile.id > 0 && isRegisteredUser();
    }

    /** A guest reached what only registered users see. */
    public static void showLoginPrompt() {
        showRegisterPrompt();
    }

    /** The device has no network, so calls to the server would fail. */
    public static boolean isOfflineMode() {
        ConnectivityManager manager = (ConnectivityManager) MallcommApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service and a missing active network both count as offline.
        return network == null || !network.isConnected();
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

    /** Shows a guest the register prompt: the screen needs a registered user. */
    public static void showRegisterPrompt() {
        Context context = MallcommApplication.getAppContext();
        // NEW_TASK is required because the application context, not an activity, starts this
        // screen.
        context.startActivity(new Intent(context, RegisterPromptActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private Runnable accountListener;

    /** Told when the session goes on as another account (the main screen reloads). */
    public void setAccountListener(Runnable listener) {
        // Only one listener is held; setting another one replaces the first.
        accountListener = listener;
    }

    /** The account switch was saved on the server: the app goes on as that account. */
    public void onSettingsSaved(AsyncTask<?, ?, ?> task, Account saved) {
        // The account is replaced before the listener runs, so the reload already sees the new
        // account.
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

    private String avatarUrl = "";

    /** The address of the profile's picture on the server, as the last avatar load gave it. */
    public void setAvatarUrl(String url) {
        avatarUrl = url;
    }

    public String getDisplayName() {
        // For example, first name "Ann" with a null last name gives "Ann"; both null give an empty
        // string.
        return ((profile.firstName == null ? "" : profile.firstName) + " " + (profile.lastName == null ? "" : profile.lastName)).trim();
    }

    /** The profile's picture as chosen on this device (filesDir/avatar_ID.png), or null for none. */
    public File getAvatarFile() {
        // For example, profile 7 looks for avatar_7.png; with no one signed in, id 0 gives
        // avatar_0.png.
        File file = new File(MallcommApplication.getAppContext().getFilesDir(), "avatar_" + profile.id + ".png");
        return file.exists() ? file : null;
    }
}
