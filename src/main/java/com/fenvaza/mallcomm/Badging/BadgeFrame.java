/*
 * Draws a count badge over the children of a FrameLayout. After the children are drawn,
 * dispatchDraw paints a numbered circle or pill, or a plain dot, at the top-right of the canvas
 * clip bounds. Colours, cap and style come from a BadgeConfig through applyConfig or update. The
 * count is either pushed with setBadgeCount or, when setBadgeKey gives a positive override id,
 * read on every draw from BadgeCountManager for that id and key.
 */
package com.fenvaza.mallcomm.Badging;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvaza.mallcomm.menu.BadgeConfig;
import com.fenvaza.mallcomm.menu.MarkerStyle;

public class BadgeFrame extends FrameLayout {
    private boolean badgeVisible = true;

    private Paint borderPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint backgroundPaint = new Paint();
    private Rect clipRect = new Rect();

    /**
     * Source key and category id for pulling the count; a null or non-positive override leaves the
     * pushed badgeCount in use.
     */
    private Object countKey = null;
    private Integer countOverride = null;
    private int badgeCount = 0;
    /**
     * Cap for the drawn number; 0 or less turns the cap off.
     */
    private int maxCount = 99;
    private MarkerStyle style = MarkerStyle.NUMBER;

    public BadgeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Radius is an eighth of the clip height and the centre is at (width − height/4, height/4);
     * e.g. an 80 by 40 clip gives radius 5 and centre (70, 10).
     */
    private void drawDot(Canvas canvas) {
        if (badgeCount > 0) {
            canvas.getClipBounds(clipRect);
            final int c_width = clipRect.width();
            final int c_height = clipRect.height();
            final float longRadius = (float)c_width / 2f;
            final float shortRadius = (float)c_height / 2f;
            final float dotRadius = (float)c_height / 8f;
            final float dotOffset = 2f * dotRadius;

            // Dot sits in the top-right corner, inset by its own diameter
            float x, y;
            x = longRadius + ((float)c_width - (longRadius + dotOffset));
            y = shortRadius + -(shortRadius - dotOffset);

            canvas.drawCircle(x, y, dotRadius, backgroundPaint);
        }
    }

    private void drawNumber(Canvas canvas) {
        if (badgeCount > 0) {
            // The stored count itself is clamped to the configured maximum
            if (maxCount > 0) {
                if (badgeCount > maxCount) {
                    badgeCount = maxCount;
                }
            }

            final String message = "" + badgeCount;

            textPaint.setTextAlign(Paint.Align.LEFT);

            canvas.getClipBounds(clipRect);

            final float textHPadding = 1f;
            final float textVPadding = 1f;
            // viewLeft is the badge's right edge and viewTop its top edge, each one pixel inside
            // the clip bounds.
            final float viewLeft = clipRect.right - textHPadding;
            final float viewTop = clipRect.top + textVPadding;
            // clipRect is reused to receive the text bounds, measured from the baseline origin.
            textPaint.getTextBounds(message, 0, message.length(), clipRect);

            final float textWidth = clipRect.width();
            final float textHeight = clipRect.height();
            // Subtracting the bounds' left and bottom turns the text box position computed below
            // into the drawText origin, whose y is the baseline.
            final float textXOffset = -clipRect.left;
            final float textYOffset = -clipRect.bottom;
            // Sizes scale with text height; e.g. height 20 gives padding 9, stroke 2.4,
            // backgroundRadius 11.4 and ringRadiusOffset 10.2.
            final float padding = textHeight * 0.45f;
            final float strokeWidth = textHeight * 0.12f;
            final float ringRadiusOffset = padding + strokeWidth * 0.5f;
            final float backgroundRadius = padding + strokeWidth;
            float backgroundLeft, backgroundTop;
            float textX, textY;

            // Counts of 10 or more get a pill as wide as the text plus two background radii;
            // single digits get a circle.
            if (badgeCount > 9) {
                final float backgroundWidth = textWidth + backgroundRadius * 2f;
                final float backgroundHeight = textHeight + backgroundRadius * 2f;
                backgroundLeft = viewLeft - backgroundWidth;
                // backgroundTop holds the bottom edge of the badge box, so textY is the bottom of
                // the vertically centred text.
                backgroundTop = viewTop + backgroundHeight;
                textX = backgroundLeft + (backgroundWidth - textWidth) * 0.5f;
                textY = backgroundTop - (backgroundHeight - textHeight) * 0.5f;

                RectF bgRect = new RectF();
                bgRect.left = backgroundLeft;
                bgRect.right = viewLeft;
                bgRect.top = viewTop;
                bgRect.bottom = backgroundTop;

                // Fill is inset by a full stroke width; the ring rectangle then moves out by half
                // a stroke, so the stroke's outer edge meets the box edge.
                bgRect.inset(strokeWidth, strokeWidth);

                final float backRadius = bgRect.height() * 0.5f;
                canvas.drawRoundRect(bgRect, backRadius, backRadius, backgroundPaint);

                bgRect.inset(-strokeWidth * 0.5f, -strokeWidth * 0.5f);

                final float strokeRadius = bgRect.height() * 0.5f;
                borderPaint.setStrokeWidth(strokeWidth);
                canvas.drawRoundRect(bgRect, strokeRadius, strokeRadius, borderPaint);
            } else {
                // With text height 20 the box is 42.8 wide, fill radius 19 and ring radius 20.2,
                // so the 2.4 stroke reaches 21.4, half the box.
                final float backgroundSize = backgroundRadius * 2f + textHeight;
                backgroundLeft = viewLeft - backgroundSize;
                backgroundTop = viewTop + backgroundSize;
                textX = backgroundLeft + (backgroundSize - textWidth) * 0.5f;
                textY = backgroundTop - (backgroundSize - textHeight) * 0.5f;

                final float cx = viewLeft - (backgroundSize * 0.5f);
                final float cy = viewTop + (backgroundSize * 0.5f);
                final float cr = textHeight * 0.5f;

                canvas.drawCircle(cx, cy, cr + padding, backgroundPaint);

                borderPaint.setStrokeWidth(strokeWidth);
                canvas.drawCircle(cx, cy, cr + ringRadiusOffset, borderPaint);
            }

            canvas.drawText(message, textX + textXOffset, textY + textYOffset, textPaint);
        }
    }

    /**
     * Border uses the text colour; a disabled config turns drawing off through style NONE.
     */
    public void applyConfig(BadgeConfig config) {
        setBackgroundColour(config.backgroundColour);
        setTextColour(config.textColour);
        setBorderColour(config.textColour);
        maxCount = config.maxNumber;
        style = config.isEnabled() ? config.type : MarkerStyle.NONE;
    }

    public void hideBadge() {
        badgeVisible = false;
        invalidate();
    }

    /**
     * Children are drawn first so the badge lies on top. Hiding zeroes badgeCount, so showBadge
     * alone does not bring back a pushed count.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (!badgeVisible || style == MarkerStyle.NONE) {
            badgeCount = 0;
            return;
        }

        // A pulled count replaces any value given to setBadgeCount, on every draw.
        if (countOverride != null && countOverride > 0) {
            badgeCount = BadgeCountManager.getInstance()
                    .getBadgeCount(countKey, countOverride);
        }

        switch (style) {
            case NUMBER:
                drawNumber(canvas);
                break;
            case DOT:
                drawDot(canvas);
                break;
            default: break;
        }
    }

    public void init(Context context, AttributeSet attrs) {
        // ViewGroup sets the will-not-draw flag by default; clearing it lets this view's own draw
        // pass run.
        setWillNotDraw(false);
        setTextColour(Color.WHITE);
        setBackgroundColour(Color.BLACK);

        if (attrs != null) {
            // Reads android:textSize from the layout; a missing or zero size falls back to 18dp.
            final TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.textSize
            });

            final int textSize = a.getDimensionPixelSize(0, 0);

            if (textSize > 0) {
                setTextSizePx(textSize);
            } else {
                setTextSizeDp(18f);
            }
            a.recycle();

        } else {
            setTextSizeDp(18f);
        }

        backgroundPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);

        borderPaint.setAntiAlias(true);
        // Stroke style makes the border an outline ring around the filled background.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBackgroundColour(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setBadgeCount(int newValue) {
        if (badgeCount != newValue) {
            badgeCount = newValue;
            invalidate();
        }
    }

    public void setBadgeKey(Object key, Integer override) {
        countKey = key;
        countOverride = override;
    }

    public void setBorderColour(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * size is the content size, with padding added on each axis; layout params must already exist.
     */
    public void setSize(int size) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = getPaddingLeft() + size + getPaddingRight();
        layoutParams.height = size + getPaddingTop() + getPaddingBottom();
        setLayoutParams(layoutParams);
    }

    public void setTextColour(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Converts with display density, e.g. 18dp at density 2 gives 36px; system resources are used
     * when there is no context.
     */
    public void setTextSizeDp(float sizeInDp) {
        final Context context = getContext();
        final Resources resources = context == null ? Resources.getSystem() : context.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, metrics);
        setTextSizePx(textSizePx);
    }

    /**
     * Invalidates only when the size actually changes.
     */
    public void setTextSizePx(float textSizePx) {
        if (textPaint.getTextSize() != textSizePx) {
            textPaint.setTextSize(textSizePx);
            invalidate();
        }
    }

    public void showBadge() {
        badgeVisible = true;
        invalidate();
    }

    /**
     * A zero or negative count, or a disabled config, hides the badge without applying the config.
     */
    public void update(int newCount, BadgeConfig config) {
        if (newCount <= 0 || !config.isEnabled()) {
            hideBadge();
        } else {
            applyConfig(config);
            setBadgeCount(newCount);
            showBadge();
        }
    }
}
