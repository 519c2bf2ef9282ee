package com.fenvaza.mallcomm.items.views;

import androidx.lifecycle.n;

public class ToggleItem extends CallbackItem {
    private n<Boolean> checked = new n<>();

    public ToggleItem(int id, String label, boolean checked, ItemCallback callback) {
        super(id, label, callback);
        // Set synchronously so getChecked returns the initial value right after construction.
        this.checked.m(checked);
    }

    public n<Boolean> getCheckedState() {
        return checked;
    }

    public boolean getChecked() {
        Boolean checkedValue = checked.d();
        // An unset state reads as unchecked.
        return checkedValue != null ? checkedValue : false;
    }

    public ToggleItem setChecked(boolean newChecked) {
        // Writes only on change, so observers are not notified for a repeated value.
        if (newChecked != getChecked()) {
            checked.m(newChecked);
        }
        return this;
    }
}
