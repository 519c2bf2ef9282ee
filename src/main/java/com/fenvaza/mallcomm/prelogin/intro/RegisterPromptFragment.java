/*
 * Fragment form of the registration prompt, using the same layout. Continue opens the email check
 * step, and back goes through the app's NavigationManager instead of the activity.
 */
package com.fenvaza.mallcomm.prelogin.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.NavigationManager;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.prelogin.login.CheckEmailActivity;
import com.fenvaza.mallcomm.session.Session;

public class RegisterPromptFragment extends MallcommFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prelogin_register_prompt, container, false);

        view.findViewById(R.id.prelogin_continue).setOnClickListener(v -> {
            Session.getInstance();
            CheckEmailActivity.start(getContext());
        });
        view.findViewById(R.id.prelogin_register_prompt_back).setOnClickListener(v -> NavigationManager.getInstance().onBackPressed());

        return view;
    }

    /**
     * Fixed name under which this screen is reported to analytics.
     */
    @Override
    public String getAnalyticsName() {
        return "REGISTER_PROMPT";
    }

    /**
     * Neither refresh nor long refresh is offered on this screen.
     */
    @Override
    public boolean isRefreshAvailable() {
        return false;
    }

    @Override
    public boolean isLongRefreshAvailable() {
        return false;
    }
}
