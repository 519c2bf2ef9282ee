/*
 * Turns a dashboard tile's JSON action into an object that can later be performed for a page.
 * parse reads the "type" field and picks a subclass: notification actions carry display settings,
 * picked actions carry a category and stream id, and every other type becomes a plain action
 * wrapping the parsed ActionType. perform passes the type to ActionType.perform with the dashboard
 * plus handler, along with the subclass's ids or zeros.
 */
package com.fenvaza.mallcomm.dashboard;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.menu.ActionType;

import java.util.ArrayList;

import org.json.JSONObject;

public class DashboardAction {
    /**
     * Set once by the private constructor; the subclasses fix it to PICKED or NOTIFICATIONS.
     */
    protected ActionType type;


    public static DashboardAction parse(JSONObject o) {
        DashboardLog.log("DashboardAction", "parseJSON");
        String actionType = JsonApiClient.optString(o, "type");
        return DashboardAction.parse(o, actionType);
    }

    private static DashboardAction parse(JSONObject o, String actionType) {
        DashboardAction action;
        switch(actionType) {
            case "NOTIFICATIONS":
                action = NotificationsAction.fromJson(o);
                break;
            case "PICKED":
                action = PickedAction.fromJson(o);
                break;
            default:
                // Any type string other than the two cases above goes to ActionType.parse, so
                // simple actions need no subclass here.
                action = new DashboardAction(ActionType.parse(actionType));
        }
        return action;
    }

    public boolean perform(String pageId) {
        // The two trailing zeros fill the id slots that PickedAction fills with its category and
        // stream ids.
        return this.type.perform(ActionType.DASHBOARD_PLUS.toHandler(), pageId, 0, 0);
    }

    private DashboardAction(ActionType type) {
        this.type = type;
    }

    public static class PickedAction extends DashboardAction {

        int streamId;
        int categoryId;

        PickedAction() {
            super(ActionType.PICKED);
        }

        static PickedAction fromJson(JSONObject o) {
            PickedAction action = new PickedAction();
            int categoryId = JsonApiClient.optIntOrDefault(o, "category_id", 0);
            categoryId = JsonApiClient.optIntOrDefault(o, "category_id", categoryId);
            action.categoryId = categoryId;
            action.streamId = JsonApiClient.optIntOrZero(o,"stream_id");
            return action;
        }

        @Override
        public boolean perform(String pageId) {
            DashboardLog.log("DashboardAction", "Picked.open");
            return this.type.perform(ActionType.DASHBOARD_PLUS.toHandler(), pageId, this.categoryId, this.streamId);
        }
    }

    public static class NotificationsAction extends DashboardAction {
        int count;
        int pageTurnDelay;
        /**
         * Stays null after fromJson; it is filled only through setItems.
         */
        ArrayList<DashboardEntry> items = null;

        NotificationsAction() {
            super(ActionType.NOTIFICATIONS);
        }

        static NotificationsAction fromJson(JSONObject o) {
            NotificationsAction action = new NotificationsAction();
            // When the keys are absent, count defaults to 3 and the page turn delay to 5000 ms.
            action.count = JsonApiClient.optIntOrDefault(o, "count", 3);
            action.pageTurnDelay = JsonApiClient.optIntOrDefault(o, "page_turn_delay_millis", 5 *1000);
            return action;
        }

        public boolean hasPageTurnDelay() {
            // A delay of zero or less means pages do not turn automatically.
            return (this.pageTurnDelay > 0);
        }

        public int getCount() {
            return count;
        }

        public ArrayList<DashboardEntry> getItems() {
            return items;
        }

        public int getPageTurnDelay() {
            return pageTurnDelay;
        }

        public void setItems(ArrayList<DashboardEntry> items) {
            this.items = items;
        }
    }

}
