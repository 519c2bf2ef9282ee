package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars; tapping a star sets the rating to its number (1 to 5), 0 is no rating.
 */
public class RatingView extends LinearLayout {
    private static final int MAX = 5;
    private int rating = 0;

    public RatingView(Context context) {
        this(context, null);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 1; i <= MAX; i++) {
            final int value = i;
            TextView star = new TextView(context);
            star.setTextSize(32);
            star.setPadding(8, 0, 8, 0);
            star.setTextColor(0xFFE0A000);
            star.setOnClickListener(v -> setRating(value));
            addView(star);
        }
        setRating(0);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(MAX, rating));
        for (int i = 0; i < MAX; i++) {
            ((TextView) getChildAt(i)).setText(i < this.rating ? "\u2605" : "\u2606");
        }
    }
}
