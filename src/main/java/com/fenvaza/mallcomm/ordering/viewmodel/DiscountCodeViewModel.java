/*
 * Shows whether a promotion is applied to the basket and lets the user enter a discount code in a
 * dialog. discountLive holds the calculator's current promotion. An observer, registered for the
 * model's whole life, turns that promotion into hasDiscountLive (true when it is non-null). The
 * dialog strips spaces from the code, asks DiscountRequests for a matching discount, and stores a
 * successful result in the calculator. After every reply it reposts the calculator's promotion.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.checkout.order.DiscountGroup;
import com.fenvaza.mallcomm.requests.ApiRequests.DiscountRequests;
import com.fenvaza.mallcomm.dialogs.DialogFactory;

public class DiscountCodeViewModel extends BaseItemViewModel {
    private final MutableLiveData<Boolean> hasDiscountLive = new MutableLiveData<>();
    private final MutableLiveData<DiscountGroup> discountLive = new MutableLiveData<>();

    public DiscountCodeViewModel(ShopContext context) {
        super(context);
        // The observer is attached before the first setValue so the initial promotion also
        // produces a hasDiscount value. Because that value is posted, hasDiscountLive stays null
        // until the posted update runs on the main thread.
        discountLive.observeForever(discount -> {
            hasDiscountLive.postValue(discount != null);
        });
        discountLive.setValue(context.getBasket().getCalculator()
                .getPromotion());
    }

    @Override
    public int getItemId() {
        return 0;
    }

    /**
     * Two instances are equal when their current discount and has-discount values are equal,
     * whatever their basket or context.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || DiscountCodeViewModel.class != o.getClass()) return false;
        DiscountCodeViewModel that = (DiscountCodeViewModel) o;
        return ObjectsCompat.equals(hasDiscountLive.getValue(), that.getHasDiscountLive()
                .getValue()) &&
                ObjectsCompat.equals(discountLive.getValue(), that.discountLive.getValue());
    }

    @Override
    public int hashCode() {
        // Built from the same two values as equals, so the hash changes whenever either LiveData
        // changes.
        return ObjectsCompat.hash(hasDiscountLive.getValue(), discountLive.getValue());
    }

    public LiveData<DiscountGroup> getDiscountLive() {
        return discountLive;
    }

    public LiveData<Boolean> getHasDiscountLive() {
        return hasDiscountLive;
    }

    /**
     * Does nothing when MainActivity has no instance. Only the submit or cancel buttons close the
     * dialog.
     */
    public void showDiscountDialog() {
        MainActivity host = MainActivity.getInstance();
        if (host != null) {
            Dialog dialog = DialogFactory.createDialog(host);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            View content = DialogFactory.inflateLayout(host, dialog, R.layout.dialog_discount_code);
            EditText editCode = content.findViewById(R.id.edit_code);
            TextView errorText = content.findViewById(R.id.text_error);
            content.findViewById(R.id.button_submit)
                    .setOnClickListener(view -> {
                        try {
                            // All spaces are removed, so " AB 12 " is sent as "AB12". A code that
                            // is empty after stripping sends no request and shows no error.
                            String code = editCode.getText()
                                    .toString()
                                    .replace(" ", "");
                            if (code.length() > 0) {
                                DiscountRequests.getDiscount(getContext(), code)
                                        .then(result -> {
                                            // On success the dialog closes. On failure it stays
                                            // open and shows the error text, leaving the current
                                            // promotion in place.
                                            if (result.isSuccess()) {
                                                DiscountGroup discount = result.getData();
                                                getContext().getBasket()
                                                        .getCalculator()
                                                        .setPromotion(discount);
                                                dialog.cancel();
                                                dialog.dismiss();
                                            } else {
                                                errorText.setText(R.string.ordering_discount_error);
                                            }
                                            // Runs for both outcomes, so after a failed code
                                            // discountLive reposts the promotion that was already
                                            // applied.
                                            discountLive.postValue(getContext().getBasket()
                                                    .getCalculator()
                                                    .getPromotion());
                                        });
                            }
                        } catch (Exception ex) {
                            // Any exception thrown inside this try block is logged, and the dialog
                            // stays open.
                            MallcommApplication.logException(ex);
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
}
