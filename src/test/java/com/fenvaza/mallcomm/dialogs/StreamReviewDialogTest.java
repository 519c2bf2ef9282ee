/*
 * Checks the stream review dialog against states built locally. A new review is rated, commented
 * and submitted. An existing one shows its stored rating and comment with remove and update
 * labels, and is removed. A zero rating cannot be submitted, while cancel declines. Each test
 * signs in first, so the dialog's server calls run for a signed-in profile. feedback wraps
 * hand-built JSON in the same envelope that ApiResult.fromJson parses, so the dialog is driven
 * without a fetch.
 */
package com.fenvaza.mallcomm.dialogs;

import static com.fenvaza.mallcomm.api.managers.CategoryManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvaza.mallcomm.MainActivityTest;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Feedback;
import com.fenvaza.mallcomm.views.RatingView;
import com.mallcommapp.savills.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StreamReviewDialogTest {
    private BaseActivity activity;

    @Before
    public void signIn() {
        MainActivityTest.signInAsAlex();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private static Feedback feedback(int state, int rating, String comment) throws Exception {
        // The prompt and button labels come from this config, so the assertions below read them
        // back from the dialog.
        JSONObject config = new JSONObject().put("review_info_text", "Rate the Easter trail")
                .put("review_submit_btn_text", "Submit").put("review_update_btn_text", "Update")
                .put("review_delete_btn_text", "Remove").put("review_dismiss_btn_text", "Not now");
        // The code "200" and the results object form the envelope that ApiResult.fromJson parses,
        // and streamid, state, rating and comment are what the dialog starts from.
        JSONObject json = new JSONObject().put("code", "200").put("results", new JSONObject().put("streamid", 1020)
                .put("state", state).put("rating", rating).put("comment", comment).put("config", config));
        return new Feedback(ApiResult.fromJson(json));
    }

    @Test
    public void aNewReviewIsSubmittedAndAnExistingOneRemoved() throws Exception {
        StreamReviewDialog.showStreamReview(activity, feedback(0, 0, ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rate the Easter trail", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_remove).getVisibility());
        RatingView rating = dialog.findViewById(R.id.ratingView);
        // In state 0 a stored rating of 0 still opens at five, unlike state 2 below, where zero
        // stays zero.
        assertEquals(5, rating.getRating());
        // Taps the fourth star, child index 3.
        rating.getChildAt(3).performClick();
        ((EditText) dialog.findViewById(R.id.edit_comments)).setText("Great fun");
        dialog.findViewById(R.id.button_submit).performClick();
        // The dialog closes only some time after submit, so this polls.
        waitFor(() -> !dialog.isShowing());

        StreamReviewDialog.showStreamReview(activity, feedback(1, 4, "Great fun"));
        Dialog existing = ShadowDialog.getLatestDialog();
        assertEquals(4, ((RatingView) existing.findViewById(R.id.ratingView)).getRating());
        assertEquals("Great fun", ((EditText) existing.findViewById(R.id.edit_comments)).getText().toString());
        TextView remove = existing.findViewById(R.id.button_remove);
        assertEquals("Remove", remove.getText().toString());
        assertEquals("Update", ((TextView) existing.findViewById(R.id.button_submit)).getText().toString());
        remove.performClick();
        waitFor(() -> !existing.isShowing());
    }

    @Test
    public void anEmptyRatingIsRefusedAndCancelDeclinesTheReview() throws Exception {
        StreamReviewDialog.showStreamReview(activity, feedback(2, 0, ""));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In state 2 the stored rating of zero is shown as it is.
        assertEquals(0, ((RatingView) dialog.findViewById(R.id.ratingView)).getRating());
        dialog.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // No second dialog was opened, so the refused submit leaves this same dialog as the
        // latest.
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        dialog.findViewById(R.id.button_cancel).performClick();
        waitFor(() -> !dialog.isShowing());
    }
}
