/*
 * Says where something is placed. fromKey maps "top", "bottom" and "none", and returns TOP for
 * null or any other key.
 */
package com.fenvaza.mallcomm.menu;

public enum Placement {
	TOP("top"),
	BOTTOM("bottom"),
	NONE("none");

	final String key;

	Placement(String key) {
		this.key = key;
	}

	public static Placement fromKey(String key) {
		if (key != null) {
			switch(key){
				case "top": return TOP;
				case "bottom": return BOTTOM;
				case "none": return NONE;
			}
		}
		return TOP;
	}
}
