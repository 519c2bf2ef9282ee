/*
 * Builds and shows a dialog that draws a string as a QR code, with a title, a fixed instruction
 * line and a caption. A colour passed as 0 leaves the layout's own colour in place. The close
 * button cancels and then dismisses the dialog.
 */
package com.fenvaza.mallcomm.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.views.QRCodeView;

public class QrCodeDialog {
    public static void showQrCode(BaseActivity activity, @ColorInt int backgroundColour, @ColorInt int textColour, String title, String caption, String content) {

        Dialog dialog = DialogFactory.createDialog(activity);
        View view = DialogFactory.inflateDialogLayout(activity, dialog, R.layout.dialog_qr_code);

        // A value of 0 means "keep the layout default", so fully transparent black cannot be
        // chosen through this parameter.
        if (backgroundColour != 0) {
            View container = view.findViewById(R.id.container);
            if (container != null) {
                container.setBackgroundColor(backgroundColour);
            }
        }

        QRCodeView qrView = view.findViewById(R.id.qr_code_view);

        qrView.setQRCodePNG(content);

        TextView textTitle = view.findViewById(R.id.text_title);
        TextView textSubtitle = view.findViewById(R.id.text_subtitle);
        TextView textDate = view.findViewById(R.id.text_date);

        // Each text view is looked up optionally, so a layout without one of them still shows the
        // rest.
        if (textColour != 0) {
            if (textTitle != null)
                textTitle.setTextColor(textColour);

            if (textSubtitle != null)
                textSubtitle.setTextColor(textColour);

            if (textDate != null)
                textDate.setTextColor(textColour);
        }

        if (textTitle != null)
            textTitle.setText(title);

        if (textSubtitle != null)
            textSubtitle.setText(R.string.qr_code_show_message);

        if (textDate != null)
            textDate.setText(caption);

        view.findViewById(R.id.button_close).setOnClickListener((v) -> {
            dialog.cancel();
            dialog.dismiss();
        });

        dialog.show();
    }
}
