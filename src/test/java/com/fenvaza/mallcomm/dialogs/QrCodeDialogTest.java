/*
 * Checks that the QR dialog shows the given title in the given colour along with the date line,
 * that the code it draws decodes back to the given content, and that the close button dismisses
 * it.
 */
package com.fenvaza.mallcomm.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.views.QRCodeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mallcommapp.savills.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QrCodeDialogTest {

    @Test
    public void theDialogShowsTheContentAsAReadableCodeAndCloses() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        QrCodeDialog.showQrCode(activity, 0, 0xFF336699, "Corner Coffee", "Valid today", "member-7-store-20");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.text_title);
        assertEquals("Corner Coffee", title.getText().toString());
        // The colour argument is applied to the title text exactly as passed, alpha included.
        assertEquals(0xFF336699, title.getCurrentTextColor());
        assertEquals("Valid today", ((TextView) dialog.findViewById(R.id.text_date)).getText().toString());

        QRCodeView code = dialog.findViewById(R.id.qr_code_view);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied out row by row so that ZXing can binarise and decode
        // them, which proves the image is a scannable code and not just a picture.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("member-7-store-20", new QRCodeReader().decode(image).getText());

        dialog.findViewById(R.id.button_close).performClick();
        // Close must dismiss at once, since no looper is idled before this check.
        assertFalse(dialog.isShowing());
    }
}
