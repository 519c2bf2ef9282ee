/*
 * Collects centre options from an API result, drops any without a title, and keeps the
 * ConsumersGuests option apart from the rest. findOption returns that stored option directly for
 * ConsumersGuests and otherwise returns the first list entry whose audience matches.
 */
package com.fenvaza.mallcomm.directory.model;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.AccountType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionList {
    private final List<CentreOption> options = new ArrayList<>();
    /**
     * Set by the parsing constructor; when several ConsumersGuests entries arrive the last one
     * wins, and it stays null when none does.
     */
    private CentreOption consumersGuests = null;

    public OptionList() {
    }

    /**
     * The list is never searched for ConsumersGuests, because such entries are never added to it.
     */
    public CentreOption findOption(AccountType accountType) {
        if (accountType == AccountType.ConsumersGuests) {
            return consumersGuests;
        } else {
            return CollectionUtils.findFirst(options, o -> o.getAudience() == accountType);
        }
    }

    public List<CentreOption> getOptions() {
        return options;
    }

    public int count() {
        return options.size();
    }

    /**
     * Only titled options are kept: an entry with an empty title is skipped whatever its audience.
     */
    public OptionList(ApiResult<OptionList> response) {
        this();

        if (response.isSuccess() && response.getJsonArray() != null) {
            JSONArray array = response.getJsonArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = JsonApiClient.getJsonObjectAt(array, i);
                CentreOption option = new CentreOption(object);
                if (option.hasTitle()) {
                    if (option.getAudience() == AccountType.ConsumersGuests) {
                        consumersGuests = option;
                    } else {
                        options.add(option);
                    }
                }
            }
        }
    }

}
