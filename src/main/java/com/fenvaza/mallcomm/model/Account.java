/*
 * Turns one account record from the API into flat fields for its local, role, centre, security
 * flags and profile. Each group can arrive as a nested object ("local", "role", "centre",
 * "security", "info") or as top-level keys with the same data. listFromJson parses an array and
 * keeps only accounts that pass isValid. getFullName and getSummary build display text from the
 * parsed fields, the account type and the centre option that AppState holds for that type.
 */
package com.fenvaza.mallcomm.model;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.directory.model.CentreOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Account {

    public int accountId = 0;
    public String localName = "";
    public AccountType type = AccountType.TenantsRetail;

    public int roleId = 0;
    public String roleName = "";

    public int centreId = 0;
    public String centreName = "";

    public String centreLogo = "";

    public AccountProfile profile;

    public int emailVerified = 0;
    public int approved = 0;
    public int approvedSecondary = 0;
    public int blocked = 0;

    public long setupTime = 0;

    /**
     * Every id stays at 0, so an account made this way fails isValid until its fields are set.
     */
    public Account() {
        profile = new AccountProfile(null);
    }

    public static Account fromJson(JSONObject raw) {
        return new Account(raw);
    }

    /**
     * An entry that throws while parsing is logged and skipped, and so is an account that fails
     * isValid. A null or empty array gives an empty list, never null.
     */
    public static ArrayList<Account> listFromJson(JSONArray raw) {
        ArrayList<Account> list = new ArrayList<>();
        if (raw != null && raw.length() > 0) {
            for (int i = 0; i < raw.length(); i++) {
                try {
                    Account account = fromJson(raw.getJSONObject(i));
                    if (account.isValid())
                        list.add(account);
                } catch (Exception e) {
                    MallcommApplication.logException(e);
                }
            }
        }
        return list;
    }

    /**
     * The centre-option branch is tried first, so a consumer type whose option has a title uses it
     * instead of the consumer branch; business tenants never use the option title. glue joins the
     * centre and the qualifier everywhere except the consumer case, which always breaks the line.
     * Example: a TenantsRetail account with localName "Unit 4", centreName "North" and roleName
     * "Manager" gives "Unit 4\nNorth • Manager" from getSummary and "Unit 4\nNorth\nManager" from
     * getFullName.
     */
    private String describe(String glue) {
        CentreOption centreOption = AppState.getInstance().getCentreOptions().findOption(type);
        String qualifier;
        String description;
        if (!type.isBusinessTenant() && centreOption != null && centreOption.hasOptionTitle()) {
            qualifier = centreOption.getOptionTitle();
            description = centreName + glue + qualifier;
            description = localName + "\n" + description;
        } else if (type.isConsumer()) {
            // Consumers show no local name; the qualifier is the type's display name, such as
            // "Guest" for ConsumersGuests.
            qualifier = type.getDisplayName();
            description = centreName + "\n" + qualifier;
        } else {
            qualifier = roleName;
            description = centreName + glue + qualifier;
            description = localName + "\n" + description;
        }
        return description;
    }

    public String getFullName() {
        return describe("\n");
    }

    public String getSummary() {
        return describe(" \u2022 ");
    }

    /**
     * All three ids must be positive and blocked must be exactly 0; any nonzero blocked value
     * rejects the account.
     */
    public boolean isValid() {
        return accountId > 0 && roleId > 0 && centreId > 0 && blocked == 0;
    }

    private Account(JSONObject raw) {
        // Each group prefers its nested object and otherwise reads prefixed top-level keys such as
        // "localid" and "localname". A missing or unknown app_channel yields TenantsRetail through
        // AccountType.fromValue.
        JSONObject rawLocal = JsonApiClient.optJsonObject(raw, "local");
        if (rawLocal != null) {
            accountId = JsonApiClient.optIntOrZero(rawLocal, "id");
            localName = JsonApiClient.optString(rawLocal, "name");
            type = AccountType.fromJson(rawLocal);
        } else {
            accountId = JsonApiClient.optIntOrZero(raw, "localid");
            localName = JsonApiClient.optString(raw, "localname");
            type = AccountType.fromJson(raw);
        }

        JSONObject rawRole = JsonApiClient.optJsonObject(raw, "role");
        if (rawRole != null) {
            roleId = JsonApiClient.optIntOrZero(rawRole, "id");
            roleName = JsonApiClient.optString(rawRole, "name");
        } else {
            roleId = JsonApiClient.optIntOrZero(raw, "roleid");
            roleName = JsonApiClient.optString(raw, "rolename");
        }

        JSONObject rawCentre = JsonApiClient.optJsonObject(raw, "centre");
        if (rawCentre != null) {
            centreId = JsonApiClient.optIntOrZero(rawCentre, "id");
            centreName = JsonApiClient.optString(rawCentre, "name");
            // A nested centre prefers "logo" and falls back to "centre_logo"; the flat form reads
            // only "centre_logo".
            if (rawCentre.has("logo")) {
                centreLogo = JsonApiClient.optString(rawCentre, "logo");
            } else {
                centreLogo = JsonApiClient.optString(rawCentre, "centre_logo");
            }
        } else {
            centreId = JsonApiClient.optIntOrZero(raw, "centreid");
            centreName = JsonApiClient.optString(raw, "centrename");
            centreLogo = JsonApiClient.optString(raw, "centre_logo");
        }

        JSONObject rawSec = JsonApiClient.optJsonObject(raw, "security");
        // With no "security" object, the four flags and the setup time are read from the top level
        // of raw.
        if (rawSec == null) {
            rawSec = raw;
        }
        emailVerified = JsonApiClient.optIntOrZero(rawSec, "email_verified");
        approved = JsonApiClient.optIntOrZero(rawSec, "approved");
        approvedSecondary = JsonApiClient.optIntOrZero(rawSec, "approved2");
        blocked = JsonApiClient.optIntOrZero(rawSec, "blocked");
        setupTime = JsonApiClient.optIntOrZero(rawSec, "setuptime");

        JSONObject rawInfo = JsonApiClient.optJsonObject(raw, "info");
        // rawRole is reused to hold the profile source: the "info" object when present, otherwise
        // raw itself.
        if (rawInfo != null) {
            rawRole = rawInfo;
        } else {
            rawRole = raw;
        }
        profile = new AccountProfile(rawRole);

    }
}
