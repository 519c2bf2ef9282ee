/*
 * Choice item with a fixed string value and a selected flag held in LiveData, so bound views can
 * observe it. The flag starts false. setSelected writes only when the value actually changes, so
 * observers are not notified for a no-op, while toggle always writes the inverse.
 */
package com.fenvaza.mallcomm.k0.c;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.items.views.CallbackItem;

public class SelectableOption extends ChoiceItem {
    private final String value;
    private MutableLiveData<Boolean> selected = new MutableLiveData<>();

    public SelectableOption(int id, String label, String value, CallbackItem.ItemCallback callback) {
        super(id, label, callback);

        this.value = value;
        this.selected.setValue(false);
    }

    public MutableLiveData<Boolean> getSelectedLiveData() {
        return selected;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        Boolean selected = this.selected.getValue();
        // An unset LiveData value counts as not selected.
        return selected != null ? selected.booleanValue() : false;
    }

    public SelectableOption setSelected(boolean selected) {
        if (selected != isSelected()) {
            this.selected.setValue(selected);
        }
        return this;
    }

    public SelectableOption toggle() {
        this.selected.setValue(!isSelected());
        return this;
    }
}
