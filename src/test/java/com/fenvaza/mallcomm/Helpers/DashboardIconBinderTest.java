/*
 * Builds by hand the view tree that DashboardIconBinder looks up by id: a label, an icon, and a
 * shape inside a BadgeFrame. It binds a News category to that tree and checks the label and the
 * shape drawable at once. It then checks the icon once that has loaded.
 */
package com.fenvaza.mallcomm.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaza.mallcomm.Badging.BadgeCache;
import com.fenvaza.mallcomm.Badging.BadgeFrame;
import com.fenvaza.mallcomm.api.managers.CategoryManagerTest;
import com.fenvaza.mallcomm.model.Category;
import com.mallcommapp.savills.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.CentreServer;

@RunWith(RobolectricTestRunner.class)
public class DashboardIconBinderTest {
    @Test
    public void aButtonShowsTheLabelTheThemedIconAndItsShape() throws Exception {
        // The icon is fetched over HTTP, so the local server must be running before binding.
        CentreServer.start();
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout button = new LinearLayout(context);
        TextView label = new TextView(context);
        label.setId(R.id.iconText);
        AppCompatImageView icon = new AppCompatImageView(context);
        icon.setId(R.id.iconImage);
        BadgeFrame badge = new BadgeFrame(context, null);
        AppCompatImageView shape = new AppCompatImageView(context);
        shape.setId(R.id.iconShape);
        badge.addView(shape);
        button.addView(label);
        button.addView(icon);
        button.addView(badge);

        // The theme names a different icon ("star") from the category's own ("news"), which lets
        // the assertion below tell which one theme.getIcon returns.
        Category news = Category.fromJson(new JSONObject("{\"id\": 100, \"name\": \"News\", \"type\": \"segue1\", \"icon\": \"news\","
                + " \"colour\": \"#1F4E79\", \"theme\": {\"icon\": \"star\", \"border_colour\": \"#FFFFFF\"}}"));
        assertEquals("star", news.theme.getIcon());
        // Bound at position 0 with size 48, using the badge source for buttons.
        new DashboardIconBinder(0, news).bind(button, 48, BadgeCache.sourceFor(true));
        assertEquals("News", label.getText().toString());
        // The shape is set during bind, so it is checked right away.
        assertNotNull(shape.getDrawable());
        // The icon arrives later, so its check waits instead.
        CategoryManagerTest.waitFor(() -> icon.getDrawable() != null);
    }
}
