/*
 * Immutable row model for the item adapters: a layout type, flags, an arbitrary payload, and a
 * stable id packed from type and flags.
 */
package com.fenvaza.mallcomm.k0.d;

public class ViewItem {

    /**
     * Shared instance whose fields are all zero or null; with flags of 0, adapters treat it as
     * having no stable id.
     */
    public static final ViewItem EMPTY = new ViewItem();

    private final long stableId;
    //used for switching layouts
    private final int type;
    private final int flags;
    private final Object payload;

    private ViewItem() {

        this.stableId = 0;

        this.type = 0;
        this.flags = 0;
        this.payload = null;
    }

    public ViewItem(int type, int flags, Object object) {

        // Type fills the high 32 bits and flags the low 32, and the mask stops negative flags from
        // sign-extending over the type. Example: type 2 and flags 7 give 0x0000000200000007.
        stableId = ((long) type << 32) | ((long) flags & 0xffffffffL);

        this.type = type;
        this.flags = flags;
        this.payload = object;
    }

    public long getStableId() {
        return stableId;
    }

    public Object getPayload() {
        return payload;
    }

    public int getFlags() {
        return flags;
    }

    public <T> T getPayloadAs(Class<T> type) {

        // Returns null for a null payload or a payload of another class instead of throwing.
        if (type.isInstance(payload)) {
            return type.cast(payload);
        }

        return null;
    }

    public int getType() {
        return type;
    }
}
