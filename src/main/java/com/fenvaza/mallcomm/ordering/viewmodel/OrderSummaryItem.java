/*
 * Order summary model that serves both a basket being checked out and a placed order. The
 * constructor builds line rows from the basket and price rows from whichever source is available.
 * It fills order number, date and status title only when an order is given, then registers on the
 * default EventBus. BasketCalculator events for the same basket rebuild lines and rows, and
 * OrderStatusUpdate events for the same order refresh the title. Both handlers run on a background
 * thread and post their values.
 */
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

public class OrderSummaryItem extends BaseOrderItem {

    /**
     * True only when an order was given; number, date and title stay unset otherwise.
     */
    private final MutableLiveData<Boolean> hasDetails;
    private final MutableLiveData<String> orderNumber;
    private final MutableLiveData<String> dateText;
    private final MutableLiveData<CharSequence> summaryTitle;
    /**
     * Each line registers itself on the event bus when created, so a replaced list has to be
     * unregistered, as the calculator handler and finalize do.
     */
    private final MutableLiveData<List<OrderLineItem>> lines;
    private final MutableLiveData<List<SummaryRowItem>> summaryRows;

    private final Order order;

    public OrderSummaryItem(ShopContext shopContext, Order order, Basket basket) {
        super(shopContext, basket);
        hasDetails = new MutableLiveData<>();
        orderNumber = new MutableLiveData<>();
        dateText = new MutableLiveData<>();
        summaryTitle = new MutableLiveData<>();
        lines = new MutableLiveData<>();
        summaryRows = new MutableLiveData<>();
        this.order = order;

        // The order field must already be assigned above, since buildSummaryRows reads it to pick
        // its source.
        lines.setValue(buildLines());
        summaryRows.setValue(buildSummaryRows());

        hasDetails.setValue(order != null);
        if (order != null) {
            orderNumber.setValue(order.getOrderRef());
            // Date only, in the request date pattern and the device's time zone; unlike the header
            // row, no time is appended.
            dateText.setValue(order.getUpdatedAt().format(TimeZone.getDefault(), ((SimpleDateFormat) RequestBuilder.getDateFormat()).toPattern()));
            summaryTitle.setValue(order.getStatus().getLabel());
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Returns an empty list when there is no basket; otherwise one new line item per basket item,
     * in basket order, each registering itself on the bus.
     */
    private List<OrderLineItem> buildLines(){
        Basket dataSource = getDataSource();
        if (dataSource != null) {
            ShopContext shopContext = getOwner();
            List<OrderLineItem> lineItems = new ArrayList<>();
            for (BasketItem item : dataSource.getItems()) {
                lineItems.add(new OrderLineItem(shopContext, getDataSource(), item));
            }
            return lineItems;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Picks one of three sources in turn: the placed order's stored summary, then the basket's
     * calculator, then just the order total; with none of them the list is empty.
     */
    private List<SummaryRowItem> buildSummaryRows(){
        Basket dataSource = getDataSource();
        // Green is used for the discount row and for a zero delivery cost; every other row is
        // black.
        int green = Color.parseColor("#0ABF53");
        int black = Color.BLACK;

        // A placed order with a stored summary takes precedence over the basket, so its rows show
        // the order's stored amounts rather than the calculator's.
        if (order != null && order.getEntity().getOrderSummary() != null){
            ShopContext shopContext = getOwner();
            List<SummaryRowItem> rows = new ArrayList<>();

            OrderSummary summary = order.getEntity().getOrderSummary();

             // Subtotal and total pass true for heavy, which picks the heavy font in
             // SummaryRowItem; the middle rows use the bold font.
             rows.add(
                    new SummaryRowItem(
                            shopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_subtotal),
                            shopContext.toMoney(summary.subtotal).getFormatted(),
                            black));

            // The discount row appears only for a nonzero discount; example: discountValue 0
            // leaves subtotal, admin fee and total, plus delivery when the type is delivery.
            if (summary.discountValue != 0) {
                rows.add(
                        new SummaryRowItem(
                                shopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_discount),
                                shopContext.toMoney(summary.discountValue).getFormatted(),
                                green));
            }

            // Delivery row only in delivery mode; a cost of 0 is shown green and any other cost
            // black.
            if (summary.deliveryType == DeliveryMode.delivery){
                int color = (summary.deliveryCost == 0) ? green : black;
                rows.add(
                        new SummaryRowItem(
                                shopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_delivery),
                                shopContext.toMoney(summary.deliveryCost).getFormatted(),
                                 color));
            }

            rows.add(
                    new SummaryRowItem(
                            shopContext,
                            dataSource,
                            false,
                            MallcommApplication.getStringResource(R.string.ordering_summary_admin_fee),
                            shopContext.toMoney(summary.adminFee).getFormatted(),
                            black));

            rows.add(
                    new SummaryRowItem(
                            shopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_total),
                            shopContext.toMoney(summary.totalValue).getFormatted(),
                            black));

            return rows;
        } else if (dataSource != null) {
            ShopContext shopContext = getOwner();
            BasketCalculator calculator = dataSource.getCalculator();
            List<SummaryRowItem> rows = new ArrayList<>();

            rows.add(
                    new SummaryRowItem(
                            shopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_subtotal),
                            calculator.getSubtotal().getFormatted(),
                            black));

            if (!calculator.getDiscount().isZero()) {
                rows.add(
                        new SummaryRowItem(
                                shopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_discount),
                                calculator.getDiscount().getFormatted(),
                                green));
            }

            if (calculator.getDeliveryChoice().getMode() == DeliveryMode.delivery){
                int color = (calculator.getDeliveryFee().isZero()) ? green : black;
                rows.add(
                        new SummaryRowItem(
                                shopContext,
                                dataSource,
                                false,
                                MallcommApplication.getStringResource(R.string.ordering_summary_delivery),
                                calculator.getDeliveryFee().getFormatted(),
                                color));
            }

            rows.add(
                    new SummaryRowItem(
                            shopContext,
                            dataSource,
                            false,
                            MallcommApplication.getStringResource(R.string.ordering_summary_admin_fee),
                            calculator.getAdminFee().getFormatted(),
                            black));

            rows.add(
                    new SummaryRowItem(
                            shopContext,
                            dataSource,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_total),
                            calculator.getGrandTotal().getFormatted(),
                            black));

            return rows;
        } else if (order != null){
            ShopContext shopContext = getOwner();
            List<SummaryRowItem> rows = new ArrayList<>();

            rows.add(
                    new SummaryRowItem(
                            shopContext,
                            null,
                            true,
                            MallcommApplication.getStringResource(R.string.ordering_summary_total),
                            order.getTotal().getFormatted(),
                            black));

            return rows;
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

    /**
     * buildLines never returns null and the constructor sets the list, so the value read here is
     * never null.
     */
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

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(BasketCalculator calculator){
        if (calculator != null){
            // Only a calculator whose count matches the context and whose basket uuid matches this
            // basket triggers a rebuild; example: a context count of 2 and a calculator with count
            // 2 for another basket is ignored.
            if (getCount() == calculator.getCount()
                    && getDataSource() != null
                    && getDataSource().getUuid().equals(calculator.getBasketUuid())) {
                // The replaced lines leave the event bus.
                unregisterLines();
                // New lines are built before the rows, and both are posted because this handler
                // runs off the main thread.
                lines.postValue(buildLines());
                summaryRows.postValue(buildSummaryRows());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(OrderStatusUpdate update) {
        // Ignored when the summary was built without an order or the update names another order.
        if (order != null && update != null && update.getOrderId().equals(order.getOrderRef())) {
            order.applyStatusUpdate(update);
            summaryTitle.postValue(order.getStatus().getLabel());
        }
    }

    @Override
    public int getId() {
        return 0;
    }
}
