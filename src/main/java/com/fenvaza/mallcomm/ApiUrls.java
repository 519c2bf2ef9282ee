package com.fenvaza.mallcomm;

import com.fenvaza.mallcomm.Helpers.RequestBuilder;

/** URLs of server calls that their callers send themselves. */
public class ApiUrls {

    /** Makes the centre, account and role the signed-in profile's current ones. */
    public static String updateSettings(int centreId, int accountId, int roleId) {
        return new RequestBuilder().buildUrl("accounts/settings", "centreid=" + centreId, "localid=" + accountId, "roleid=" + roleId);
    }
}
