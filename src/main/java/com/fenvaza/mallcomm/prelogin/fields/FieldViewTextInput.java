/*
 * Binds one Field at a time to a Material TextInputEditText, with the same wiring as FieldView.
 * setField resets the previous binding, chooses an input type and hooks up sibling widgets found
 * through getParent, while clicks go to the choice, checkbox and date handlers. Unlike FieldView,
 * its phone binding never sets the picker's country, its supplier returns the picker's number
 * without checking for typed text, and its confirmation buttons carry fixed English labels.
 */
package com.fenvaza.mallcomm.prelogin.fields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.hbb20.CountryCodePicker;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.dialogs.ChoiceDialog;
import com.fenvaza.mallcomm.ui.forms.PhoneInputHelper;
import com.fenvaza.mallcomm.views.ToggleImageView;

public final class FieldViewTextInput extends TextInputEditText
{
    /**
     * The bound field, or null between reset and the next setField.
     */
    private Field field;
    /**
     * Kept so the value observer can be detached from this exact field on reset or replacement.
     */
    private Observer<String> observer;
    /**
     * Non-null only while a CheckboxField is bound, which lets reset cast the field safely.
     */
    private Observer<Boolean> checkedObserver;
    /**
     * Lets setTextWatcher and reset remove the phone watcher this view added, leaving other
     * watchers alone.
     */
    private TextWatcher textWatcher;

    public FieldViewTextInput(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Needs field already assigned; with none bound the observer is silently not registered.
     */
    private void setObserver(Observer<String> observer)
    {
        if (field != null) {
            if (this.observer != null) {
                field.getLiveValue().removeObserver(this.observer);
            }

            this.observer = observer;
            field.getLiveValue().observeForever(observer);
        }
    }

    public static void setFocusListener(FieldViewTextInput view, View.OnFocusChangeListener l)
    {
        view.setOnFocusChangeListener(l);
    }

    public static void bindField(FieldViewTextInput view, Field field)
    {
        view.setField(field);
    }


    /**
     * Wires the parent's R.id.checkBox to follow the field's checked state, setting it from the
     * current state straight away.
     */
    private void bindCheckbox()
    {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            final CheckBox box = group.findViewById(R.id.checkBox);
            Field field = getField();

            if (field instanceof CheckboxField) {
                CheckboxField ourField = (CheckboxField) field;
                checkedObserver = box::setChecked;
                ourField.getCheckedLive().observeForever(checkedObserver);
                box.setChecked(ourField.isChecked());
                // Row taps toggle without asking, unlike taps routed through onFieldClick.
                group.setOnClickListener(v -> ourField.toggle());
                this.setOnClickListener(v -> ourField.toggle());
                this.setSingleLine(false);
                this.setHorizontallyScrolling(false);
                this.setText(ourField.getLabel());
            }
        }
    }

    /**
     * The sibling toggle switches between plain text when toggled and masked when not; masking is
     * applied at the end whether or not the toggle exists.
     */
    private void bindPassword()
    {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            final ToggleImageView view = group.findViewById(R.id.password_visibility);
            view.setOnClickListener(v -> {
                view.setToggled(!view.getToggled());
                if (view.getToggled()) {
                    this.setTransformationMethod(null);
                }
                else {
                    this.setTransformationMethod(new PasswordTransformationMethod());
                }
            });
        }
        this.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * The picker takes this view as its carrier-number input. Field values flow into the picker
     * through the observer, and getValue pulls from the picker through the supplier. Typing flows
     * back through a 250 ms debounced write.
     */
    private void bindPhone()
    {
        final Runnable updateValue;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            final CountryCodePicker phone = group.findViewById(R.id.prelogin_field_phone_cpp);

            if (phone != null) {
                final ToggleImageView iconView = group.findViewById(R.id.prelogin_field_phone_icon);
                phone.registerCarrierNumberEditText(this);
                phone.setPhoneNumberValidityChangeListener(PhoneInputHelper.createValidityListener(iconView));
                // Only a non-empty value that differs from the picker's number is pushed, which
                // stops the debounced write-back from looping into the picker.
                setObserver(s -> {
                    String current = phone.getFullNumberWithPlus();
                    if (s != null && s.length() > 0 && !s.equals(current)) {
                        phone.setFullNumber(s);
                    }
                });
                if (field != null) {
                    // Field.getValue calls equals on the result, so a null number becomes "".
                    field.setSupplier(() -> {
                        final String n = phone.getFullNumberWithPlus();
                        return n == null ? "" : n;
                    });
                }

                updateValue = () -> setDataValue(phone.getFullNumberWithPlus());
                setTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {

                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // Rescheduling on every edit means a burst of keystrokes produces a single
                        // setDataValue call 250 ms after the last one.
                        FieldViewTextInput.this.removeCallbacks(updateValue);
                        FieldViewTextInput.this.postDelayed(updateValue, 250);
                    }
                });
            }
        }
    }

    /**
     * Checkbox fields either ask via a Yes/No/Cancel dialog, where Cancel changes nothing, or
     * toggle at once when no confirmation is needed; any other field returns false.
     */
    private boolean onFieldClick()
    {
        if (getField() instanceof CheckboxField) {
            CheckboxField field = (CheckboxField) getField();
            if (field.isConfirmRequired()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(field.getLabel());
                builder.setPositiveButton("Yes", (dialog, which) -> field.setChecked(true));
                builder.setNegativeButton("No", (dialog, which) -> field.setChecked(false));
                builder.setNeutralButton("Cancel", null);
                builder.show();
            }
            else {
                field.toggle();
            }

            return true;
        }

        return false;
    }

    private boolean openDatePicker()
    {
        if (getField() instanceof DateField) {
            ((DateField) getField()).showDatePicker(this);
            return true;
        }

        return false;
    }

    /**
     * One option is chosen at once with no dialog; otherwise items keep the options' order, so a
     * reported index selects the matching option.
     */
    private boolean openChoiceDialog()
    {
        if (getField() instanceof SelectionField) {
            final SelectionField field = (SelectionField) getField();
            final SelectionOption[] options = field.getOptions();

            if (options.length == 1) {
                field.selectIndex(0);
            }
            else {
                final ChoiceDialog.Item[] items = new ChoiceDialog.Item[options.length];
                for (int i = 0; i < options.length; i++) {
                    items[i] = new ChoiceDialog.Item(i, options[i].key);
                }
                ChoiceDialog.show(getContext(), new ChoiceDialog.Listener() {
                    @Override
                    public void onItemSelected(DialogInterface dialog, ChoiceDialog.Item item)
                    {
                        field.selectIndex(item.getIndex());
                        dialog.dismiss();
                    }

                    @Override
                    public ChoiceDialog.Item[] getItems()
                    {
                        return items;
                    }

                    @Override
                    public CharSequence getTitle()
                    {
                        return field.getLabel();
                    }
                }, field.isDefaultSelectable());
            }

            return true;
        }

        return false;
    }

    /**
     * Ignores null and unchanged values, so observers fire only on a real change.
     */
    private void setDataValue(String value)
    {
        if (field != null) {
            String cur = field.getLiveValue().getValue();
            if (value != null && !value.equals(cur)) {
                field.getLiveValue().setValue(value);
            }
        }
    }

    /**
     * Replaces any watcher this method added before, so this view never holds two of its own.
     */
    private void setTextWatcher(TextWatcher watcher)
    {
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
        }

        textWatcher = watcher;
        addTextChangedListener(watcher);
    }

    /**
     * reset the field view, clearing the field
     */
    public void reset()
    {
        if (field != null) {
            if (observer != null) {
                field.getLiveValue().removeObserver(observer);
                observer = null;
            }
            if (checkedObserver != null) {
                ((CheckboxField) field).getCheckedLive().removeObserver(checkedObserver);
                checkedObserver = null;
            }
            field.setSupplier(null);

            field = null;
        }
        if (textWatcher != null) {
            removeTextChangedListener(textWatcher);
            textWatcher = null;
        }

        setInputType(InputType.TYPE_NULL);
        setTransformationMethod(null);
        setText("");
        setOnClickListener(null);
    }

    public Field getField()
    {
        return field;
    }

    /**
     * Selection and date fields take over the finger-lift event to open their dialog; other events
     * get the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (openChoiceDialog()) {
                return true;
            }
            else if (openDatePicker()) {
                return true;
            }

        }

        return super.onTouchEvent(event);
    }

    /**
     * Order is selection, checkbox, date; when one returns true the default click handling is
     * skipped.
     */
    @Override
    public boolean performClick()
    {
        if (openChoiceDialog()) {
            return true;
        }
        else if (onFieldClick()) {
            return true;
        }
        else if (openDatePicker()) {
            return true;
        }

        return super.performClick();
    }

    /**
     * Resetting first means a null argument just unbinds. Types outside the switch, Date among
     * them, keep TYPE_NULL from reset.
     */
    public void setField(Field field)
    {
        this.reset();
        if (field != null) {
            this.field = field;
            switch (field.getType()) {
                case Text:
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    break;
                case Postcode:
                    setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case Email:
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case Password:
                    setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    bindPassword();
                    break;
                case Phone:
                    setInputType(InputType.TYPE_CLASS_PHONE);
                    bindPhone();
                    break;
                case Checkbox:
                    bindCheckbox();
            }
        }
    }
}
