/*
 * Action run by SsoLoginActivity when the user returns from a started login.
 */
package com.fenvaza.mallcomm.sso;

public interface SsoCallback {

    void run();
}
