/*
 * Lets the user raise a dispute on one order. showDisputeDialog opens a dialog bound to the order,
 * and its submit button sends the dispute request. A successful reply replaces the held order and
 * updates the disputed flag that views observe; a failed one goes to the context's error display
 * instead.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import android.app.Dialog;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.MainActivity;
import com.fenvaza.mallcomm.binding.DisputeDialogView;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.dialogs.DialogFactory;
import com.fenvaza.mallcomm.requests.ApiRequests.OrderRequests;
import com.fenvaza.mallcomm.requests.ShopContext;

public class DisputeItem extends BaseItemViewModel {

    private Order order;

    /**
     * Starts from the order's own flag; the request callback uses postValue, so later updates may
     * come from any thread.
     */
    private MutableLiveData<Boolean> disputed;

    public DisputeItem(ShopContext shopContext, Order order) {
        super(shopContext);
        disputed = new MutableLiveData<>();
        this.order = order;
        disputed.setValue(order.getDisputed());
    }

    private void submitDispute(){
        OrderRequests.getDispute(getContext(), order.getOrderRef()).execute(result -> {
            if (result.isSuccess() && result.getData() != null) {
                // Replaced so later dialogs show the order as the request returned it.
                order = result.getData();
                disputed.postValue(order.getDisputed());
            } else {
                getContext().showError(result.getDisplayMessage());
            }
        });
    }

    public void showDisputeDialog(){

        MainActivity activity = MainActivity.getInstance();
        // Nothing is shown when there is no order or no current activity instance.
        if (order != null && activity != null) {

            Dialog mBottomSheetDialog = DialogFactory.createDialog(activity);

            DisputeDialogView disputeView = (DisputeDialogView) DialogFactory.bindContent(activity, mBottomSheetDialog, R.layout.dialog_dispute_order);

            disputeView.setOrder(order);

            View view = disputeView.getRoot();
            // Submit starts the request and closes the dialog at once; the outcome arrives later
            // through the disputed flag or an error message.
            view.findViewById(R.id.button_submit).setOnClickListener(v -> {
                submitDispute();
                mBottomSheetDialog.cancel();
                mBottomSheetDialog.dismiss();
            });
            view.findViewById(R.id.button_cancel).setOnClickListener(v -> {
                mBottomSheetDialog.cancel();
                mBottomSheetDialog.dismiss();
            });

            mBottomSheetDialog.show();
        }
    }

    public MutableLiveData<Boolean> getDisputeFlag() {
        return disputed;
    }

    @Override
    public int getId() {
        return 0;
    }
}
