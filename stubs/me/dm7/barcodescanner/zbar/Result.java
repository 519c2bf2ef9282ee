package me.dm7.barcodescanner.zbar;

/**
 * Stand-in for the zbar barcode scanner library's Result (the library is not served): the decoded
 * text of one code and its format.
 */
public class Result {
    private String contents;
    private BarcodeFormat barcodeFormat;

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setBarcodeFormat(BarcodeFormat format) {
        this.barcodeFormat = format;
    }

    public String getContents() {
        return contents;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }
}
