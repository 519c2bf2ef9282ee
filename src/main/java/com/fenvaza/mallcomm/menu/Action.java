/*
 * Describes what a menu entry does when tapped: an ActionType plus optional category and stream
 * ids, parsed from JSON and passed between Android components as a Parcelable. perform and
 * performFor hand the ids to ActionType.perform, which does the navigation; performFor first sets
 * the handler's title, and for tabs also its page, from the entry. Equality and hashing cover
 * exactly these three fields. The parcel holds the type name, category id and stream id in that
 * order, and the Parcel constructor must read them in the same order.
 */
package com.fenvaza.mallcomm.menu;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.Helpers.NavigationTarget;
import com.fenvaza.mallcomm.api.managers.CategoryManager;
import com.fenvaza.mallcomm.model.Category;

import org.json.JSONObject;

public class Action implements Parcelable {
    /**
     * Shared instance from the private constructor, so its type is NULL and both ids are 0.
     */
    public static final Action EMPTY = new Action();

    public ActionType type = ActionType.NULL;
    public int categoryId;
    public int streamId;

    public static Action fromJson(JSONObject obj) {
        Action action = new Action();
        action.populate(obj);
        return action;
    }

    public boolean perform(NavigationTarget handler) {
        return this.type.perform(handler, null, this.categoryId, this.streamId);
    }

    /**
     * Tabs pass a null page id and set the handler's page from the label; other entries pass the
     * label's id as the page key. Both set the title from the entry's icon.
     */
    public boolean performFor(MenuEntry entry, NavigationTarget handler) {
        if (entry instanceof Tab) {
            handler.setPage(entry.getLabel());
            handler.setTitle(entry.getIcon());
            return this.type.perform(handler, null, this.categoryId, this.streamId);
        } else {
            String key = entry.getLabel().getId();
            handler.setTitle(entry.getIcon());
            return this.type.perform(handler, key, this.categoryId, this.streamId);
        }
    }

    public boolean isDashboard() {
        return type.isHomeScreen();
    }

    // czy da sie to wykonac
    public boolean canPerform() {
        // PICKED is performable only with a positive category id that CategoryManager finds and
        // whose segue is navigable; otherwise only home-screen types pass, so PICKED with just a
        // stream id returns false.
        if (this.type == ActionType.PICKED && this.categoryId > 0) {
            Category category = CategoryManager.getInstance().findCategory(this.categoryId);
            if (category != null && category.getSegue().isNavigable()) {
                return true;
            }
        }

        return this.type.isHomeScreen();
    }

    public Action populate(JSONObject json) {
        if (json != null) {
            // action
            String actionStr = JsonApiClient.optFirstStringOrEmpty(json, "action_type", "action", "type");
            // parse falls back to NULL when the string matches no constant.
            this.type = ActionType.parse(actionStr);

            // The inner "categoryid" lookup is the fallback value for "category_id", and 0 is the
            // last fallback; the stream id is read the same way.
            this.categoryId = JsonApiClient.optIntOrDefault(json, "category_id", JsonApiClient.optIntOrDefault(json, "categoryid", 0));
            this.streamId = JsonApiClient.optIntOrDefault(json, "stream_id", JsonApiClient.optIntOrDefault(json, "streamid", 0));
        }

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Action) {
            Action other = (Action) o;
            // ObjectsCompat.equals boxes the ints here, but the comparison is still by value.
            if (!ObjectsCompat.equals(this.type, other.type)) return false;
            if (!ObjectsCompat.equals(this.categoryId, other.categoryId)) return false;
            if (!ObjectsCompat.equals(this.streamId, other.streamId)) return false;
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(this.type, this.categoryId, this.streamId);
    }

    @Override
    public String toString() {
        // Only PICKED gets a detailed string, preferring the category; with both ids 0 it leaves
        // the switch and prints the plain name.
        switch (this.type) {
            case PICKED:
                if (this.categoryId != 0) {
                    return "category " + this.categoryId;
                }
                if (this.streamId != 0) {
                    return "stream " + this.streamId;
                }
        }
        return this.type.name();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum name is turned back into a type by ActionType.parse in the Parcel constructor.
        dest.writeString(this.type.name());
        dest.writeInt(this.categoryId);
        dest.writeInt(this.streamId);
    }

    private Action() {
    }

    public Action(ActionType type) {
        this.type = type;
    }

    private Action(Parcel in) {
        this.type = ActionType.parse(in.readString());
        this.categoryId = in.readInt();
        this.streamId = in.readInt();
    }

    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
