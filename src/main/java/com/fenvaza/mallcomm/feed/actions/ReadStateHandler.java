package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.DataBaseWithORM.DBRead;
import com.fenvaza.mallcomm.util.IdProvider;
import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.viewmodels.RecordModel;
import com.fenvaza.mallcomm.k0.d.ViewItem;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for broadcast events that copy a read state to other views of the same record.
 */
public abstract class ReadStateHandler extends ModelWrapper implements Listener<ViewItem> {

    public ReadStateHandler(IdProvider item) {
        super(item);
    }

    /**
     * Applies the state to interested items.
     *
     * @param model        The model associated with this event.
     * @param readState    The persisted read record.
     * @param read         Whether the item is to be marked as read.
     */
    public static void applyReadState(IdProvider model, DBRead readState, Boolean read) {
        // Only marking as read is supported; null or false does nothing, and records are never
        // marked unread here.
        if (read != null && read) {
            if (!readState.isRead()) {
                // Non-record models are ignored and nothing is persisted for them.
                if (model instanceof RecordModel) {
                    // update persisted state and broadcast the change
                    RecordModel item = (RecordModel) model;
                    readState.markRead();
                    EventBus.getDefault().post(new RecordReadStateSyncHandler(item));
                }
            }
        }
    }
}
