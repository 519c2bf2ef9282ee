package com.fenvaza.mallcomm.ui.forms;

import com.fenvaza.mallcomm.views.ToggleImageView;
import com.hbb20.CountryCodePicker;

/** Joins a phone field's country code picker to the icon beside it. */
public class PhoneInputHelper {
    /** The icon shows whether the number typed so far is a valid one for the picked country. */
    public static CountryCodePicker.PhoneNumberValidityChangeListener createValidityListener(ToggleImageView icon) {
        return valid -> {
            // A listener made without an icon does nothing, so a field with no icon can still use
            // it.
            if (icon != null) {
                icon.setToggled(valid);
            }
        };
    }
}
