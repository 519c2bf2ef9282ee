/*
 * Hosts the web page fragment in a container view built in code rather than from a layout. open
 * packs the URL and the title into the intent. onCreate reads them back, sets the title when one
 * is given, and adds the fragment on the first creation only.
 */
package com.fenvaza.mallcomm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvaza.mallcomm.fragments.WebPages;
import com.mallcommapp.savills.R;

/** A web page over the app's screens, with its title in the bar; back closes it. */
public class WebViewActivity extends BaseActivity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";

    public static void open(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // The fixed id lets the fragment manager find this container and put the restored fragment
        // back into it after recreation.
        content.setId(R.id.contentContainer);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentContainer, WebPages.newInstance(null, getIntent().getStringExtra(EXTRA_URL)))
                    .commit();
        }
    }
}
