/*
 * Shows the registration prompt as its own screen: continue opens the email check step, and the
 * back control acts like the system back press.
 */
package com.fenvaza.mallcomm.prelogin.intro;

import android.os.Bundle;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.prelogin.login.CheckEmailActivity;
import com.fenvaza.mallcomm.session.Session;

public class RegisterPromptActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin_register_prompt);
        findViewById(R.id.prelogin_continue).setOnClickListener(v -> {
            Session.getInstance();
            CheckEmailActivity.start(this);
        });
        findViewById(R.id.prelogin_register_prompt_back).setOnClickListener(v -> onBackPressed());
    }
}
