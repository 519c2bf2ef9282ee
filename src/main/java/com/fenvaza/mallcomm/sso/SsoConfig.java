/*
 * Reads the SSO settings from a JsonConfig: a domain list and two provisioning flags under the
 * sso_provisioning key. The enum constant names are also the setting keys that SsoManager asks the
 * server for, through getProvisioningNames.
 */
package com.fenvaza.mallcomm.sso;

import com.fenvaza.mallcomm.menu.JsonConfig;
import com.fenvaza.mallcomm.util.EnumUtils;

import java.util.List;

public class SsoConfig {

    enum SsoSettingKey {
        sso_provisioning,
        sso_domains,
    }

    private List<String> domains;
    private boolean registrationEnabled;
    private boolean profileEditEnabled;

    public SsoConfig(JsonConfig config) {
        this.domains = config.getStringList(SsoSettingKey.sso_domains);
        // Both flags are nested fields of the same sso_provisioning setting.
        this.registrationEnabled = config.getBoolean(SsoSettingKey.sso_provisioning, "app_registration");
        this.profileEditEnabled = config.getBoolean(SsoSettingKey.sso_provisioning, "app_profile_edit");
    }

    public static String[] getProvisioningNames() {
        return EnumUtils.enumNames(SsoSettingKey.class);
    }

    public List<String> getDomains() {
        return domains;
    }

    public boolean isProfileEditAllowed() {
        return profileEditEnabled;
    }

    public boolean isRegistrationAllowed() {
        return registrationEnabled;
    }
}
