/*
 * Sends dashboard log lines through the shared Logger with a tag.
 */
package com.fenvaza.mallcomm.dashboard;

import com.fenvaza.mallcomm.Helpers.Logger;

public class DashboardLog {
    public static void log(String tag, String message) {
        Logger.log(tag, message);
    }
}
