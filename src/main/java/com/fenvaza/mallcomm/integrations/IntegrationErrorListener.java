/*
 * Callback that receives exceptions the integration manager reports.
 */
package com.fenvaza.mallcomm.integrations;

public interface IntegrationErrorListener {
    void onError(Exception exception);
}
