/*
 * Lists the account channels the API reports, ties each to its wire label, and maps a JSON
 * "app_channel" value back to a constant. The predicate methods group the constants for display
 * and checks. isTenant and isConsumer are not opposites: ConsumersStudents, ConsumersResidents and
 * ConsumersOffice count as neither.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;

import org.json.JSONObject;

public enum AccountType {
    TenantsRetail("tenants_retail"),
    TenantsNonRetail("tenants_non_retail"),
    TenantsOffice("tenants_office"),
    TenantsResidents("tenants_residents"),
    Residents("residents"),
    Consumers("consumers"),
    ConsumersGuests("consumers_guests"),
    ConsumersStudents("consumers_students"),
    ConsumersResidents("consumers_residents"),
    ConsumersOffice("consumers_office"),
    Contractors("contractors");

    /**
     * Exact wire value. toString returns it, so fromValue(type.toString()) gives back the same
     * constant.
     */
    public final String label;

    AccountType(String val) {
        label = val;
    }

    public static AccountType fromJson(JSONObject json) {
        return fromValue(JsonApiClient.optTrimmedString(json, "app_channel", ""));
    }

    /**
     * Matching is exact and case-sensitive. A null or unmatched label falls through to
     * TenantsRetail, so callers cannot tell an unknown channel from a real retail tenant.
     */
    public static AccountType fromValue(String val) {
        try {
            if (val != null) {
                for (AccountType o : AccountType.values())
                    if (o.label.equals(val))
                        return o;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return TenantsRetail;
    }

    /**
     * Residents and ConsumersResidents both show as "Resident", while ConsumersOffice and
     * Contractors give an empty string.
     */
    public String getDisplayName() {
        switch (this) {
            case TenantsResidents:
                return "Tenant";
            case TenantsNonRetail:
                return "Non-Retail Tenant";
            case TenantsRetail:
                return "Retail Tenant";
            case TenantsOffice:
                return "Office Tenant";
            case Residents:
                return "Resident";
            case Consumers:
                return "Consumer";
            case ConsumersGuests:
                return "Guest";
            case ConsumersStudents:
                return "Student";
            case ConsumersResidents:
                return "Resident";
            case ConsumersOffice:
            case Contractors:
            default:
                return "";
        }
    }

    public boolean isBusinessTenant() {
        switch (this) {
            case TenantsNonRetail:
            case TenantsRetail:
                return true;
            default:
                return false;
        }
    }

    public boolean isConsumer() {
        switch (this) {
            case Consumers:
            case ConsumersGuests:
                return true;
            default:
                return false;
        }
    }

    /** StoresResponse.isSingleStore's test of a store's own type: a business tenant's store stands alone. */
    public boolean isSingleStore() {
        return isBusinessTenant();
    }

    public boolean isGuest() {
        return this == AccountType.ConsumersGuests;
    }

    /**
     * True for every Tenants constant, Residents and Contractors; false for all five Consumers
     * constants.
     */
    public boolean isTenant() {
        switch (this) {
            case Consumers:
            case ConsumersGuests:
            case ConsumersOffice:
            case ConsumersResidents:
            case ConsumersStudents:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String toString() {
        return label;
    }
}
