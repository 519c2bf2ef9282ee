/*
 * Holds the checkout's fulfilment view state: whether delivery or collection is chosen, the
 * delivery address text and a fee label. Selecting a mode updates the basket calculator and posts
 * the new mode. Whenever the mode becomes delivery and the chosen address is incomplete, an
 * address dialog opens. That dialog edits a copy of the address and saves it into the delivery
 * choice only after every tagged field validator passes. Static helpers, used when binding views,
 * attach city and street pickers, field validators and matching price widths to layouts. The
 * nested AddressPickerHelper writes picker selections into the copy the dialog is editing.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import android.app.Dialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputLayout;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;
import com.fenvaza.mallcomm.checkout.delivery.City;
import com.fenvaza.mallcomm.checkout.delivery.CityList;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryAddress;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryChoice;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;
import com.fenvaza.mallcomm.checkout.delivery.Street;
import com.fenvaza.mallcomm.databinding.DialogShippingAddressBinding;
import com.fenvaza.mallcomm.dialogs.DialogFactory;
import com.fenvaza.mallcomm.dialogs.ListPickerDialog;
import com.fenvaza.mallcomm.prelogin.fields.FieldValidator;
import com.fenvaza.mallcomm.prelogin.fields.RegexFieldValidator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeliveryOptionsViewModel extends BaseItemViewModel {
    private MutableLiveData<String> deliveryLabelLive = new MutableLiveData<>();
    private MutableLiveData<CharSequence> addressLive = new MutableLiveData<>();
    private MutableLiveData<String> deliveryFeeLive = new MutableLiveData<>();
    private MutableLiveData<Boolean> isDeliveryLive = new MutableLiveData<>(false);
    /**
     * Taken from the calculator once, in the constructor. The address dialog saves its edited
     * address into this same object.
     */
    private DeliveryChoice choice;

    public DeliveryOptionsViewModel(ShopContext context) {
        super(context);
        choice = context.getBasket().getCalculator()
                .getDeliveryChoice();
        // setValue and observeForever must be called on the main thread, so this constructor has
        // to run there.
        isDeliveryLive.setValue(choice.getMode() == DeliveryMode.delivery);
        // observeForever delivers the current value at once, so building this model in delivery
        // mode with an incomplete address opens the dialog immediately. LiveData does not skip
        // repeated values, so every later post of true checks the address again.
        isDeliveryLive.observeForever(isDelivery -> {
            if (isDelivery && choice.getAddress().isIncomplete()) {
                showAddressDialog();
            }
        });
        // The address text is replaced with the saved address on submit.
        addressLive.setValue(choice.getAddressText());
        // The delivery label is fixed text and is never updated here.
        deliveryLabelLive.setValue(" Free");
        // Posted rather than set, so the fee text reaches observers on a later main-loop pass.
        deliveryFeeLive.postValue(formatDeliveryFee(context.getBasket().getCalculator()));
        // Registered after all state is in place, so onEvent can use the calculator-bound fields
        // right away.
        EventBus.getDefault()
                .register(this);
    }

    /**
     * Tapping either the outer layout or its text field opens the street picker for that field. A
     * layout with no EditText is left unchanged.
     */
    public static void attachStreetPicker(final TextInputLayout layout, final AddressPickerHelper handler) {
        EditText editText = layout.getEditText();
        if (editText != null) {
            layout.setOnClickListener(view -> handler.pickStreet(editText));
            editText.setOnClickListener(view -> handler.pickStreet(editText));
        }
    }

    /**
     * The validator is stored as the EditText's tag, which is how the submit button in
     * showAddressDialog finds and runs it. Running it on every text change updates the layout's
     * error as the user types; an empty or null value shows the required-field error.
     */
    public static void attachValidator(final TextInputLayout layout, final String errorMessage) {
        EditText editText = layout.getEditText();
        if (editText != null) {
            FieldValidator validator = value -> {
                if (value == null || value.length() == 0) {
                    layout.setError(MallcommApplication.getStringResource(R.string.error_field_required));
                    return false;
                }
                layout.setError(null);
                return true;
            };
            editText.setTag(validator);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    validator.isValid(s != null ? s.toString() : null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Works like attachValidator but has two steps: an empty value gets a "please enter" error,
     * and a non-empty value must then match the pattern given to RegexFieldValidator.
     */
    public static void attachPostcodeValidator(final TextInputLayout layout, final String errorMessage) {
        EditText editText = layout.getEditText();
        if (editText != null) {
            FieldValidator validator = new FieldValidator() {
                // This inner field holds the pattern matcher. The watcher below calls the outer
                // anonymous validator, which wraps it.
                FieldValidator validator = RegexFieldValidator.fromPatterns(new String[]{"99-999"});

                @Override
                public boolean isValid(String value) {
                    if (value == null || value.length() == 0) {
                        layout.setError("Please enter your postcode");
                        return false;
                    } else {
                        if (!validator.isValid(value)) {
                            layout.setError("Please enter a valid postcode (XX-XXX)");
                            return false;
                        }
                        layout.setError(null);
                        return true;
                    }
                }
            };
            editText.setTag(validator);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    validator.isValid(s != null ? s.toString() : null);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Insert the dash after the first two characters
                    String value = s.toString();
                    // setText runs this method again, and the contains("-") check stops that
                    // second pass. For example, typing "123" gives "12-3", and the next call sees
                    // the dash and leaves the text alone.
                    if (!value.contains("-") && value.length() > 2) {
                        editText.setText(value.substring(0, 2) + "-" + value.substring(2));
                        // setText puts the cursor back at the start, so it is moved to the end to
                        // let typing continue after the inserted dash.
                        Selection.setSelection(editText.getText(), editText.getText().length());
                    }
                }
            });
        }
    }

    /**
     * Same as attachStreetPicker, but both taps open the city picker.
     */
    public static void attachCityPicker(final TextInputLayout layout, final AddressPickerHelper handler) {
        EditText editText = layout.getEditText();
        if (editText != null) {
            layout.setOnClickListener(view -> handler.pickCity(editText));
            editText.setOnClickListener(view -> handler.pickCity(editText));
        }
    }

    /**
     * Keeps the collection and delivery price views at the same width by listening to layout
     * changes on deliveryPrice. Nothing happens unless both views are found.
     */
    public static void bindPriceWidths(ViewGroup root, DeliveryOptionsViewModel handler) {
        View collectionPrice = root.findViewById(R.id.collection_price);
        View deliveryPrice = root.findViewById(R.id.delivery_price);
        // The listener is stored as a tag on deliveryPrice so that repeated binding does not stack
        // more listeners.
        if (collectionPrice != null && deliveryPrice != null &&
                !(deliveryPrice.getTag(R.id.collection_price) instanceof View.OnLayoutChangeListener)) {
            // Keep both price labels at the same width
            View.OnLayoutChangeListener changeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // The params width can be the negative wrap or match constant, so this branch runs
                // whenever deliveryPrice has any width. Example: params width -2 and deliveryPrice
                // 120 px sets collectionPrice to 120 px. Otherwise, a wider collectionPrice widens
                // deliveryPrice.
                if (collectionPrice.getLayoutParams().width < deliveryPrice.getWidth()) {
                    collectionPrice.getLayoutParams().width = deliveryPrice.getWidth();
                    collectionPrice.requestLayout();
                } else if (deliveryPrice.getWidth() < collectionPrice.getWidth()) {
                    deliveryPrice.getLayoutParams().width = collectionPrice.getWidth();
                    deliveryPrice.requestLayout();
                }
            };
            deliveryPrice.addOnLayoutChangeListener(changeListener);
            // The listener is stored under the collection_price key, and the instanceof check
            // above reads it back from that key.
            deliveryPrice.setTag(R.id.collection_price, changeListener);
        }
    }

    /**
     * Every instance reports the same id, 0.
     */
    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault()
                .unregister(this);
    }

    /**
     * Formats the delivery charge: zero shows " Free" and any other amount shows "+" followed by
     * the formatted value.
     */
    public String formatDeliveryFee(BasketCalculator calculator) {
        // The amount shown is the calculator's list total.
        Money amount = calculator.getListTotal();
        if (amount.isZero())
            return " Free";
        return "+" + amount.format();
    }

    /**
     * Does nothing when MainActivity has no instance. The dialog ignores back presses and outside
     * taps, so it closes only through its two buttons.
     */
    public void showAddressDialog() {
        MainActivity host = MainActivity.getInstance();
        if (host != null) {
            Dialog dialog = DialogFactory.createDialog(host);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            DialogShippingAddressBinding dialogBinding = (DialogShippingAddressBinding) DialogFactory.bindLayout(host, dialog, R.layout.dialog_shipping_address);
            // The dialog edits a copy, so cancelling leaves the choice's address untouched.
            DeliveryAddress address = choice.getAddress()
                    .copy();
            CityList cityList = getContext().getCities();
            // When there is exactly one city, it is filled in beforehand and the user never has to
            // pick it.
            if (cityList.getCities()
                    .size() == 1) {
                City city = cityList.getCities()
                        .get(0);
                address.setCity(city.getId(), city.getName());
            }
            dialogBinding.setAddress(address);
            AddressPickerHelper handler = new AddressPickerHelper(address, cityList);
            dialogBinding.setHandler(handler);
            View content = dialogBinding.getRoot();
            ViewGroup fieldContainer = content.findViewById(R.id.field_container);
            content.findViewById(R.id.button_submit)
                    .setOnClickListener(view -> {
                        // Every direct TextInputLayout child whose EditText carries a
                        // FieldValidator tag is checked. Fields without a tag always pass. The
                        // loop does not stop at the first failure, so each invalid field shows its
                        // error at the same time.
                        int invalidFields = 0;
                        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                            View fieldView = fieldContainer.getChildAt(i);
                            if (fieldView instanceof TextInputLayout) {
                                TextInputLayout layout = (TextInputLayout) fieldView;
                                EditText editText = layout.getEditText();
                                if (editText != null) {
                                    Object tag = editText.getTag();
                                    if (tag instanceof FieldValidator && !((FieldValidator) tag).isValid(editText.getText()
                                            .toString())) {
                                        invalidFields++;
                                    }
                                }
                            }
                        }
                        if (invalidFields == 0) {
                            // Only when nothing is invalid is the copy stored in the choice and
                            // its display text posted, replacing the text set in the constructor.
                            choice.setAddress(address);
                            addressLive.postValue(address.toDisplayText());
                            dialog.cancel();
                            dialog.dismiss();
                        }
                    });
            content.findViewById(R.id.button_cancel)
                    .setOnClickListener(view -> {
                        dialog.cancel();
                        dialog.dismiss();
                    });
            dialog.show();
        }
    }

    public MutableLiveData<String> getDeliveryLabelLive() {
        return deliveryLabelLive;
    }

    public MutableLiveData<CharSequence> getAddressLive() {
        return addressLive;
    }

    public MutableLiveData<String> getDeliveryFeeLive() {
        return deliveryFeeLive;
    }

    public MutableLiveData<Boolean> getIsDeliveryLive() {
        return isDeliveryLive;
    }

    /**
     * The filter matches AddressViewModel's: the event's index must equal getItemCount() and its
     * basket UUID must equal this basket's. Only the fee text is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BasketCalculator calculator) {
        if (calculator != null && getItemCount() == calculator.getItemIndex() && getBasket().getUuid().equals(calculator.getBasketUuid())) {
            deliveryFeeLive.postValue(formatDeliveryFee(calculator));
        }
    }

    /**
     * The calculator's rule changes first, and the mode post follows so observers see the new
     * state.
     */
    public void selectCollection() {
        getContext().getBasket().getCalculator().setFulfillmentRule(DeliveryMode.collect);
        isDeliveryLive.postValue(false);
    }

    public void selectDelivery() {
        getContext().getBasket().getCalculator().setFulfillmentRule(DeliveryMode.delivery);
        // Posting true runs the constructor's observer, which opens the address dialog when the
        // address is incomplete.
        isDeliveryLive.postValue(true);
    }

    /**
     * Ties the picker fields to the address copy the dialog is editing. Every selection sets both
     * the field text and the matching address field.
     */
    public static class AddressPickerHelper {
        private DeliveryAddress address;
        private CityList cities;

        public AddressPickerHelper(DeliveryAddress address, CityList cities) {
            this.address = address;
            this.cities = cities;
        }

        void pickCity(EditText editText) {
            List<City> items = cities.getCities();
            // With an empty city list, no picker opens.
            if (items.size() > 0) {
                ListPickerDialog.show(editText.getContext(), items, new ListPickerDialog.ItemCallback<City>() {
                    @Override
                    public String getLabel(City city) {
                        return city.getName();
                    }

                    @Override
                    public void onItemSelected(Dialog dialog, City city) {
                        editText.setText(city.getName());
                        address.setCity(city.getId(), city.getName());
                        dialog.dismiss();
                    }

                    @Override
                    public CharSequence getTitle() {
                        return editText.getHint();
                    }
                });
            }
        }

        void pickStreet(EditText editText) {
            // A street can be picked only after a city is set. A null city id, or an id that
            // findCity cannot resolve, leaves the field unchanged.
            String cityId = address.getCityId();
            if (cityId != null) {
                City city = cities.findCity(cityId);
                if (city != null) {
                    List<Street> items = city.getStreets();
                    // A city without streets opens no picker.
                    if (items.size() > 0) {
                        ListPickerDialog.show(editText.getContext(), items, new ListPickerDialog.ItemCallback<Street>() {
                            @Override
                            public String getLabel(Street street) {
                                return street.getName();
                            }

                            @Override
                            public void onItemSelected(Dialog dialog, Street street) {
                                editText.setText(street.getName());
                                address.setStreet(street.getId(), street.getName());
                                dialog.dismiss();
                            }

                            @Override
                            public CharSequence getTitle() {
                                return editText.getHint();
                            }
                        });
                    }
                }
            }
        }
    }
}
