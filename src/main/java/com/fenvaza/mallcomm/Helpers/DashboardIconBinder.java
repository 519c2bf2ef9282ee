/*
 * Turns a category into a dashboard tile: a label, a tinted icon, and a square bitmap holding a
 * filled shape with a border, plus an optional badge. The constructor fixes the label, id and
 * style, using the category's theme when it has one. bind fills the tile's views, using
 * createDrawable for the shape bitmap. createDrawable leaves the outline to drawShape, which reads
 * the shape from that style.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Badging.BadgeFrame;
import com.fenvaza.mallcomm.Badging.BadgeSettings;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.model.IconButtonStyle;

public class DashboardIconBinder {
    String label;
    IconButtonStyle style;
    int itemId;

    public DashboardIconBinder(int index, Category category)
    {
        this.itemId = category.categoryId;
        this.label = category.name;
        if (category.theme != null) {
            this.style = category.theme;
        } else {
            this.style= new IconButtonStyle(category);
        }
    }

    /**
     * Both layers share the centre; the fill radius is (size − 2·thickness)/2 and the stroke
     * radius (size − thickness)/2, so the stroke's outer edge lands on the bitmap edge and its
     * inner edge meets the fill. Example: size 100, thickness 4 gives a fill radius of 46 and a
     * stroke radius of 48, so the stroke covers 46 to 50.
     */
    public Drawable createDrawable(Context context, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float centerX = canvas.getWidth() / 2f;
        float centerY = canvas.getHeight() / 2f;

        int thickness = context.getResources().getDimensionPixelSize(R.dimen.dashboard_button_border);

        Paint backgroundPaint;
        int backgroundColour = style.getBackgroundColour();
        // A layer whose colour has zero alpha is not drawn at all; if both colours are fully
        // transparent the result is an empty bitmap.
        if (Color.alpha(backgroundColour) > 0) {
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(backgroundColour);

            drawShape(context, canvas, centerX, centerY, (size - (thickness * 2f))/2F, backgroundPaint);
        }

        int borderColour = style.getBorderColour();
        if (Color.alpha(borderColour) > 0) {
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.STROKE);
            backgroundPaint.setStrokeWidth(thickness);
            backgroundPaint.setColor(borderColour);
            drawShape(context, canvas, centerX, centerY, (size - (thickness))/2F, backgroundPaint);
        }

        return  new BitmapDrawable(context.getResources(), bitmap);
    }


    public void bind(View iconButtonLayout, int iconSize, Object alertOwner) {
        Context context = iconButtonLayout.getContext();
        if (iconSize == 0) {
            // A size of 0 falls back to a 350dp width split into three columns, with the icon half
            // a column. Example: at 2 px per dp, 700 / 3 = 233, then 233 / 2 = 116 px, with
            // integer division at both steps.
            int displayWidth = Math.round(DisplayUtils.dpToPx(350, iconButtonLayout.getContext())) / 3;
            iconSize = displayWidth / 2 ;
        }

        TextView textView = iconButtonLayout.findViewById(R.id.iconText);
        textView.setText(label);

        AppCompatImageView icon = iconButtonLayout.findViewById(R.id.iconImage);
        IconCache.loadIconInto(RequestBuilder.getIconUrl(style.getIcon()), icon, style.getIconColour());
        AppCompatImageView imageView = iconButtonLayout.findViewById(R.id.iconShape);


        // The shape bitmap is only built when the view holds no drawable, so a view that already
        // has one keeps it across later binds whatever the style or size.
        if ((imageView.getDrawable() == null)) {
            Drawable drawable = createDrawable(context, iconSize);
            imageView.setImageDrawable(drawable);
        }
        // The badge is set up only when the shape view's direct parent is a BadgeFrame and badges
        // are enabled; otherwise the badge is left untouched.
        if (imageView.getParent() instanceof BadgeFrame) {
            BadgeFrame badgeContainer = (BadgeFrame) imageView.getParent();
            if (BadgeSettings.isEnabled()) {
                badgeContainer.setBackgroundColour(ContextCompat.getColor(context, R.color.colorBadge));
                badgeContainer.setBorderColour(ContextCompat.getColor(context, R.color.colorBadgeBorder));
                badgeContainer.setBadgeKey(alertOwner, itemId);
                badgeContainer.setSize(iconSize);
            }
        }
    }

    /**
     * radius is half the side of the square for RoundedRect, whose corners are a fixed 10dp. From
     * API 21 the float overload is used, and earlier versions pass the same bounds as a RectF. Any
     * shape other than RoundedRect is drawn as a circle.
     */
    public void drawShape(Context context, Canvas canvas, float centerX, float centerY, float radius, Paint paint) {
        switch (style.getShape()) {
            case RoundedRect: {
                float angle = DisplayUtils.dpToPx(10, context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, angle, angle, paint);
                } else {
                    RectF rect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                    canvas.drawRoundRect(rect, angle, angle, paint);
                }
                break;
            }
            default:
                canvas.drawCircle(centerX, centerY, radius, paint);
                break;
        }
    }

    public int getItemId() {
        return itemId;
    }
}
