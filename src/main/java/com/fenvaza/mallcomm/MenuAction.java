package com.fenvaza.mallcomm;

/** The action bar's buttons that a screen may offer and handle. */
public class MenuAction {
    /**
     * Only these three buttons exist; a screen adds a constant here to offer another.
     */
    public enum MenuActionType {
        Refresh,
        Search,
        Document
    }
}
