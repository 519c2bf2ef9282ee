/*
 * Base for filters that choose items by a set of picked string values: options holds every offered
 * choice, and selectedValues lists the values currently switched on. Subclasses supply matches,
 * and callers flip an option's selected state before passing it to toggleOption, which syncs the
 * value list.
 */
package com.fenvaza.mallcomm.k0.c;

import java.util.ArrayList;
import java.util.List;

public abstract class CategoryFilter implements Filter {
    public final List<SelectableOption> options = new ArrayList<>();
    public final List<String> selectedValues = new ArrayList<>();

    public void addOption(SelectableOption option) {
        options.add(option);

    }

    public List<String> getSelectedValues() {
        return selectedValues;
    }

    public Filter toggleOption(SelectableOption option) {
        if (option != null) {
            if (option.isSelected()) {
                // The contains check keeps each value at most once, so toggling the same option on
                // twice adds no duplicate.
                if (!selectedValues.contains(option.getValue()))
                    selectedValues.add(option.getValue());
            } else {
                selectedValues.remove(option.getValue());
            }
        }

        return this;
    }

    public CategoryFilter clearSelection() {
        selectedValues.clear();

        for (SelectableOption option : options) {
            option.setSelected(false);
        }

        return this;
    }
}
