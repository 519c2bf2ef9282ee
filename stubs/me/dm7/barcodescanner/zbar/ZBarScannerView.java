package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the zbar barcode scanner library's camera view (the library is not served, and the
 * camera is a device): a plain dark frame with a label in place of the camera preview. A decoded
 * frame enters through onFrameDecoded, where the device's camera and decoder would hand it in; as
 * with the library, the view hands one result to its handler on the main thread, then waits for
 * resumeCameraPreview before it hands on the next, and hands on nothing while the camera is stopped.
 */
public class ZBarScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler resultHandler;
    private boolean previewing;
    private final TextView label;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(30, 30, 30));
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setText("Camera off");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        previewing = true;
        label.setText("Camera: point it at a QR code");
    }

    public void stopCamera() {
        previewing = false;
        label.setText("Camera off");
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = true;
    }

    /** A frame that the decoder read as the given text in the given format. */
    public void onFrameDecoded(String contents, BarcodeFormat format) {
        if (!previewing || resultHandler == null) {
            return;
        }
        previewing = false;
        final Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(format);
        final ResultHandler handler = resultHandler;
        new Handler(Looper.getMainLooper()).post(() -> handler.handleResult(result));
    }
}
