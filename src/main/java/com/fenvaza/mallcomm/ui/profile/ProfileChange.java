package com.fenvaza.mallcomm.ui.profile;

import com.fenvaza.mallcomm.profile.ProfileUpdateTask.ProfileField;

/**
 * One edited profile field, with the value it had and the value it gets.
 */
public class ProfileChange {
    public final String oldValue;
    public final String newValue;
    public final ProfileField field;

    /**
     * oldValue is the field's text when it was last shown or saved, and newValue is its text now.
     */
    public ProfileChange(String oldValue, String newValue, ProfileField field) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.field = field;
    }
}
