package com.fenvaza.mallcomm.ordering.viewmodel;

import android.graphics.Color;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;
import com.fenvaza.mallcomm.checkout.order.Order;
import com.fenvaza.mallcomm.checkout.order.OrderStatusUpdate;
import com.fenvaza.mallcomm.checkout.order.OrderSummary;
import com.fenvaza.mallcomm.order.basket.Basket;
import com.fenvaza.mallcomm.order.basket.BasketCalculator;
import com.fenvaza.mallcomm.order.basket.BasketItem;
import com.fenvaza.mallcomm.requests.ShopContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Order summary block: item lines plus price rows, built from a placed order or from a live
 * basket.
 */
public class OrderSummaryItem extends BaseOrderItem {

    private final MutableLiveData<Boolean> hasDetails;
    private final MutableLiveData<String> orderNumber;
    private final MutableLiveData<String> dateText;
    private final MutableLiveData<CharSequence> summaryTitle;
    private final MutableLiveData<List<OrderLineItem>> lines;
    private final MutableLiveData<List<SummaryRowItem>> summaryRows;

    private final Order dispute;

    /**
     * Either the order or the basket may be null; with both null the lists are empty and no
     * details show.
     */
    public OrderSummaryItem(ShopContext ShopContext, Order dispute, Basket basket) {
        super(ShopContext, basket);
        hasDetails = new MutableLiveData<>();
        orderNumber = new MutableLiveData<>();
        dateText = new MutableLiveData<>();
        summaryTitle = new MutableLiveData<>();
        lines = new MutableLiveData<>();
        summaryRows = new MutableLiveData<>();
        this.dispute = dispute;

        // Lines come only from the basket; an order alone gives no lines.
        lines.setValue(buildLines());
        summaryRows.setValue(buildSummaryRows());

        // Number, date and status fields are only filled when an order is present.
        hasDetails.setValue(dispute != null);
        if (dispute != null) {
            orderNumber.setValue(dispute.getOrderRef());
            dateText.setValue(dispute.getUpdatedAt().format(TimeZone.getDefault(), ((SimpleDateFormat) RequestBuilder.getDateFormat()).toPattern()));
            summaryTitle.setValue(dispute.getStatus().getLabel());
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Builds a fresh line row per basket item, keeping basket order; no basket gives an empty
     * list.
     */
    private List<OrderLineItem> buildLines(){
        Basket dataSource = getDataSource();
        if (dataSource != null) {
            ShopContext ShopContext = getOwner();
            List<OrderLineItem> temp = new ArrayList<>();
            for (BasketItem item : dataSource.getItems()) {
                temp.add(new OrderLineItem(ShopContext, getDataSource(), item));
            }
            return temp;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Source precedence: the order's stored summary first, then the basket's calculator, then just
     * the order total, else nothing.
     */
    private List<SummaryRowItem> buildSummaryRows(){
        Basket dataSource = getDataSource();
        int greenColorId = Color.parseColor("#0ABF53");
        int blackColorId = Color.BLACK;

        // An order without a stored summary falls through to the basket, if any.
        if (dispute != null && dispute.getEntity().getOrderSummary() != null){
            ShopContext ShopContext = getOwner();
            List<SummaryRowItem> temp = new ArrayList<>();

            OrderSummary summary = dispute.getEntity().getOrderSummary();

             // Subtotal and total rows use the heavy font; the rows between use the bold font.
             temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_subtotal),
                            ShopContext.toMoney(summary.subtotal).getFormatted(),
                            blackColorId));

            // Discount row appears only when non-zero, and shows in green.
            if (summary.discountValue != 0) {
                temp.add(
                        new SummaryRowItem(
                                ShopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_discount),
                                ShopContext.toMoney(summary.discountValue).getFormatted(),
                                greenColorId));
            }

            // Delivery row appears only in delivery mode; a cost of 0 shows green, any other cost
            // black.
            if (summary.deliveryType == DeliveryMode.delivery){
                int color = (summary.deliveryCost == 0) ? greenColorId : blackColorId;
                temp.add(
                        new SummaryRowItem(
                                ShopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_delivery),
                                ShopContext.toMoney(summary.deliveryCost).getFormatted(),
                                 color));
            }

            // Admin fee row always appears, even when zero.
            temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            dataSource,
                            false,
                            MallcommApplication.getStringResource(R.string.ordering_summary_admin_fee),
                            ShopContext.toMoney(summary.adminFee).getFormatted(),
                            blackColorId));

            temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_total),
                            ShopContext.toMoney(summary.totalValue).getFormatted(),
                            blackColorId));

            return temp;
        } else if (dataSource != null) {
            ShopContext ShopContext = getOwner();
            BasketCalculator calculator = dataSource.getCalculator();
            List<SummaryRowItem> temp = new ArrayList<>();

            temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_subtotal),
                            calculator.getSubtotal().getFormatted(),
                            blackColorId));

            // Discount row shows only when the calculated discount is non-zero.
            if (!calculator.getDiscount().isZero()) {
                temp.add(
                        new SummaryRowItem(
                                ShopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_discount),
                                calculator.getDiscount().getFormatted(),
                                greenColorId));
            }

            // Delivery row only in delivery mode; a free delivery shows green.
            if (calculator.getDeliveryChoice().getMode() == DeliveryMode.delivery){
                int color = (calculator.getDeliveryFee().isZero()) ? greenColorId : blackColorId;
                temp.add(
                        new SummaryRowItem(
                                ShopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_delivery),
                                calculator.getDeliveryFee().getFormatted(),
                                color));
            }

            temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            dataSource,
                            false,
                            MallcommApplication.getStringResource(R.string.ordering_summary_admin_fee),
                            calculator.getAdminFee().getFormatted(),
                            blackColorId));

            temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_total),
                            calculator.getGrandTotal().getFormatted(),
                            blackColorId));

            return temp;
        } else if (dispute != null){
            ShopContext ShopContext = getOwner();
            List<SummaryRowItem> temp = new ArrayList<>();

            temp.add(
                    new SummaryRowItem(
                            ShopContext,
                            null,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_total),
                            dispute.getTotal().getFormatted(),
                            blackColorId));

            return temp;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * The bus holds the lines, not the summary: once its screen has dropped the summary, its
     * lines leave the bus with it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
        unregisterLines();
    }

    private void unregisterLines() {
        for (OrderLineItem line : lines.getValue())
            EventBus.getDefault().unregister(line);
    }

    public LiveData<String> getOrderNumber() {
        return orderNumber;
    }

    public LiveData<String> getDateText() {
        return dateText;
    }

    public LiveData<Boolean> getHasDetails() {
        return hasDetails;
    }

    public LiveData<List<OrderLineItem>> getLines() {
        return lines;
    }

    public MutableLiveData<CharSequence> getSummaryTitle() {
        return summaryTitle;
    }

    public LiveData<List<SummaryRowItem>> getSummaryRows() {
        return summaryRows;
    }

    /**
     * Runs off the main thread. Rebuilds only when both the count and the basket uuid match; rows
     * without a basket never refresh here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BasketCalculator holder){
        if (holder != null){
            if (getCount() == holder.getCount()
                    && getDataSource() != null
                    && getDataSource().getUuid().equals(holder.getBasketUuid())) {
                // The replaced lines leave the event bus.
                unregisterLines();
                lines.postValue(buildLines());
                summaryRows.postValue(buildSummaryRows());
            }
        }
    }

    /**
     * Null updates and updates for other orders are ignored; the order is updated before the title
     * is read.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(OrderStatusUpdate update) {
        if (dispute != null && update != null && update.getOrderId().equals(dispute.getOrderRef())) {
            dispute.applyStatusUpdate(update);
            summaryTitle.postValue(dispute.getStatus().getLabel());
        }
    }

    /**
     * Fixed id of 0, shared by every summary.
     */
    @Override
    public int getId() {
        return 0;
    }
}
