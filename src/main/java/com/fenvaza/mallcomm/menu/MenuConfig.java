/*
 * Builds the user's menu from a JSON payload holding a timestamp, header colours and a flat item
 * array. fromJson groups that array into sections, each opened by a header item. createDefault
 * gives a fixed main and settings layout when there is no payload. ensureAuthItems then tops up
 * the settings and logout entries, using findItem to locate them by action type and findSectionOf
 * to locate their section by identity.
 */
package com.fenvaza.mallcomm.menu;

import androidx.core.util.ObjectsCompat;

import com.fenvaza.mallcomm.Helpers.AppState;
import com.fenvaza.mallcomm.Helpers.JsonApiClient;
import com.fenvaza.mallcomm.MallcommApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuConfig {
	public long modifiedDate = 0;
	public ProfileHeader header = new ProfileHeader();
	public List<MenuSection> sections = new ArrayList<>();

	public static MenuConfig fromJson(JSONObject json) {
		// Any exception while parsing is logged and gives a null result, the same as a null object
		// or a missing "menu_items" key.
		try {
		if (json == null || !json.has("menu_items")) return null;

			MenuConfig config = new MenuConfig();
			config.modifiedDate = JsonApiClient.optTimestamp(json, "modified_date");
			config.header.updateFrom(JsonApiClient.optJsonObject(json, "profile_header"));


			JSONArray items = JsonApiClient.optJsonArray(json, "menu_items");
		if (items != null) {
			MenuSection parsing = null;
			for(int i=0; i < items.length(); i++) {
				// The array position is stored on the item and takes part in its equality.
				MoreMenuItem item = MoreMenuItem.fromJson(JsonApiClient.getJsonObjectAt(items, i), i);
				if (item != null) {
					// a header item starts a new section; other items join the current one
					if (item.isHeader()) {
						parsing = new MenuSection(item);
						config.addSection(parsing);
					} else if (parsing != null) {
						parsing.addItem(item);
					} else {
						// Items before the first header go into an unlabelled section, so [A,
						// header H, B] gives sections {A} and H{B}.
						parsing = new MenuSection();
						config.addSection(parsing);
						parsing.addItem(item);
					}

				}
			}
		}

		return config;
		} catch (Exception e) {
			MallcommApplication.logException(e);
		}

		return null;
	}

	public static MenuConfig createDefault() {
		MenuConfig config = new MenuConfig();
		config.sections.add(MenuSection.createMainSection());
		config.sections.add(MenuSection.createSettingsSection());
		return config;
	}

	public void addSection(MenuSection section) {
		sections.add(section);
	}

	public void ensureAuthItems() {
		if (AppState.isRegisteredUser()) {
			// A settings section carries both a settings and a logout item, so adding it can add a
			// logout item beside one that already exists elsewhere.
			if (findItem(ActionType.SETTINGS) == null) {
				sections.add(MenuSection.createSettingsSection());
			}
		} else {
			// make sure both the logout and the settings items are present
			MenuEntry logoutItem = findItem(ActionType.LOGOUT);
			MenuEntry settingsItem = findItem(ActionType.SETTINGS);
			// A missing item is added to the section of the one that exists. If that section is
			// not found, it goes into a new section that has only a header.
			if (logoutItem == null && settingsItem == null) {
				sections.add(MenuSection.createSettingsSection());
			} else if (logoutItem == null) {
				MenuSection sec = findSectionOf(settingsItem);
				if (sec == null) {
					sec = MenuSection.createHeaderOnlySection();
					sections.add(sec);
				}
				sec.addItem(MoreMenuItem.createLogout());
			} else if (settingsItem == null) {
				MenuSection sec = findSectionOf(logoutItem);
				if (sec == null) {
					sec = MenuSection.createHeaderOnlySection();
					sections.add(sec);
				}
				sec.addItem(MoreMenuItem.createSettings());
			}
		}
	}

	public MenuSection getSection(int index) {
		if (index < 0 || index >= sections.size()) return null;
		return sections.get(index);
	}

	public MenuEntry findItem(ActionType kind) {
		for(MenuSection sec: sections) {
			MoreMenuItem item = sec.findItem(kind);
			if (item != null) return item;
		}
		return null;
	}

	/**
	 * Matches by identity through MenuSection.contains, so only the very object held in a section
	 * is found, not an equal copy.
	 */
	public MenuSection findSectionOf(MenuEntry item) {
		for(MenuSection sec: sections) {
			if (sec.contains(item)) return sec;
		}
		return null;
	}

	public boolean containsItem(ActionType kind) {
		for(MenuSection sec: sections) {
			if (sec.containsItem(kind)) return true;
		}
		return false;
	}


	@Override
	public boolean equals(Object o) {
		if (o instanceof MenuConfig) {
			MenuConfig other = (MenuConfig) o;
			if (!ObjectsCompat.equals(modifiedDate, other.modifiedDate)) return false;
			if (!ObjectsCompat.equals(header, other.header)) return false;
			if (!ObjectsCompat.equals(sections, other.sections)) return false;
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return ObjectsCompat.hash(modifiedDate, header, sections);
	}
}
