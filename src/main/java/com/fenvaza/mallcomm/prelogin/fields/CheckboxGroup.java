/*
 * Makes registered checkboxes behave like radio buttons: checking one unchecks every other
 * registered CheckboxField and records it as selected, and unchecking the selected one clears the
 * selection.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import java.util.ArrayList;
import java.util.List;

public class CheckboxGroup
{
    private List<Field> items;
    private Field selected;

    public CheckboxGroup()
    {
        items = new ArrayList<>();
    }

    public void register(CheckboxField checkbox)
    {
        items.add(checkbox);
        // observeForever also delivers a value that is already set, so a box registered while
        // checked becomes selected and unchecks earlier ones.
        checkbox.getCheckedLive().observeForever(isChecked -> {
            onCheckedChanged(checkbox);
        });
    }

    public Field getSelected()
    {
        return selected;
    }

    public void onCheckedChanged(CheckboxField field)
    {
        if (field.isChecked()) {
            selected = field;
            for (Field other : items) {
                // Each setChecked(false) re-enters this method through that box's observer; those
                // calls do nothing because the box is unchecked and is not the selection.
                if (other != field && other instanceof CheckboxField) {
                    ((CheckboxField) other).setChecked(false);
                }
            }
        }
        else if (selected == field) {
            selected = null;
        }
    }
}
