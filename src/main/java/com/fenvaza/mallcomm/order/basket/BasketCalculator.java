/*
 * Works out a basket's money figures: items total, net subtotal, promotion discount and its net
 * share, delivery fee, admin fee and grand total. Every figure comes from one recalculate pass
 * that reads the basket and the shop context's charges. Each pass then posts this calculator on
 * the default EventBus, so views can refresh from its getters. A pass runs on construction, on
 * setting the promotion or delivery mode, whenever a pricing event is built, and when matching bus
 * events arrive on the main thread. Many getters return the same field under different names.
 */
package com.fenvaza.mallcomm.order.basket;

import com.fenvaza.mallcomm.api.requests.food.model.order.OrderRequest;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.requests.FeeSchedule;
import com.fenvaza.mallcomm.requests.ShopContext;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryAddress;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryChoice;
import com.fenvaza.mallcomm.checkout.delivery.DeliveryMode;
import com.fenvaza.mallcomm.checkout.order.DiscountGroup;
import com.fenvaza.mallcomm.checkout.order.DiscountItem;
import com.fenvaza.mallcomm.checkout.order.DiscountTarget;
import com.fenvaza.mallcomm.checkout.order.OrderCharge;
import com.fenvaza.mallcomm.checkout.order.PaymentSummary;
import com.fenvaza.mallcomm.ordering.model.IntValueHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BasketCalculator {

    private DeliveryChoice deliveryChoice;
    private ShopContext context;
    private Basket basket;
    /**
     * subtotal holds the basket's net total. taxTotal holds that net total scaled by any total
     * discount, plus the admin fee's tax. listTotal holds the delivery charge after the threshold
     * and promotion, kept even outside delivery mode.
     */
    private Money subtotal, listTotal, taxTotal;

    private DiscountGroup promotion = null;

    private Money itemsTotal, adminFeeNet, adminFeeTax, adminFeeGross, deliveryFee;
    private Money discount, surcharge, finalTotal, grandTotal;

    /**
     * Prices the basket once before subscribing to the bus, so the first post of this calculator
     * happens during construction.
     */
    public BasketCalculator(ShopContext context, Basket basket) {
        this.context = context;
        this.basket = basket;

        this.deliveryChoice = new DeliveryChoice(context.getCustomer(), context.getCities());
        this.itemsTotal = this.context.createMoney(0);
        this.subtotal = this.context.createMoney(0);
        this.itemsTotal = this.context.createMoney(0);

        this.discount = this.context.createMoney(0);
        this.finalTotal = this.context.createMoney(0);
        this.adminFeeNet = this.context.createMoney(0);

        this.surcharge = this.context.createMoney(0);
        this.deliveryFee = this.context.createMoney(0);
        this.taxTotal = this.context.createMoney(0);
        this.grandTotal = this.context.createMoney(0);

        this.recalculate();
        EventBus.getDefault().register(this);
    }

    private void recalculate() {
        // Each pass starts the discount, its net share, the net change and the delivery fee at
        // zero, so removing a promotion or leaving delivery mode clears them.
        this.surcharge = this.discount = this.finalTotal = this.context.createMoney(0);
        this.deliveryFee = this.context.createMoney(0);

        // Either call can drop lines without a price from the basket, so the basket may shrink
        // during a pass.
        itemsTotal = basket.calculateTotal();
        subtotal = basket.calculateSubtotal();
        itemsTotal.subtract(subtotal);
        taxTotal = subtotal;

        if (promotion != null) {
            final DiscountItem totalDiscount = promotion.getItems().find(actionItem -> actionItem.getTarget() == DiscountTarget.total);
            if (totalDiscount != null) {
                discount = totalDiscount.applyTo(itemsTotal);
                if (!discount.isZero()) {

                    // Scale the subtotal by (items total + discount) / items total
                    // Subtotal / total_pre_discount = x / total_post_discount
                    final double itemsExDiscount = itemsTotal.add(discount).getMinorAmount();
                    // With items total 1000, subtotal 800 and discount -100, the ratio is 900/1000
                    // = 0.9. taxTotal becomes round(720) = 720, finalTotal is 720 - 800 = -80, and
                    // surcharge is -100 - (-80) = -20.
                    final double ratio = itemsExDiscount / itemsTotal.getMinorAmount();
                    taxTotal = context.createMoney(Math.round(ratio * subtotal.getMinorAmount()));
                    finalTotal = taxTotal.subtract(subtotal);
                    surcharge = discount.subtract(finalTotal);
                }
            }
        }

        final OrderCharge delivery = context.getCharges().getDeliveryFee();
        listTotal = delivery != null ? delivery.getGross() : context.createMoney(0);

        // Delivery is free only when a threshold is set and the items total is strictly above it.
        // With a charge of 300 and a threshold of 2000, a total of 2500 gives 0, but exactly 2000
        // keeps 300. The delivery promotion is tried only when the threshold did not apply.
        final boolean hasDeliveryFee = !listTotal.isZero();
        if (hasDeliveryFee) {
            final Money freeDeliveryThreshold = context.getCharges().getFreeDeliveryThreshold();
            if (!freeDeliveryThreshold.isZero() && itemsTotal.isGreaterThan(freeDeliveryThreshold)) {
                listTotal = context.createMoney(0);
            }
            else {
                final DiscountItem promotionItemDiscount =
                    (promotion != null ? promotion.getItems().find(actionItem -> actionItem.getTarget() == DiscountTarget.delivery) : null);
                if (promotionItemDiscount != null) {
                    listTotal = listTotal.add(promotionItemDiscount.applyTo(listTotal));
                }
            }
        }

        // listTotal is kept for display in every mode, but only delivery mode puts it into
        // deliveryFee and so into the grand total.
        if (deliveryChoice.getMode() == DeliveryMode.delivery) {
            deliveryFee = listTotal;
        }

        // Check for explicit fees!
        final OrderCharge adminFees = context.getCharges().getAdminFee();
        if (adminFees != null) {
            adminFeeNet = adminFees.getNet();
            adminFeeTax = adminFees.getTax();
            adminFeeGross = adminFees.getGross();

        } else {
            // Without an admin charge, all three parts share one zero amount.
            adminFeeNet = adminFeeTax = adminFeeGross = context.createMoney(0);
        }

        // The admin fee's tax part is added on top of the scaled subtotal.
        taxTotal = taxTotal.add(adminFeeTax);

        // The admin fee counts in the grand total through its gross, not its net part.
        grandTotal = itemsTotal.add(discount).add(deliveryFee).add(adminFeeGross);

        // Subscribers receive this very calculator instance and read the fresh figures through its
        // getters.
        EventBus.getDefault().post(this);
    }

    /**
     * Setting or clearing the promotion reprices at once.
     */
    public void setPromotion(DiscountGroup promotion) {

        this.promotion = promotion;
        this.recalculate();
    }

    /** The items' gross total, before discount, delivery and fees. */
    public Money getSubtotal() { return itemsTotal; }
    public Money getDiscountValue() { return discount; }
    public Money getGrossDiscount() { return discount; }
    /** The net part of the discount. */
    public Money getNetDiscount() { return surcharge; }
    public Money getTaxAmount() { return taxTotal; }
    /** The admin fee's net and tax parts, and in full. */
    public Money getFee() { return adminFeeNet; }
    public Money getFeeTax() { return adminFeeTax; }
    public Money getAdminFee() { return adminFeeGross; }
    public Money getTotal() { return grandTotal; }
    public Money getGrossTotal() { return grandTotal; }
    public DeliveryChoice getDeliveryChoice() { return deliveryChoice; }
    /** Units and lines of the basket at this pass, by which rows know the event is theirs. */
    public int getItemIndex() { return basket.getTotalQuantity(); }
    public int getCount() { return basket.getItemCount(); }

    /** The body of the order's create or update, priced now. */
    public OrderRequest toOrderRequest() {
        return new OrderRequest(context.getLocalId(), basket, createPricingEvent());
    }

    public Money getTip() {
        return adminFeeGross;
    }
    public Money getItemsTotal() {
        return itemsTotal;
    }
    public String getBasketUuid() {
        return basket.getUuid();
    }

    public DeliveryChoice getCalculator() {
        return deliveryChoice;
    }

    public Money getDeliveryFee() {
        return deliveryFee;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    public Money getDiscount() {
        return discount;
    }

    public DiscountGroup getPromotion() {
        return promotion;
    }

    public Money getDiscountAmount() {
        return discount;
    }

    public Money getSurcharge() {
        return surcharge;
    }

    public Money getTaxes() { return finalTotal; }

    public Money getTipFee() {
        return adminFeeGross;
    }
    public Money getHandlingFee() { return adminFeeNet; }
    public Money getServiceFee() { return adminFeeTax; }

    /**
     * The grand total minus the admin fee's gross part.
     */
    public Money getTotalExcludingTip() {
        return grandTotal.subtract(getTipFee());
    }

    /**
     * Reprices only for an int event whose value equals the basket's maximum item count; any other
     * value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntValueHolder event){
        if (event != null && event.getValue() == basket.getMaxItems()) {
            recalculate();
        }
    }

    public int getMaxItems() {
        return basket.getMaxItems();
    }

    /**
     * Equals the grand total minus the admin fee's gross, minus the scaled subtotal, because
     * getServiceTotal takes the admin fee's tax back out of taxTotal.
     */
    public Money getNetTotal() {
        return getTotalExcludingTip().subtract(getServiceTotal());
    }

    /**
     * Reprices first, which also posts this calculator, then wraps the fresh figures for payment.
     */
    public PaymentSummary createPricingEvent() {
        this.recalculate();
        return new PaymentSummary(context, this);
    }

    public Money getListTotal() {
        return listTotal;
    }

    public Money getServiceTotal() {
        return taxTotal.subtract(getServiceFee());
    }
    public Money getGrandTotal() {
        return grandTotal;
    }

    public Money getTotalValue() {
        return grandTotal;
    }

    /**
     * Only stores the address; unlike setFulfillmentRule, it does not reprice.
     */
    public void addFulfillmentRule(DeliveryAddress address) {
        deliveryChoice.setAddress(address);
    }

    public void setFulfillmentRule(DeliveryMode rule) {
        deliveryChoice.setMode(rule);
        recalculate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeliveryChoice instance){
        // Reacts only to the DeliveryChoice this calculator owns, compared by reference.
        if (instance == deliveryChoice) {
            recalculate();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FeeSchedule schedule){
        // Reacts only to a fee schedule whose session is this calculator's own context, compared
        // by reference.
        if (schedule != null && schedule.getSession() == context) {
            recalculate();
        }
    }
}
