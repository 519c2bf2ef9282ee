/*
 * Abstract data-binding base for a settings screen bound to a StorageManagement.StorageGroup. It
 * keeps the header, four option checkboxes, two switches and seven value text views as public
 * final fields, so code holding the binding can read and change them directly. The other views
 * passed in, such as labels, separators and the toolbar, are not stored. The bound group is set
 * through setStorageLevel, which the concrete subclass implements.
 */
package com.fenvaza.mallcomm.binding;

import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.fenvaza.mallcomm.storage.management.StorageManagement;
import com.fenvaza.mallcomm.views.CustomFontTextView;

public abstract class SettingsBinding extends ViewDataBinding {
    public final CustomFontTextView headerText;
    public final AppCompatCheckBox optionFour;
    public final AppCompatCheckBox optionOne;
    public final AppCompatCheckBox optionThree;
    public final AppCompatCheckBox optionTwo;
    public final Switch toggleFirst;
    public final CustomFontTextView valueFive;
    public final CustomFontTextView valueFour;
    public final CustomFontTextView valueOne;
    public final CustomFontTextView valueSeven;
    public final CustomFontTextView valueSix;
    public final CustomFontTextView valueThree;
    public final CustomFontTextView valueTwo;
    public final Switch toggleSecond;
    protected StorageManagement.StorageGroup mStorageInfo;

    /**
     * Declared abstract, so the concrete subclass decides what it does with the group it receives.
     */
    public abstract void setStorageLevel(StorageManagement.StorageGroup storageLevel);

    /**
     * Arguments are positional, so callers must match this exact order. For option three the text
     * view comes before the checkbox, while options one, two and four pass checkbox, text, then
     * separator. Of the 27 view arguments, only 14 become fields.
     */
    protected SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              CustomFontTextView headerText, AppCompatCheckBox optionFour, CustomFontTextView optionFourText, View optionFourSeparator,
                              AppCompatCheckBox optionOne, CustomFontTextView optionOneText, View optionOneSeparator, CustomFontTextView optionThreeText,
                              AppCompatCheckBox optionThree, View optionThreeSeparator, AppCompatCheckBox optionTwo, CustomFontTextView optionTwoText,
                              View optionTwoSeparator, Switch toggleFirst, View toggleFirstSeparator, CustomFontTextView toggleFirstText,
                              Toolbar toolbar, CustomFontTextView valueFive, CustomFontTextView valueFour, CustomFontTextView valueOne,
                              CustomFontTextView valueSeven, CustomFontTextView valueSix, CustomFontTextView valueThree, CustomFontTextView valueTwo,
                              View valuesSeparator, Switch toggleSecond, CustomFontTextView toggleSecondText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.headerText = headerText;
        this.optionFour = optionFour;
        this.optionOne = optionOne;
        this.optionThree = optionThree;
        this.optionTwo = optionTwo;
        this.toggleFirst = toggleFirst;
        this.valueFive = valueFive;
        this.valueFour = valueFour;
        this.valueOne = valueOne;
        this.valueSeven = valueSeven;
        this.valueSix = valueSix;
        this.valueThree = valueThree;
        this.valueTwo = valueTwo;
        this.toggleSecond = toggleSecond;
    }
}
