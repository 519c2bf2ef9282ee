/*
 * Holds one policy's status for the current user: whether it is accepted, whether it is enforced,
 * the enforced id that dismissals key on, and the alert text.
 */
package com.fenvaza.mallcomm.Policies;

import org.json.JSONObject;

public class PolicyState {
    boolean accepted = false;
    boolean enforced;
    int enforcedId = 0;
    String alertText;

    /**
     * Returns null when "exists" is false or when any field is missing or of the wrong type.
     */
    public static PolicyState fromJson(JSONObject jsonObject) {
        try {
            if (jsonObject.getBoolean("exists")) {
                boolean needsUpdate = jsonObject.getBoolean("update");
                boolean enforced = jsonObject.getBoolean("enforced");
                String alertText = jsonObject.getString("alert_text");
                int enforcedId = jsonObject.getInt("enforcedid");
                // Accepted is the inverse of "update", so update true gives accepted false.
                return new PolicyState(!needsUpdate, enforced, enforcedId, alertText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Local state with no server data: enforced, enforced id 0 and no alert text.
     */
    public PolicyState(boolean accepted) {
        this.accepted = accepted;
        enforced = true;
        alertText = "";
    }

    public PolicyState(boolean accepted, boolean enforced, int enforcedId, String alertText) {
        this.accepted = accepted;
        this.enforced = enforced;
        this.enforcedId = enforcedId;
        this.alertText = alertText;
    }
}
