/*
 * Header row for one placed order, showing its reference, status, update date and item count. It
 * keeps the status label current by listening on the default EventBus for status updates that name
 * the same order reference. The title LiveData is built from the status label at construction and
 * reposted whenever a matching update is applied to the held order. Registration happens in the
 * constructor and unregistration in finalize.
 */
package com.fenvaza.mallcomm.ordering.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.checkout.order.OrderStatusUpdate;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.Timestamp;
import com.fenvaza.mallcomm.ordering.screens.FoodOrderHistoryDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderHeaderItem implements IdProvider {

    private MutableLiveData<CharSequence> titleLive;
    private Order order;

    public OrderHeaderItem(Order order) {
        this.order = order;
        titleLive = new MutableLiveData<>(buildTitle());

        EventBus.getDefault().register(this);
    }

    private CharSequence buildTitle(){
        return order.getStatus().getLabel();
    }

    public String getDateText() {

        Timestamp orderDate = order.getUpdatedAt();

        // Gives the date in the app's request date pattern, then " | ", then 24-hour time, both in
        // the device's default time zone; the cast throws if getDateFormat returns any other kind
        // of DateFormat.
        String dateString = orderDate.format(TimeZone.getDefault(), ((SimpleDateFormat) RequestBuilder.getDateFormat()).toPattern()) + " | ";
        dateString += orderDate.format(TimeZone.getDefault(), "HH:mm");

        return dateString;
    }

    public int getCount() {
        return order.getItemCount();
    }

    @Override
    public int getId() {
        // Derived from the order reference, so the same order gets the same id on every rebuild.
        return order.getOrderRef().hashCode();
    }

    public String getCountText() {
        return String.valueOf(order.getEntity().getItemCount());
    }

    public String getOrderId() {
        return order.getOrderRef();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public MutableLiveData<CharSequence> getTitleLive() {
        return titleLive;
    }

    public CharSequence getTitleText() {
        return getOrderId();
    }

    public String getStatusText() {
        return order.getStatus().getDisplayName();
    }

    /**
     * Passes the order reference as both the first and third argument, and the order's shop.
     */
    public void shareOrder(){
        NavigationManager.getInstance().getState().showFragment(FoodOrderHistoryDetailsFragment.newInstance(getOrderId(), order.getStore().getLocalId(), getOrderId()));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(OrderStatusUpdate update) {
        // Runs on a background thread, hence postValue; updates for other orders are ignored.
        if (update != null && update.getOrderId().equals(order.getOrderRef())) {
            order.applyStatusUpdate(update);
            titleLive.postValue(buildTitle());
        }
    }
}
