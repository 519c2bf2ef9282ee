package com.fenvaza.mallcomm.prelogin.fields;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.Helpers.RequestBuilder;

/**
 * A named form value kept as a live string, along with focus signals and an optional supplier that
 * overrides the stored value on read.
 */
public class Field
{
    private FieldType type;
    private String name;
    private CharSequence label;
    private FieldValidator validator;
    private MutableLiveData<String> liveValue = new MutableLiveData<>();
    private MutableLiveData<Boolean> focused = new MutableLiveData<>();
    private MutableLiveData<View.OnFocusChangeListener> focusListeners = new MutableLiveData<>();
    private ValueSupplier supplier;

    public Field(FieldType type, String name, CharSequence label, FieldValidator validator)

    {
        this(type, name, label, validator, "");
    }

    public static void focusView(TextView view, Boolean doFocus)
    {
        if (doFocus != null && doFocus) {
            view.setFocusableInTouchMode(true);
            view.requestFocusFromTouch();

            // open dialogs + stuff
            if (view instanceof FieldView) {
                view.performClick();
            }
        }
    }

    public interface ValueSupplier
    {
        String get();
    }

    /**
     * Reset the field's text value to an empty string
     */
    public void clear()
    {
        liveValue.setValue("");
    }

    /**
     * Shortcut to get a SelectionOption out of this field's value
     *
     * @return a selection option for this field's current value
     */
    public SelectionOption getValue()
    {
        // Reading can write: a differing supplier value replaces the live value and notifies
        // observers.
        String value = liveValue.getValue();
        if (supplier != null) {
            String fromSupplier = supplier.get();
            if (!fromSupplier.equals(value)) {
                value = fromSupplier;
                liveValue.setValue(value);
            }
        }

        // A null live value gives the empty option instead of a null result.
        return value != null ? new SelectionOption(value) : SelectionOption.getEmptyOption();
    }

    /**
     * Get a String value for this field
     *
     * @return a string for the field
     */
    public String getText()
    {
        return getValue().value;
    }

    /**
     * Get this field's name
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get the field's label
     *
     * @return the label
     */
    public CharSequence getLabel()
    {
        return label;
    }

    /**
     * Expose the field's focus listeners
     *
     * @return the focus listeners
     */
    public MutableLiveData<View.OnFocusChangeListener> getFocusListeners()
    {
        return focusListeners;
    }

    /**
     * Expose a focused flag for this field
     *
     * @return the focused flag
     */
    public MutableLiveData<Boolean> getFocused()
    {
        return focused;
    }

    /**
     * Get the field's type
     *
     * @return the type
     */
    public FieldType getType()
    {
        return type;
    }

    /**
     * Get a live 'value' for this field
     *
     * @return returns the live string value
     */
    public MutableLiveData<String> getLiveValue()
    {
        return liveValue;
    }

    /**
     * Focus the field
     *
     * @param context the current context
     */
    public void focus(Activity context)
    {
        // Sets false then true so observers see a change even when the field is already focused.
        focused.setValue(Boolean.FALSE);
        focused.setValue(Boolean.TRUE);

        if (hidesKeyboard()) {
            RequestBuilder.hideKeyboard(context);
        }
    }

    void setSupplier(ValueSupplier supplier)
    {
        this.supplier = supplier;
    }

    public void setValidator(FieldValidator validator)
    {
        this.validator = validator;
    }

    public void setValue(SelectionOption option)
    {
        this.liveValue.setValue(option.key);
    }

    /**
     * Determines if the keyboard should be hidden when this view is focused
     *
     * @return true if the keyboard should be hidden
     */
    public boolean hidesKeyboard()
    {
        return true;
    }

    /**
     * Determine if the current value for this field is valid
     *
     * @return true if the field is valid
     */
    public boolean isValid()
    {
        // Throws if no validator was supplied.
        return validator.isValid(getValue().key);
    }

    public Field(FieldType type, String name, CharSequence label, FieldValidator validator, String current)
    {
        this.type = type;
        this.name = name;
        this.label = label;
        this.validator = validator;
        liveValue.setValue(current);
    }
}
