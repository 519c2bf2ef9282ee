/*
 * Models a checkbox as a Field whose live string is "1" when checked, with checked derived from
 * that string so views can observe a Boolean. setChecked and toggle write back through the live
 * string, so observers of either LiveData see every change.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

public class CheckboxField extends Field
{
    private LiveData<Boolean> checked;
    private boolean confirmRequired = true;

    public CheckboxField(String name, CharSequence label, FieldValidator validator)
    {
        this(name, label, validator, "");
    }

    public LiveData<Boolean> getCheckedLive()
    {
        return checked;
    }

    public boolean isChecked()
    {
        // The mapped value can be null, and null is read as unchecked.
        Boolean val = checked.getValue();
        return val != null && val;
    }

    public void setChecked(boolean newChecked)
    {
        getLiveValue().setValue(newChecked ? "1" : "0");
    }

    public void setConfirmRequired(boolean confirmRequired)
    {
        this.confirmRequired = confirmRequired;
    }

    public boolean isConfirmRequired()
    {
        return this.confirmRequired;
    }

    public void toggle()
    {
        setChecked(!isChecked());
    }

    @Override
    public boolean hidesKeyboard()
    {
        return false;
    }

    public CheckboxField(String name, CharSequence label, FieldValidator validator, String current)
    {
        super(FieldType.Checkbox, name, label, validator, current);
        // Only the exact string "1" maps to true, so the "" default from the three-argument
        // constructor starts unchecked.
        checked = Transformations.map(getLiveValue(), "1"::equals);
    }
}
