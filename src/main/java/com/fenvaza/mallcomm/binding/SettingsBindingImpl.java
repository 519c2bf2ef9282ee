/*
 * Shows a StorageGroup's storage figures on the settings screen: setStorageLevel stores the group
 * and requests a rebind, and executeBindings writes the texts. It takes no variables through
 * setVariable and observes nothing, so the texts change only when setStorageLevel is called again.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.fenvaza.mallcomm.Helpers.CacheUtils;
import com.fenvaza.mallcomm.storage.management.StorageManagement;
import com.mallcommapp.savills.R;

/**
 * Binding of the settings screen (R.layout.settings): the storage's file counts and sizes in the
 * value texts, images, icons and documents by count and size, then the databases' size.
 */
public class SettingsBindingImpl extends SettingsBinding {
    private boolean dirty = true;

    public SettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The super constructor gets the settings views by id, with null passed in the slots not
        // looked up here; a view not found in the root arrives as null too.
        super(bindingComponent, root, 0, root.findViewById(R.id.headerText), root.findViewById(R.id.optionFour), null, null,
                root.findViewById(R.id.optionOne), null, null, null, root.findViewById(R.id.optionThree), null,
                root.findViewById(R.id.optionTwo), null, null, root.findViewById(R.id.toggleFirst), null, null, null,
                root.findViewById(R.id.valueFive), root.findViewById(R.id.valueFour), root.findViewById(R.id.valueOne),
                root.findViewById(R.id.valueSeven), root.findViewById(R.id.valueSix), root.findViewById(R.id.valueThree),
                root.findViewById(R.id.valueTwo), null, root.findViewById(R.id.toggleSecond), null);
        setRootTag(root);
    }

    @Override
    public void setStorageLevel(StorageManagement.StorageGroup storageLevel) {
        mStorageInfo = storageLevel;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        // Without a group nothing is written, and the texts keep what they showed before.
        if (mStorageInfo == null) return;
        // Groups and text pairs line up by index: stats[i] goes to values[i][0] as its item count
        // and to values[i][1] as its size. So documents, at index 2, fill valueFive and valueSix.
        CacheUtils.FileStats[] stats = {mStorageInfo.images, mStorageInfo.icons, mStorageInfo.documents};
        TextView[][] values = {{valueOne, valueTwo}, {valueThree, valueFour}, {valueFive, valueSix}};
        for (int i = 0; i < stats.length; i++) {
            values[i][0].setText(stats[i].getItemsText());
            values[i][1].setText(stats[i].getSizeText());
        }
        // The databases get a size only, in the seventh text.
        valueSeven.setText(mStorageInfo.databases.getSizeText());
    }
}
