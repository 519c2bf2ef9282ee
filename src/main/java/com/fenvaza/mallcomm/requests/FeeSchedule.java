/*
 * Holds the fees on an order for one ShopContext and finds them by target. The JSON constructor
 * parses the "fees" array into OrderCharges, then repairs the admin and delivery entries by name
 * so that the target-based getters can find them.
 */
package com.fenvaza.mallcomm.requests;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.collection.ItemList;
import com.fenvaza.mallcomm.model.Money;
import com.fenvaza.mallcomm.checkout.order.FeeTarget;
import com.fenvaza.mallcomm.checkout.order.OrderCharge;

import org.json.JSONObject;

public class FeeSchedule {

    private final ShopContext session;
    private final ItemList<OrderCharge> fees;

    /**
     * With this constructor the fee list stays empty, so neither getter has anything to match.
     */
    public FeeSchedule(ShopContext session) {
        this.session = session;
        fees = new ItemList<>();
    }

    public OrderCharge getAdminFee() {
        return fees.find(h -> h.getTarget() == FeeTarget.admin);
    }

    public ShopContext getSession() {
        return session;
    }

    public OrderCharge getDeliveryFee() {
        return fees.find(h -> h.getTarget() == FeeTarget.delivery);
    }

    /**
     * The items total above which delivery is free. This always gives 4000 minor units in the
     * session's currency, whatever the fees are.
     */
    public Money getFreeDeliveryThreshold() {
        return session.toMoney(4000L);
    }

    public FeeSchedule(ShopContext session, JSONObject obj) {
        this.session = session;
        JsonApiClient.optString(obj, "currencyCode");
        fees = new ItemList<>(JsonApiClient.optJsonArray(obj, "fees"),
                fee -> new OrderCharge(session, fee));

        // fix category/target mismatch
        OrderCharge adminFee = fees.find(h -> "Admin Fees".equals(h.getName()));
        // The rebuilt charge keeps the name and the net and tax minor amounts, and changes only
        // the target to admin.
        if ((adminFee != null) && (adminFee.getTarget() != FeeTarget.admin)) {
            fees.replace(adminFee, new OrderCharge(session, adminFee.getName(), FeeTarget.admin, adminFee.getNet().getMinorAmount(), adminFee.getTax().getMinorAmount()));
        }
        OrderCharge deliveryFee = fees.find(h -> "Delivery Fee".equals(h.getName()));
        // A missing "Delivery Fee" is filled in with 900 minor units net and 0 tax. So a schedule
        // parsed from JSON always ends with a "Delivery Fee" charge that has the delivery target.
        if (deliveryFee == null) {
            fees.add(new OrderCharge(session, "Delivery Fee", FeeTarget.delivery, 900L, 0L));
        } else if (deliveryFee.getTarget() != FeeTarget.delivery) {
            fees.replace(deliveryFee, new OrderCharge(session, "Delivery Fee", FeeTarget.delivery, deliveryFee.getNet().getMinorAmount(), deliveryFee.getTax().getMinorAmount()));
        }
    }
}
