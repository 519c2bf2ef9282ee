/*
 * Hand-written binding for one checkout or order row that can show any of several row view models.
 * bindItem checks the item's type in a fixed order and builds a heading, an optional detail text
 * and an optional tap handler, then applies all three at the end. Live values are read through
 * watch, which also registers the row for changes in one of three field slots. Only the delivery
 * row shows the collection and delivery buttons.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import com.fenvaza.mallcomm.checkout.order.DiscountGroup;
import com.fenvaza.mallcomm.ordering.viewmodel.DeliveryOptionsViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.DiscountCodeViewModel;
import com.fenvaza.mallcomm.ordering.viewmodel.DisputeItem;
import com.fenvaza.mallcomm.ordering.viewmodel.InfoActionItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderHeaderItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderLineItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderNoteItem;
import com.fenvaza.mallcomm.ordering.viewmodel.OrderSummaryItem;
import com.fenvaza.mallcomm.ordering.viewmodel.SimpleActionItem;
import com.fenvaza.mallcomm.ordering.viewmodel.SummaryRowItem;
import com.fenvaza.mallcomm.ordering.viewmodel.TextActionItem;
import com.mallcommapp.savills.R;

/**
 * Binding of a checkout or order row (R.layout.item_checkout_row): a title, a detail text and, for
 * the delivery row, its collection and delivery buttons. A tap on the row runs the row's action.
 */
public class CheckoutRowBinding extends RowBinding<Object> {
    private final TextView title, detail;
    private final View deliveryOptions;

    public CheckoutRowBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 matches the field slots 0 to 2 that watch registers; each row type reuses these
        // same slots.
        super(bindingComponent, root, 3, Object.class);
        title = root.findViewById(R.id.text_title);
        detail = root.findViewById(R.id.text_detail);
        deliveryOptions = root.findViewById(R.id.delivery_options);
        setRootTag(root);
    }

    private String text(int id) {
        return getRoot().getContext().getString(id);
    }

    /** The value of a live field that this row watches, or null. */
    private <T> T watch(int field, LiveData<T> live) {
        // Passing null still updates the slot, dropping any registration it held before.
        updateLiveDataRegistration(field, live);
        return live != null ? live.getValue() : null;
    }

    @Override
    protected void bindItem() {
        View root = getRoot();
        // Each branch fills only what it needs. Whatever stays null leaves the title or detail
        // empty and the row without a tap handler.
        CharSequence heading = null;
        CharSequence body = null;
        View.OnClickListener tap = null;
        // Visibility is set on every bind, so a row that showed a delivery item hides the buttons
        // when it later shows another type.
        deliveryOptions.setVisibility(item instanceof DeliveryOptionsViewModel ? View.VISIBLE : View.GONE);
        if (item instanceof DeliveryOptionsViewModel) {
            DeliveryOptionsViewModel delivery = (DeliveryOptionsViewModel) item;
            heading = text(R.string.checkout_delivery_title);
            boolean delivered = Boolean.TRUE.equals(watch(0, delivery.getIsDeliveryLive()));
            CharSequence address = watch(1, delivery.getAddressLive());
            String fee = watch(2, delivery.getDeliveryFeeLive());
            // Example: fee "2.00" and address "1 High St" give the delivery label followed by
            // "2.00", a newline, then "1 High St". A missing fee or address is left blank.
            body = delivered ? text(R.string.checkout_delivery) + (fee != null ? fee : "") + "\n" + (address != null ? address : "")
                    : text(R.string.checkout_collection);
            root.findViewById(R.id.collection_price).setOnClickListener(v -> delivery.selectCollection());
            root.findViewById(R.id.delivery_price).setOnClickListener(v -> delivery.selectDelivery());
            DeliveryOptionsViewModel.bindPriceWidths((android.view.ViewGroup) root, delivery);
            // Tapping the row opens the address dialog only in delivery mode; in collection mode
            // the row has no tap handler.
            tap = delivered ? v -> delivery.showAddressDialog() : null;
        } else if (item instanceof DiscountCodeViewModel) {
            DiscountCodeViewModel discount = (DiscountCodeViewModel) item;
            heading = text(R.string.ordering_discount_title);
            DiscountGroup group = watch(0, discount.getDiscountLive());
            // Shows the applied code, or a hint when no discount is set.
            body = group != null ? group.getCode() : text(R.string.ordering_discount_hint);
            tap = v -> discount.showDiscountDialog();
        } else if (item instanceof OrderSummaryItem) {
            OrderSummaryItem summary = (OrderSummaryItem) item;
            heading = watch(0, summary.getSummaryTitle());
            StringBuilder lines = new StringBuilder();
            // Each line reads like "2 x Latte  3.50". Lines and summary rows are joined with
            // newlines, the trailing newline is trimmed, and the summary row has no tap handler.
            for (OrderLineItem line : watch(1, summary.getLines()))
                lines.append(line.getQuantityText().getValue()).append(" x ").append(line.getProductName())
                        .append("  ").append(line.getPriceText().getValue()).append('\n');
            for (SummaryRowItem row : watch(2, summary.getSummaryRows()))
                lines.append(row.getLabel()).append("  ").append(row.getValue()).append('\n');
            body = lines.toString().trim();
        } else if (item instanceof SimpleActionItem) {
            heading = text(R.string.checkout_continue);
            tap = v -> ((SimpleActionItem) item).openDetails();
        } else if (item instanceof TextActionItem) {
            heading = text(R.string.checkout_pay);
            tap = v -> ((TextActionItem) item).onClick();
        } else if (item instanceof InfoActionItem) {
            InfoActionItem method = (InfoActionItem) item;
            heading = text(R.string.checkout_payment_method);
            // The product info is watched in slot 0, and its payment method id is shown once it is
            // present.
            body = watch(0, method.getProductInfo()) != null ? method.getProductInfo().getValue().getPaymentMethodId()
                    : text(R.string.checkout_choose_payment_method);
            tap = v -> method.onClick();
        } else if (item instanceof OrderNoteItem) {
            // Note rows read plain values rather than live ones, so a later change does not rebind
            // them.
            heading = ((OrderNoteItem) item).getDisplayText();
            body = ((OrderNoteItem) item).getNote();
        } else if (item instanceof DisputeItem) {
            DisputeItem dispute = (DisputeItem) item;
            boolean disputed = Boolean.TRUE.equals(watch(0, dispute.getDisputeFlag()));
            heading = text(disputed ? R.string.checkout_disputed : R.string.ordering_dispute_title);
            // Once disputed, the heading changes and the row can no longer be tapped.
            tap = disputed ? null : v -> dispute.showDisputeDialog();
        } else if (item instanceof OrderHeaderItem) {
            OrderHeaderItem header = (OrderHeaderItem) item;
            // The title line holds the order id and the date; the live title becomes the detail,
            // and a tap shares the order.
            heading = header.getOrderId() + "  " + header.getDateText();
            body = watch(0, header.getTitleLive());
            tap = v -> header.shareOrder();
        }
        title.setText(heading);
        detail.setText(body);
        // An empty or null detail is hidden so the title stands alone.
        detail.setVisibility(body != null && body.length() > 0 ? View.VISIBLE : View.GONE);
        // A null tap clears any handler left from an earlier bind.
        root.setOnClickListener(tap);
    }
}
