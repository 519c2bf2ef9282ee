package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.PicassoImageLoader;

/**
 * An image view bound to an image URL: it loads the image through the app's image loader, and
 * shows the placeholder while there is no URL.
 */
public class WebImageView extends MallcommImageView {
    /**
     * Kept only so the bound URL can be read back.
     */
    private String imageUrl;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void bindImageUrl(WebImageView view, String url) {
        view.setImageUrl(url);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
        // A null or empty URL shows the placeholder and starts no load.
        if (url == null || url.isEmpty())
            setImageResource(R.drawable.image_placeholder);
        else
            PicassoImageLoader.getInstance().loadPath(url).into(this);
    }
}
