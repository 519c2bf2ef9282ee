package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mallcommapp.savills.R;

/**
 * A row of five stars for a review's rating: a tap on a star sets the rating to that star's
 * number, and the stars up to the rating show full.
 */
public class RatingView extends LinearLayout {
    private static final int STARS = 5;
    private int rating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            // Stars are numbered 1 to 5. Each listener keeps its own number.
            final int value = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(v -> setRating(value));
            addView(star);
        }
        // Draws every star empty at the start.
        setRating(0);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        // Clamped to 0..5. For example, 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(STARS, rating));
        // Star i is full when i is below the rating, so rating 3 fills the first three.
        for (int i = 0; i < STARS; i++)
            ((ImageView) getChildAt(i)).setImageResource(i < this.rating ? R.drawable.star_full : R.drawable.star);
    }
}
