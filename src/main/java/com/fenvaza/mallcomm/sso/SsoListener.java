/*
 * Empty type; SsoLoginActivity passes an anonymous instance to startSsoLogin.
 */
package com.fenvaza.mallcomm.sso;

public interface SsoListener {
}
