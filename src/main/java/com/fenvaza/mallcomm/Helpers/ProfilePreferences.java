package com.fenvaza.mallcomm.Helpers;

import com.fenvaza.mallcomm.model.UserProfile;

/**
 * The stored login, kept encrypted in the "profile" preferences: what UserProfile copies when the
 * session starts.
 */
public class ProfilePreferences {
    private static ProfilePreferences instance;

    private final PreferenceStore store = new PreferenceStore("profile");

    /**
     * Synchronized so that two threads can't create two instances.
     */
    public static synchronized ProfilePreferences getInstance() {
        if (instance == null) {
            instance = new ProfilePreferences();
        }
        return instance;
    }

    public int getProfileId() {
        try {
            // The id is stored as text; a missing or unreadable id reads as 0, which isLoggedIn
            // takes as signed out.
            return Integer.parseInt(store.get("profileid", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getFirstname() {
        return store.get("firstname", "");
    }

    public String getLastname() {
        return store.get("lastname", "");
    }

    public String getEmail() {
        return store.get("email", "");
    }

    public String getPhone() {
        return store.get("phone", "");
    }

    public String getSecurityPhone() {
        return store.get("security_phone", "");
    }

    public String getPassword() {
        return store.get("password", "");
    }

    /** A login is stored: a profile signed in (a guest too) and has not signed out since. */
    public boolean isLoggedIn() {
        return getProfileId() > 0;
    }

    /** Keeps the signed-in profile and its password, as the next start restores them. */
    public void save(UserProfile profile, String password) {
        store.put("profileid", String.valueOf(profile.id));
        // Null fields are stored as empty text, matching the getters' defaults.
        store.put("firstname", profile.firstName == null ? "" : profile.firstName);
        store.put("lastname", profile.lastName == null ? "" : profile.lastName);
        store.put("email", profile.email == null ? "" : profile.email);
        store.put("phone", profile.phone == null ? "" : profile.phone);
        store.put("password", password);
    }

    /** Forgets the stored login, as signing out does. */
    public void clear() {
        // Removing profileid alone makes isLoggedIn false; the other keys go too, so nothing of
        // the login is left.
        for (String key : new String[] {"profileid", "firstname", "lastname", "email", "phone", "security_phone", "password"}) {
            store.remove(key);
        }
    }
}
