package com.fenvaza.mallcomm.ui.layout;

import com.fenvaza.mallcomm.model.Account;
import com.fenvaza.mallcomm.model.UserProfile;
import com.fenvaza.mallcomm.query.ApiRequest;
import com.fenvaza.mallcomm.query.QueryParam;

/**
 * Only holds four numeric ids taken from a profile and an account; the names do not describe the
 * values.
 */
public class ItemLayout {
    public final int rowId;
    public final int columnId;
    public final int rowSpan;
    public final int columnSpan;

    public ItemLayout(UserProfile profile, Account account) {
        rowId = profile.id;
        columnId = account.centreId;
        // rowSpan holds the account id and columnSpan the role id, as the toString mapping to
        // localId and roleId shows.
        rowSpan = account.accountId;
        columnSpan = account.roleId;
    }

    @Override
    public String toString() {
        return ApiRequest.of(
                QueryParam.profileId(rowId),
                QueryParam.centreId(columnId),
                QueryParam.localId(rowSpan),
                QueryParam.roleId(columnSpan))
                .toJson()
                .toString();
    }
}
