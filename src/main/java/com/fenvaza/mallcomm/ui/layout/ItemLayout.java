/*
 * Copies four ids from a profile and an account when constructed, and renders them as the JSON
 * text of an ApiRequest.
 */
package com.fenvaza.mallcomm.ui.layout;

import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.query.ApiRequest;
import com.fenvaza.mallcomm.query.QueryParam;

/**
 * Holds four numeric ids taken from a profile and an account.
 */
public class ItemLayout {
    public final int profileId;
    public final int centreId;
    public final int localId;
    public final int roleId;

    public ItemLayout(UserProfile profile, Account account) {
        profileId = profile.id;
        centreId = account.centreId;
        // accountId is the account's local id, which Account reads from the "local" object's "id"
        // or from the top-level "localid".
        localId = account.accountId;
        roleId = account.roleId;
    }

    @Override
    public String toString() {
        return ApiRequest.of(
                QueryParam.profileId(profileId),
                QueryParam.centreId(centreId),
                QueryParam.localId(localId),
                QueryParam.roleId(roleId))
                .toJson()
                .toString();
    }
}
