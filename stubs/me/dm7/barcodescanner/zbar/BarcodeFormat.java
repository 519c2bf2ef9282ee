package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for the zbar barcode scanner library's BarcodeFormat (the library is not served): the
 * symbol types a scan result carries, with the ids the zbar decoder gives them.
 */
public class BarcodeFormat {
    public static final BarcodeFormat EAN13 = new BarcodeFormat(13, "EAN13");
    public static final BarcodeFormat QRCODE = new BarcodeFormat(64, "QRCODE");

    private final int id;
    private final String name;

    public BarcodeFormat(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
