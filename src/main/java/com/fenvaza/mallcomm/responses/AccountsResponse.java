/*
 * Wraps an accounts reply as a user profile plus an account list; on failure or a null result
 * object, the profile is empty and accounts is null, which hasAccounts handles.
 */
package com.fenvaza.mallcomm.responses;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;

import java.util.List;

public class AccountsResponse {
    public final UserProfile summary;
    public final List<Account> accounts;

    public AccountsResponse(ApiResult<AccountsResponse> result) {
        if (!result.isSuccess() || result.getResultObject() == null) {
            summary = new UserProfile();
            accounts = null;
        } else {
            summary = new UserProfile(result);
            accounts = Account.listFromJson(JsonApiClient.optJsonArray(result.getResultObject(), "accounts"));
        }
    }

    public boolean hasAccounts() {
        return accounts != null && accounts.size() > 0;
    }

    /**
     * Reads the profile id, not an amount: this is true only when summary.id is above zero.
     */
    public boolean hasBalance() {
        return summary.id > 0;
    }
}
