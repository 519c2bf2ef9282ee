package com.fenvaza.mallcomm;

import android.content.Context;

import com.fenvaza.mallcomm.Helpers.ItemFlags;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;

/** URLs of server calls that their callers send themselves. */
public class ApiUrls {

    /** Makes the centre, account and role the signed-in profile's current ones. */
    public static String updateSettings(int centreId, int accountId, int roleId) {
        // The account id goes to the server under the name localid. All three ids are sent exactly
        // as given, with no range check here.
        return new RequestBuilder().buildUrl("accounts/settings", "centreid=" + centreId, "localid=" + accountId, "roleid=" + roleId);
    }

    /** Notes in the log that a screen of the segue's kind was opened for the category. */
    public static void logSegue(Context context, ItemFlags segue, int categoryId) {
        // Only the segue and the category id are logged.
        Logger.log("Segue", segue + " " + categoryId);
    }
}
