package com.fenvaza.mallcomm.session;

import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.directory.model.Centre;
import com.mallcommapp.savills.R;

/**
 * What the screens before sign-in know so far: the centre the app belongs to, and the email that
 * the email check took with whether the server knows it.
 */
public class Session {
    private static final Session instance = new Session();

    /**
     * Empty until set, so hasEmail() is false and isRegistered() false before the email check.
     */
    private String email = "";
    private boolean registered;

    public static Session getInstance() {
        return instance;
    }

    public Centre getCentre() {
        // A new Centre is built on every call from the build's centre id resource.
        return new Centre(MallcommApplication.getResInteger(R.integer.centreid), "", "");
    }

    public void setEmail(String email, boolean registered) {
        this.email = email;
        this.registered = registered;
    }

    public String getEmail() {
        return email;
    }

    public boolean hasEmail() {
        return !email.isEmpty();
    }

    public boolean isRegistered() {
        return registered;
    }
}
