/*
 * Draws a profile's avatar as a picture stacked over an initials badge. The image view is added
 * last, so a shown picture covers the badge and hiding it reveals the badge. The whole view stays
 * invisible until onLoadFinished is called.
 */
package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvaza.mallcomm.menu.Avatar;

/**
 * The profile's avatar: its picture, or else a round badge in the avatar's colours with the
 * initials of the name. It stays hidden until its first load finishes.
 */
public class AvatarView extends FrameLayout {
    private final TextView initials;
    private final ImageView image;

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initials = new TextView(context);
        initials.setGravity(Gravity.CENTER);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(initials, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE keeps the view's size in the layout while it is hidden.
        setVisibility(INVISIBLE);
    }

    public void setAvatar(String name, Avatar avatar) {
        StringBuilder letters = new StringBuilder();
        // Takes the upper-cased first letter of at most two words: "  ada lovelace king" gives
        // "AL", and a blank name gives no letters.
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty() && letters.length() < 2) {
                letters.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        initials.setText(letters);
        // A null avatar falls back to a default Avatar's colours.
        Avatar colours = avatar != null ? avatar : new Avatar();
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(colours.getAvatarColour());
        initials.setBackground(badge);
        initials.setTextColor(colours.getAvatarTextColour());
    }

    public void setImage(Uri uri) {
        // The same file's new picture: the view reloads only for another uri.
        image.setImageURI(null);
        image.setImageURI(uri);
        image.setVisibility(VISIBLE);
    }

    public void showPlaceholder() {
        // Clearing and hiding the picture lets the initials badge beneath it show.
        image.setImageDrawable(null);
        image.setVisibility(GONE);
    }

    public void onLoadFinished() {
        setVisibility(VISIBLE);
    }
}
