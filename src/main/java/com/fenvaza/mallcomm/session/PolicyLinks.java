package com.fenvaza.mallcomm.session;

import android.app.Activity;
import android.view.View;

import com.fenvaza.mallcomm.Policies.Policy;
import com.fenvaza.mallcomm.Policies.PolicyActivity;

/** Makes a view a link to one of the centre's policies: a tap shows its text. */
public class PolicyLinks {
    public static void attach(Activity activity, View link, Policy.PolicyType type) {
        // A null view is ignored, so layouts without this link need no check.
        if (link != null) {
            link.setOnClickListener(v -> PolicyActivity.start(activity, type, false));
        }
    }
}
