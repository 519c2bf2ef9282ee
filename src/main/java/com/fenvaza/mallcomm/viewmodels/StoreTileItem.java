/*
 * Wraps one menu tile together with the store or stream item it belongs to, and turns a tap into
 * the tile's action. Each public constructor sets exactly one owner, so the owner-specific actions
 * check for it: RSVP, review and calendar need the item, and product ordering needs the store. The
 * row id is the tile's id. The state LiveData starts with the tile and is set again after an RSVP
 * so that observers rebind.
 */
package com.fenvaza.mallcomm.viewmodels;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.lifecycle.MutableLiveData;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.async.AsyncRequest;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.dialogs.QrCodeDialog;
import com.fenvaza.mallcomm.dialogs.StreamReviewDialog;
import com.fenvaza.mallcomm.menu.Tile;
import com.fenvaza.mallcomm.model.ConfiguredStore;
import com.fenvaza.mallcomm.model.StreamItem;
import com.fenvaza.mallcomm.ordering.screens.FoodOrderMenuFragment;
import com.fenvaza.mallcomm.requests.ApiClient;
import com.fenvaza.mallcomm.util.IdProvider;

/**
 * One action tile of a store or of a stream item; a tap performs the tile's action. The tile's
 * state (title, icon, value by its active and highlighted flags) is observed through {@link #state}.
 */
public class StoreTileItem implements IdProvider {
    public final ConfiguredStore store;
    public final StreamItem item;
    public final Tile tile;
    public final MutableLiveData<Tile> state;

    public StoreTileItem(ConfiguredStore store, Tile tile) {
        this(store, null, tile);
    }

    public StoreTileItem(StreamItem item, Tile tile) {
        this(null, item, tile);
    }

    private StoreTileItem(ConfiguredStore store, StreamItem item, Tile tile) {
        this.store = store;
        this.item = item;
        this.tile = tile;
        this.state = new MutableLiveData<>(tile);
    }

    @Override
    public int getId() {
        return tile.getId();
    }

    /** The name of what the tile belongs to. */
    public String getOwnerTitle() {
        // The store wins when set; otherwise the item is non-null, because the public constructors
        // give one or the other.
        return store != null ? store.storeName : item.getTitle();
    }

    public void perform(BaseActivity activity) {
        // Tile types not listed below fall to the default case and do nothing.
        switch (tile.getType()) {
            case segue_web_action:
                open(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(tile.getValue())));
                break;
            case segue_dial:
                // The tile value is used as the phone number. The dialer opens with it filled in,
                // and no call is placed.
                open(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tile.getValue())));
                break;
            case segue_qr_code:
                QrCodeDialog.showQrCode(activity, tile.getColours().getBackground(), tile.getColours().getText(),
                        tile.getTitle(), getOwnerTitle(), tile.getValue());
                break;
            case segue_rsvp:
                if (item != null) {
                    respond(activity);
                }
                break;
            case segue_stream_review:
                if (item != null) {
                    // The dialog opens only for a successful result with valid data. Any other
                    // outcome, including success with invalid data, shows the result's error.
                    Api.reviews.getReview(item.id).then(r -> {
                        if (r.isSuccess() && r.getData() != null && r.getData().isValid()) {
                            StreamReviewDialog.showStreamReview(activity, r.getData());
                        } else {
                            r.showError(activity);
                        }
                    });
                }
                break;
            case segue_add_to_calendar:
                if (item != null) {
                    // Prefills a new calendar event with the item's title, subtitle and content
                    // start and end times; the user still confirms it in the calendar app.
                    open(activity, new Intent(Intent.ACTION_INSERT)
                            .setData(CalendarContract.Events.CONTENT_URI)
                            .putExtra(CalendarContract.Events.TITLE, item.getTitle())
                            .putExtra(CalendarContract.Events.DESCRIPTION, item.getSubtitle())
                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, item.getContentStartTime())
                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, item.getContentEndTime()));
                }
                break;
            case segue_product_order:
                if (store != null) {
                    // Once the store's context is loaded, keyed by the store's local id, the
                    // ordering menu opens from the callback.
                    ApiClient.getInstance().loadContext(store.localId, FoodOrderMenuFragment::open);
                }
                break;
            default:
                break;
        }
    }

    /** Says yes to the event, or no when already attending, then reads the attendance back. */
    private void respond(BaseActivity activity) {
        // An active tile means the profile already attends, so the tap sends 'N'; otherwise it
        // sends 'Y'.
        char code = tile.isActive() ? 'N' : 'Y';
        activity.showProgress();
        // The request runs in the AsyncRequest's callable and refreshes the tile from the item
        // only on success. The then-callback hides the progress, re-posts the tile and reports any
        // error.
        new AsyncRequest<Object>(() -> {
            ApiResult<Object> result = Api.Request.create(item.analyticsId, tile.getTitle(), code).execute();
            if (result.isSuccess()) {
                tile.refreshState(item);
            }
            return result;
        }).then(r -> {
            activity.hideProgress();
            // The same tile object is set again; LiveData still notifies its observers, so the
            // refreshed title and flags redraw.
            state.setValue(tile);
            if (!r.isSuccess()) {
                r.showError(activity);
            }
        });
    }

    private static void open(BaseActivity activity, Intent intent) {
        // When no app handles the intent, the exception is only logged and the tap does nothing
        // visible.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MallcommApplication.logException(e);
        }
    }
}
