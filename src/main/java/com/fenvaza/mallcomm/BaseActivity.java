/*
 * Shows a full-screen busy overlay over any screen built on this class. The first showProgress
 * call builds a dimmed, centred column holding a spinner and a text line and adds it to the
 * activity's content frame. Later calls reuse that overlay: they only change its message and raise
 * it to the top, and hideProgress only hides it again.
 */
package com.fenvaza.mallcomm;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens: an AppCompat activity with a progress indicator over its content. */
public class BaseActivity extends AppCompatActivity {
    /**
     * Stays null until the first showProgress; after that the overlay stays attached to the
     * content frame for the activity's life.
     */
    private LinearLayout progressView;
    private TextView progressText;

    public void showProgress() {
        showProgress(null);
    }

    /** Covers the content with a spinner and, when given, a message; touches do not reach the content. */
    public void showProgress(String message) {
        if (progressView == null) {
            progressView = new LinearLayout(this);
            progressView.setOrientation(LinearLayout.VERTICAL);
            progressView.setGravity(Gravity.CENTER);
            // The colour is ARGB: black with alpha 0x88 (136 of 255), so the screen below shows
            // through, about half dimmed.
            progressView.setBackgroundColor(0x88000000);
            // A clickable view consumes the taps it receives, so buttons under the overlay cannot
            // be pressed while it is visible.
            progressView.setClickable(true);
            progressView.addView(new ProgressBar(this));
            progressText = new TextView(this);
            progressText.setTextColor(Color.WHITE);
            progressView.addView(progressText);
            // The platform's content frame is a FrameLayout, so FrameLayout parameters with
            // MATCH_PARENT make the overlay cover it entirely.
            ViewGroup content = findViewById(android.R.id.content);
            content.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        progressText.setText(message);
        // With a null message the text view is removed from layout, so the spinner stays centred
        // on its own.
        progressText.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // Views added to the content frame after the overlay would otherwise draw above it.
        progressView.bringToFront();
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Calling this before any showProgress does nothing.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }
}
