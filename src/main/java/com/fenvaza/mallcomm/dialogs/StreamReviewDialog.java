/*
 * Shows a dialog for reviewing a stream, with a rating, a comment box and submit, cancel and
 * optional remove buttons. showStreamReview wraps a Feedback in a ReviewCallback that calls the
 * review API. buildReviewDialog lays the dialog out from a ReviewDialogConfig and sends each
 * button press to that callback. The callback's state chooses between a new review and editing an
 * existing one; editing pre-fills the rating and comment and shows the remove button. Buttons
 * never close the dialog themselves; only the API result handlers dismiss it.
 */
package com.fenvaza.mallcomm.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.Feedback;
import com.fenvaza.mallcomm.menu.ReviewDialogConfig;
import com.fenvaza.mallcomm.views.RatingView;

public class StreamReviewDialog {
    public static void showStreamReview(BaseActivity activity, Feedback feedback) {

        ReviewCallback callback = new ReviewCallback() {
            @Override
            public void onCancel(@NonNull Dialog dialog) {
                activity.showProgress();
                Api.reviews.cancelReview(feedback.streamId).then(r->{
                    dialog.dismiss();
                    activity.hideProgress();
                });
            }

            @Override
            public int getInitialRating() {
                return feedback.rating;
            }

            @Override
            public String getInitialComment() {
                return feedback.comment;
            }

            @Override
            public void onRemove(@NonNull Dialog dialog) {
                // The dialog stays open if removal fails, and the result's showError is handed the
                // activity for reporting.
                Api.reviews.removeReview(feedback.streamId).then(r->{
                  if (r.isSuccess()) {
                      dialog.dismiss();
                  }
                  r.showError(activity);
                });
            }

            @Override
            public void onSubmit(@NonNull Dialog dialog, int rating, String comments) {

                // A rating of 0 or less sends nothing and leaves the dialog open, so a rating
                // above 0 is needed to submit.
                if (rating > 0) {
                    activity.showProgress();
                    Api.reviews.submitReview(feedback.streamId, rating, comments).then(r->{
                        if (r.isSuccess()) {
                            dialog.dismiss();
                        }
                        // Errors are shown with the dialog's context rather than the activity, and
                        // progress is hidden whether or not the submit succeeded.
                        r.showError(dialog.getContext());
                        activity.hideProgress();
                    });
                }
            }

            @Override
            public int getState() {
                return feedback.state;
            }
        };

        buildReviewDialog(activity,feedback.config, callback);
    }

    public static void buildReviewDialog(BaseActivity activity, ReviewDialogConfig config, ReviewCallback callback) {
        Dialog dialog = DialogFactory.createDialog(activity);

        View view = DialogFactory.inflateDialogLayout(activity, dialog, R.layout.dialog_stream_review);
        TextView textView = view.findViewById(R.id.text_title);
        textView.setText(config.reviewInfoText);

        TextView subtitle = view.findViewById(R.id.text_subtitle);
        subtitle.setText(config.reviewSubtitleText);

        TextView buttonSubmit = view.findViewById(R.id.button_submit);
        buttonSubmit.setText(config.submitButtonText);

        EditText editComments = view.findViewById(R.id.edit_comments);
        RatingView rating = view.findViewById(R.id.ratingView);
        // A new review starts at 5; the existing-review branch below replaces this with the stored
        // rating.
        rating.setRating(5);

        // The rating and comment are read when the button is pressed, not when the dialog is
        // built.
        buttonSubmit.setOnClickListener(s->{
            callback.onSubmit(dialog, rating.getRating(), editComments.getText().toString());
        });
        TextView buttonRemove = view.findViewById(R.id.button_remove);
        Space spaceRemove = view.findViewById(R.id.space_remove);

        // State 0 means no review exists yet, so the remove button and its spacer are gone. Any
        // other state is treated as an existing review and relabels submit with the update text.
        if (callback.getState() == 0) {
            buttonRemove.setVisibility(View.GONE);
            spaceRemove.setVisibility(View.GONE);
            buttonSubmit.setText(config.submitButtonText);
        } else {
            buttonRemove.setVisibility(View.VISIBLE);
            spaceRemove.setVisibility(View.VISIBLE);
            buttonRemove.setText(config.deleteButtonText);
            buttonSubmit.setText(config.updateButtonText);
            rating.setRating(callback.getInitialRating());
            editComments.setText(callback.getInitialComment());

            // Remove gets a listener only in this branch, so in state 0 it has none.
            buttonRemove.setOnClickListener(s->callback.onRemove(dialog));
        }

        TextView buttonCancel = view.findViewById(R.id.button_cancel);
        buttonCancel.setText(config.dismissButtonText);
        buttonCancel.setOnClickListener(s -> callback.onCancel(dialog));

        // All three buttons share one background colour and one text colour from the config.
        buttonRemove.setBackgroundColor(config.buttonColour);
        buttonSubmit.setBackgroundColor(config.buttonColour);
        buttonCancel.setBackgroundColor(config.buttonColour);
        buttonRemove.setTextColor(config.buttonTextColour);
        buttonSubmit.setTextColor(config.buttonTextColour);
        buttonCancel.setTextColor(config.buttonTextColour);

        dialog.show();
        view.requestLayout();
        view.forceLayout();
        view.invalidate();
    }

    /**
     * Supplies the starting values and receives the button presses. Each handler gets the dialog
     * and decides itself when to dismiss it.
     */
    public interface ReviewCallback {
        void onCancel(@NonNull Dialog dialog);

        int getInitialRating();

        String getInitialComment();

        void onRemove(@NonNull Dialog dialog);

        void onSubmit(@NonNull Dialog dialog, int rating, String comments);
        int getState();
    }
}
