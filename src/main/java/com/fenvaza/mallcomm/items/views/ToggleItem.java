/*
 * Callback item with a checked flag held as LiveData so a view can observe it; the flag starts at
 * the constructor's value.
 */
package com.fenvaza.mallcomm.items.views;

import androidx.lifecycle.MutableLiveData;

public class ToggleItem extends CallbackItem {
    private MutableLiveData<Boolean> checked = new MutableLiveData<>();

    public ToggleItem(int id, String label, boolean checked, ItemCallback callback) {
        super(id, label, callback);
        this.checked.setValue(checked);
    }

    public MutableLiveData<Boolean> getCheckedState() {
        return checked;
    }

    public boolean getChecked() {
        Boolean checkedValue = checked.getValue();
        return checkedValue != null ? checkedValue : false;
    }

    public ToggleItem setChecked(boolean newChecked) {
        // Writes only on change, so observers are not re-notified; returns this for chaining.
        if (newChecked != getChecked()) {
            checked.setValue(newChecked);
        }
        return this;
    }
}
