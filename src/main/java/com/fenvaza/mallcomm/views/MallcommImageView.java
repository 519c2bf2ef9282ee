package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.mallcommapp.savills.R;

/**
 * An image view that the image loader tells how a load went: after a failure it shows the
 * placeholder and a tap retries the load; a success removes the retry.
 */
public class MallcommImageView extends AppCompatImageView {
    public MallcommImageView(Context context) {
        super(context);
    }

    public MallcommImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onLoadSuccess() {
        setOnClickListener(null);
        // setOnClickListener(null) leaves the view clickable, so clickable is cleared separately.
        setClickable(false);
    }

    public void onLoadFailed(View.OnClickListener retry) {
        setImageResource(R.drawable.image_placeholder);
        // Setting a listener also makes the view clickable, so a tap on the placeholder retries
        // the load.
        setOnClickListener(retry);
    }
}
