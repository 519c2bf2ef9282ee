/*
 * Holds a path built by joining parts with slashes.
 */
package com.fenvaza.mallcomm.http;

public class UrlPath {

    private String path;

    private UrlPath(String path) {
        this.path = path;
    }


    /**
     * Each part's toString is joined with "/" without trimming existing slashes; for example,
     * join("items", 5) gives "items/5", and no parts give "".
     */
    public static UrlPath join(Object... parts) {
        StringBuilder b = new StringBuilder();

        for (int i = 0; i < parts.length; i++) {
            b.append(parts[i].toString());
            if (i < parts.length - 1) {
                b.append("/");
            }
        }

        return new UrlPath(b.toString());
    }


    /** join under the name that the food-ordering requests use. */
    public static UrlPath of(Object... parts) {
        return join(parts);
    }

    @Override
    public String toString() {
        return path;
    }
}
