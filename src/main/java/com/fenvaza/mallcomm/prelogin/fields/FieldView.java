/*
 * Edit-text view that shows one Field at a time and keeps it in step with sibling widgets in its
 * parent layout. setField first calls reset, which detaches the observers, supplier and text
 * watcher left by the previous field. It then sets the input type for the field's type and wires
 * the matching sibling: a CheckBox, a password visibility toggle or a country code picker. Taps
 * reach the field through performClick and onTouchEvent, which open a choice dialog, a checkbox
 * confirmation or a date dialog. The sibling lookups go through getParent, so the view must
 * already be in its layout when setField runs.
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

import com.hbb20.CountryCodePicker;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.RegionManager;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.dialogs.ChoiceDialog;
import com.fenvaza.mallcomm.ui.forms.PhoneInputHelper;
import com.fenvaza.mallcomm.views.BaseEditText;
import com.fenvaza.mallcomm.views.ToggleImageView;

public final class FieldView extends BaseEditText
{
    /**
     * The bound field; null while unbound, and the helpers that write to it check for that.
     */
    private Field field;
    /**
     * The single value observer this view holds on the field's live value, kept so reset or a
     * later setObserver can remove it.
     */
    private Observer<String> observer;
    /**
     * Copies the checked state onto the sibling CheckBox; assigned only for checkbox fields.
     */
    private Observer<Boolean> checkedObserver;
    /**
     * The watcher added by bindPhone, kept so it can be removed before another is added or when
     * the view is reset.
     */
    private TextWatcher textWatcher;

    public FieldView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Does nothing while no field is bound, so field must be assigned first, as setField does
     * before calling bindPhone.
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

    public static void setFocusListener(FieldView view, View.OnFocusChangeListener l)
    {
        view.setOnFocusChangeListener(l);
    }

    /**
     * Passing null only resets the view, because setField resets before it checks for null.
     */
    public static void bindField(FieldView view, Field field)
    {
        view.setField(field);
    }


    /**
     * Looks up R.id.checkBox among the parent's children; nothing is wired if the parent isn't a
     * ViewGroup or the field isn't a CheckboxField.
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
                // reset removes this observer, so a reused parent follows only its current field.
                checkedObserver = box::setChecked;
                ourField.getCheckedLive().observeForever(checkedObserver);
                box.setChecked(ourField.isChecked());
                // A tap on the parent row toggles at once, with no confirmation dialog.
                group.setOnClickListener(v -> ourField.toggle());
                this.setOnClickListener(v -> ourField.toggle());
                // This view shows the field's label as wrapping text in place of a typed value.
                this.setSingleLine(false);
                this.setHorizontallyScrolling(false);
                this.setText(ourField.getLabel());
            }
        }
    }

    /**
     * Masks the text by default; when the sibling toggle is found, toggled means plain text and
     * untoggled means masked.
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
        // Runs even when the parent isn't a ViewGroup; setField picks the visible-password
        // variation, so masking comes only from this transformation.
        this.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Couples the text to the country code picker both ways: the observer copies field values into
     * the picker, the supplier makes Field.getValue read the picker, and the watcher writes the
     * picker's number back after typing pauses.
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
                RegionManager.Region region = RegionManager.getInstance().getCountryCode();
                // The picker starts at the country of the centre's region (its name code is GB for the UK).
                phone.setDefaultCountryUsingNameCode(region == RegionManager.Region.UK ? "GB" : region.getCode());
                phone.resetToDefaultCountry();
                phone.registerCarrierNumberEditText(this);
                phone.setPhoneNumberValidityChangeListener(PhoneInputHelper.createValidityListener(iconView));
                // Skips null, empty and already-equal values, so the write-back from setDataValue
                // does not set the picker again, and clearing the field leaves the picker's number
                // in place.
                setObserver(s -> {
                    String current = phone.getFullNumberWithPlus();
                    if (s != null && s.length() > 0 && !s.equals(current)) {
                        phone.setFullNumber(s);
                    }
                });
                if (field != null) {
                    field.setSupplier(() -> {
                        final String n = phone.getFullNumberWithPlus();
                        // The supplier must not return null, because Field.getValue calls equals
                        // on it; with no number typed the value is empty, not the country code.
                        return n == null || getText().length() == 0 ? "" : n;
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
                        // Each edit cancels the pending update and schedules a new one, so five
                        // digits typed less than 250 ms apart write the field once, 250 ms after
                        // the last digit.
                        FieldView.this.removeCallbacks(updateValue);
                        FieldView.this.postDelayed(updateValue, 250);
                    }
                });
            }
        }
    }

    /**
     * With confirmation required, a dialog showing the label checks on yes, unchecks on no and
     * changes nothing on cancel; otherwise the box toggles. Returns true for any checkbox field,
     * which ends performClick.
     */
    private boolean onFieldClick()
    {
        if (getField() instanceof CheckboxField) {
            CheckboxField field = (CheckboxField) getField();
            if (field.isConfirmRequired()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(field.getLabel());
                builder.setPositiveButton(MallcommApplication.getStringResource(R.string.yes), (dialog, which) -> field.setChecked(true));
                builder.setNegativeButton(MallcommApplication.getStringResource(R.string.no), (dialog, which) -> field.setChecked(false));
                builder.setNeutralButton(MallcommApplication.getStringResource(R.string.cancel), null);
                builder.show();
            }
            else {
                field.toggle();
            }

            return true;
        }

        return false;
    }

    /**
     * Returns true only for a DateField, after its dialog opens with this view's context.
     */
    private boolean openDatePicker()
    {
        if (getField() instanceof DateField) {
            ((DateField) getField()).showDatePicker(this);
            return true;
        }

        return false;
    }

    /**
     * A single option is selected at once without a dialog. Otherwise option i is listed at index
     * i under its key, so the index the dialog reports goes straight back into selectIndex.
     * Returns true for any SelectionField.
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
     * Writes only non-null values that differ from the current one: "+44123" over "+44123" is
     * skipped, so the field's observers are not notified again.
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
     * Keeps at most one watcher of ours on the view; reset removes it.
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
            // The cast holds because checkedObserver is only assigned in bindCheckbox, for a
            // CheckboxField.
            if (checkedObserver != null) {
                ((CheckboxField) field).getCheckedLive().removeObserver(checkedObserver);
                checkedObserver = null;
            }
            // Stops the old field's getValue from reading this view's phone picker.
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
     * On finger lift, selection and date fields open their dialogs and consume the event; other
     * fields fall through to the default handling, which can go on to call performClick.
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
     * Tries selection, then checkbox, then date; once one handles the click, super.performClick
     * and any click listener on this view are skipped.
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
     * Types not in the switch, such as Date, keep reset's TYPE_NULL, so the keyboard cannot edit a
     * date and a tap opens its dialog instead.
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
