/*
 * Builds the bar in code: a left button, a title that takes the remaining width, then Refresh,
 * Search and Document buttons, all hidden at first. Clicks go to one listener, which receives
 * either the left button's current mode or the tapped action. The screen reveals buttons with
 * setLeftButton and setActionVisible.
 */
package com.fenvaza.mallcomm.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvaza.mallcomm.MenuAction.MenuActionType;
import com.mallcommapp.savills.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * The main screen's bar: a left button (the side bar's menu, or back), the screen's title and a
 * button for each action the screen offers.
 */
public class ActionBarView extends LinearLayout {
    public enum LeftButton { NONE, MENU, BACK }

    public interface Listener {
        void onLeftButtonClicked(LeftButton mode);
        void onActionClicked(MenuActionType action);
    }

    private final TextView leftButton;
    private final TextView title;
    /**
     * Holds a button only for the three actions added in the constructor; setActionVisible and
     * isActionVisible expect one of those three.
     */
    private final Map<MenuActionType, TextView> actions = new EnumMap<>(MenuActionType.class);
    private LeftButton leftMode = LeftButton.NONE;
    private Listener listener;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        leftButton = addButton("");
        // The listener and the mode are read at click time, so setListener and setLeftButton can
        // be called at any point. With no listener set, clicks are ignored.
        leftButton.setOnClickListener(v -> {
            if (listener != null) listener.onLeftButtonClicked(leftMode);
        });
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setSingleLine(true);
        // Zero width with weight 1 makes the title fill the space between the left button and the
        // action buttons, which keep their natural width.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actions.put(MenuActionType.Refresh, addButton(context.getString(R.string.action_refresh)));
        actions.put(MenuActionType.Search, addButton(context.getString(R.string.action_search)));
        actions.put(MenuActionType.Document, addButton(context.getString(R.string.action_document)));
        for (Map.Entry<MenuActionType, TextView> entry : actions.entrySet()) {
            // Each lambda captures its own entry, so every button reports its own action type.
            entry.getValue().setOnClickListener(v -> {
                if (listener != null) listener.onActionClicked(entry.getKey());
            });
        }
        setLeftButton(LeftButton.NONE);
    }

    private TextView addButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels; at density 2.0 the padding is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setVisibility(GONE);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public View getLeftButton() {
        return leftButton;
    }

    public LeftButton getLeftButtonMode() {
        return leftMode;
    }

    public void setLeftButton(LeftButton mode) {
        leftMode = mode;
        // NONE keeps the menu text but hides the button, so it takes no space.
        leftButton.setText(mode == LeftButton.BACK ? R.string.action_back : R.string.action_menu);
        leftButton.setVisibility(mode == LeftButton.NONE ? GONE : VISIBLE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public void setActionVisible(MenuActionType action, boolean visible) {
        actions.get(action).setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isActionVisible(MenuActionType action) {
        return actions.get(action).getVisibility() == VISIBLE;
    }
}
