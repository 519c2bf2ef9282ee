/*
 * Turns a check-email API result into one sso_user flag, which is false for failed results or
 * results with no object. isSsoUserResult accepts only a successful result whose data is such an
 * object with the flag set.
 */
package com.fenvaza.mallcomm.sso;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;

public class SsoUserInfo {

    private boolean ssoUser;

    public SsoUserInfo(ApiResult apiResult) {
        if (apiResult.isSuccess() && apiResult.getResultObject() != null) {
            this.ssoUser = JsonApiClient.optBoolean(apiResult.getResultObject(), "sso_user");

        } else {
            this.ssoUser = false;
        }
    }

    public boolean isSsoUser() {
        return this.ssoUser;
    }

    public static boolean isSsoUserResult(ApiResult result) {
        // instanceof also rules out null data.
        return result.isSuccess() && result.getData() instanceof SsoUserInfo && ((SsoUserInfo)result.getData()).isSsoUser();
    }

}
