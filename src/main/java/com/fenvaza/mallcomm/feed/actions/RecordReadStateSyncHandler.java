/*
 * Copies a record's read state to other view items holding the same stream item;
 * ReadStateHandler.applyReadState posts an instance on the EventBus only when a record is first
 * marked read.
 */
package com.fenvaza.mallcomm.feed.actions;

import com.fenvaza.mallcomm.util.Listener;
import com.fenvaza.mallcomm.viewmodels.RecordModel;
import com.fenvaza.mallcomm.k0.d.ViewItem;

public class RecordReadStateSyncHandler extends ReadStateHandler implements Listener<ViewItem> {

    public RecordReadStateSyncHandler(RecordModel item) {
        super(item);
    }

    @Override
    public void onEvent(ViewItem viewItem) {
        RecordModel item = castTo(RecordModel.class);
        RecordModel eventItem = viewItem.getPayloadAs(RecordModel.class);
        if (item != eventItem && item != null && eventItem != null && item.streamItem.id == eventItem.streamItem.id) {
            // Only writes when the values differ, leaving matching items untouched.
            if (item.readState.getValue() != eventItem.readState.getValue()) {
                // transfer state to the other item
                eventItem.readState.setValue(item.readState.getValue());
            }
        }
    }
}
