/*
 * A field whose value is one option from a fixed array, tracked by index with -1 meaning nothing
 * chosen. Selecting an option pushes its key into the field's live value and then tells an
 * optional listener; lookup by stored value goes through the same path.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import com.fenvaza.mallcomm.util.ValueListener;

public class SelectionField extends Field {
    private final SelectionOption[] options;
    private ValueListener<SelectionOption> onSelectedListener;
    private int selectedIndex = -1;
    private boolean defaultSelectable = true;

    public SelectionField(String name, String title, FieldValidator validator, SelectionOption[] options) {
        this(name, title, validator, options, -1);
    }

    public SelectionField(String name, String title, FieldValidator validator, SelectionOption[] options, int selectedIndex) {
        super(FieldType.Selection, name, title, validator);
        this.options = options;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public boolean hidesKeyboard() {
        return false;
    }

    @Override
    public void clear() {
        super.clear();
        selectedIndex = -1;
    }

    @Override
    public SelectionOption getValue() {
        // With no choice, a new empty option is returned on each call rather than null.
        return selectedIndex >= 0 ? options[selectedIndex] : SelectionOption.getEmptyOption();
    }

    public SelectionOption[] getOptions() {
        return options;
    }

    boolean isDefaultSelectable() {
        return defaultSelectable;
    }

    /**
     * index must lie within options; -1 or a larger index throws ArrayIndexOutOfBoundsException on
     * the next line.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        getLiveValue().setValue(options[selectedIndex].key);
        if (onSelectedListener != null) {
            onSelectedListener.onValue(getValue());
        }
    }

    public SelectionField selectByValue(String value) {
        // The loop does not stop at the first match, so with duplicate values the last one wins
        // and the listener fires once per match; no match leaves the selection unchanged.
        for (int i = 0; i < options.length; i++) {
            if (androidx.core.util.ObjectsCompat.equals(value, options[i].value)) {
                selectIndex(i);
            }
        }
        return this;
    }

    public SelectionField setOnSelectedListener(ValueListener<SelectionOption> onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
        return this;
    }

    public SelectionField setDefaultSelectable(boolean defaultSelectable) {
        this.defaultSelectable = defaultSelectable;
        return this;
    }
}
