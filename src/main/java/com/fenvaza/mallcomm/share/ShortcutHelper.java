/*
 * Publishes dynamic launcher shortcuts for quick-share categories and turns the share handler
 * activity on or off to match. refreshShortcuts fetches dashboard changes and builds a shortcut
 * for each category with quick-share rules among the first few visible ones. It tags each shortcut
 * with share-target categories derived from the rules, removes stale shortcuts and adds the new
 * ones. getTargetFromIntent recovers a QuickShareTarget from a launch intent, either from the
 * intent's own extra or from the intents of the shortcut named in EXTRA_SHORTCUT_ID.
 */
package com.fenvaza.mallcomm.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.Helpers.IconCache;
import com.fenvaza.mallcomm.Helpers.Logger;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.AttachmentRules;
import com.fenvaza.mallcomm.model.Category;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ShortcutHelper {

	private static IconCompat createIcon(Category category) {
		// A theme, when present, supplies the icon, the background colour and the icon colour;
		// without one, the category's own icon and colour are used with white for the icon.
		String icon = category.theme != null ? category.theme.getIcon() : category.icon;
		int bgColour = category.theme != null ? category.theme.getBackgroundColour() : category.colour;
		int iconColour = category.theme != null ? category.theme.getIconColour() : Color.WHITE;
		return IconCache.createIcon(RequestBuilder.getIconUrl(icon), bgColour, iconColour);
	}

	/**
	 * Gives null when neither the intent nor a matching dynamic shortcut carries a readable
	 * target; a null intent also gives null.
	 */
	public static QuickShareTarget getTargetFromIntent(Intent intent) {
		QuickShareTarget target = parseTargetExtra(intent);
		if (target != null) {
			return target;
		}
		else if (intent != null && intent.hasExtra(Intent.EXTRA_SHORTCUT_ID)) {
			String shortcutId = intent.getStringExtra(Intent.EXTRA_SHORTCUT_ID);
			// Only dynamic shortcuts are searched, and those are what refreshShortcuts publishes.
			for (ShortcutInfoCompat sc: ShortcutManagerCompat.getDynamicShortcuts(MallcommApplication.getAppContext())) {
				if (sc.getId().equals(shortcutId)) {
					Intent[] scIntents = sc.getIntents();
					for (Intent scIntent: scIntents) {
						if ((target = parseTargetExtra(scIntent)) != null) {
							return target;
						}
					}
				}
			}
		}
		return null;
	}

	private static QuickShareTarget parseTargetExtra(Intent intent) {
		if (intent != null && intent.hasExtra(QuickShareTarget.QUICK_SHARE_TARGET_EXTRA)) {
			try {
				String json = intent.getStringExtra(QuickShareTarget.QUICK_SHARE_TARGET_EXTRA);
				// Malformed JSON is printed and treated as no target.
				if (json != null) {
					return new QuickShareTarget(new JSONObject(json));
				}
			} catch (Exception ex) {
                ex.printStackTrace();
            }
		}
		return null;
	}

	public static void refreshShortcuts() {
		final Context context = MallcommApplication.getAppContext();
		Api.DashboardRemote.fetchChanges().executeAsyncWithCallback(result -> {
			if (result.isSuccess() && result.getData() != null) {
				List<Category> categories = result.getData().getChanges().getVisibleChildren(true);
				// Shortcuts are limited to the platform's per-activity maximum, or 4 when it
				// reports 0, and only that many leading categories are examined. For example, with
				// a maximum of 4, six categories, and the second lacking rules, three shortcuts
				// result.
				int count = ShortcutManagerCompat.getMaxShortcutCountPerActivity(context);
				if (count == 0) count = 4;
				count = Math.min(categories.size(), count);
				List<ShortcutInfoCompat> shortcuts = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					Category category = categories.get(i);
					AttachmentRules rules = category.getQuickShare();
					if (rules != null) {
						// Work out the capabilities of the shortcut
						Set<String> capabilities = new HashSet<>();
						// A wildcard image rule gives one general image capability; otherwise PNG
						// and JPEG are tagged separately, and PDF support is checked on its own.
						if (rules.supportsMimeType("image/*")) {
							capabilities.add("com.fenvaza.mallcomm.share.category.IMAGE_SHARE_TARGET");
						}
						else {
							if (rules.supportsMimeType("image/png"))
								capabilities.add("com.fenvaza.mallcomm.share.category.IMAGE_PNG_SHARE_TARGET");
							if (rules.supportsMimeType("image/jpeg"))
								capabilities.add("com.fenvaza.mallcomm.share.category.IMAGE_JPEG_SHARE_TARGET");
						}
						if (rules.supportsMimeType("application/pdf"))
							capabilities.add("com.fenvaza.mallcomm.share.category.PDF_SHARE_TARGET");

						// Create the actual shortcut now
						Intent intent = new Intent(Intent.ACTION_VIEW);
						try {
							intent.putExtra(QuickShareTarget.QUICK_SHARE_TARGET_EXTRA,
								new QuickShareTarget(category).toJson().toString());
						} catch (Exception e) {
							MallcommApplication.logException(e);
						}
						// The category id is the shortcut id, so a category keeps the same
						// shortcut across refreshes and stale ids can be matched.
						ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, Integer.toString(category.categoryId))
							.setIcon(createIcon(category))
							.setShortLabel(category.name)
							.setIntent(intent)
							.setCategories(capabilities)
							.build();
						shortcuts.add(shortcut);
					}
				}

				// Remove existing shortcuts that are not in the new list.
				List<String> staleShortcutIds = CollectionUtils.mapFilter(
					ShortcutManagerCompat.getDynamicShortcuts(context),
					s -> !CollectionUtils.anyMatches(shortcuts, ns -> ns.getId().equals(s.getId())),
					ShortcutInfoCompat::getId);

				if (staleShortcutIds.size() > 0) {
					Logger.log("Remove Shortcuts", staleShortcutIds.toString());
					ShortcutManagerCompat.removeDynamicShortcuts(context, staleShortcutIds);
				}

				// Publish the new shortcuts; the share handler is only enabled when there are any.
				if (shortcuts.size() > 0) {
					// Adding a shortcut whose id is already published updates that shortcut.
					ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
					setHandlerEnabled(context, true);
				}
				else {
					setHandlerEnabled(context, false);
				}
			}
			else if (!result.isNetworkIssue()) {
				// A network failure keeps the existing shortcuts; any other failure removes them
				// all and disables the handler.
				removeShortcuts();
			}
		});
	}

	/**
	 * Clears every dynamic shortcut and disables the handler, so the app no longer receives shares
	 * through it.
	 */
	public static void removeShortcuts() {
		ShortcutManagerCompat.removeAllDynamicShortcuts(MallcommApplication.getAppContext());
		setHandlerEnabled(MallcommApplication.getAppContext(), false);
	}

	// Enables or disables the quick share handler activity component.
	public static void setHandlerEnabled(Context context, boolean enabled) {
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			String packageName = context.getPackageName();
			// DONT_KILL_APP keeps the running process alive while the component state changes;
			// failures are only printed.
			packageManager.setComponentEnabledSetting(
				new ComponentName(packageName, "com.fenvaza.mallcomm.share.QuickShareHandlerActivity"),
					enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
						: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP
			);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
