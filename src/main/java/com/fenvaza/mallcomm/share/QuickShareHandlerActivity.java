/*
 * Receives share intents or quick-share shortcut launches and shows the chosen category's web page
 * inside a bottom sheet, with the shared files attached. onCreate collects the shared URIs. It
 * then uses a target carried by the intent, or starts the category selection activity for a
 * result, filtered by the files' MIME types. Once a target is known, showTarget fades in the sheet
 * and loadTargetFragment fetches the category, builds the attachment post body and adds a web page
 * fragment, or an error fragment when any step fails. Dragging the sheet to hidden finishes the
 * activity.
 */
package com.fenvaza.mallcomm.share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.BaseActivity;
import com.fenvaza.mallcomm.Helpers.RequestBuilder;
import com.fenvaza.mallcomm.Helpers.WebViewHelper;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.async.ApiResult;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.fragments.MallcommFragment;
import com.fenvaza.mallcomm.fragments.WebPages;
import com.fenvaza.mallcomm.views.behaviours.CustomBottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class QuickShareHandlerActivity extends BaseActivity {

    /**
     * Request code that onActivityResult checks to recognise the selection activity's reply.
     */
    private static final int QUICK_SHARE_CATEGORY_REQUEST = 10002;

    /**
     * For ACTION_SEND this gives the intent data if it is set, else the single EXTRA_STREAM URI;
     * for ACTION_SEND_MULTIPLE it gives the EXTRA_STREAM list. Any other action, a missing extra
     * or an exception gives an empty list.
     */
    List<Uri> getShareUris(Intent intent) {
        try {
            String action = intent.getAction();
            if (Intent.ACTION_SEND.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    return Collections.singletonList(data);
                }
                else {
                    data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    return data != null ? Collections.singletonList(data) : Collections.emptyList();
                }
            }
            else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (uris != null) return uris;
            }
        } catch (Exception e) {
            MallcommApplication.logException(e);
        }
        return Collections.emptyList();
    }

    private TextView titleView;
    private View bottomSheetView;

    void showTarget(QuickShareTarget target) {
        // A null target does nothing.
        if (target != null) {
            final View sheet = bottomSheetView;
            sheet.setVisibility(View.VISIBLE);
            // The sheet starts fully transparent and fades in over 400 ms.
            sheet.setAlpha(0f);
            sheet.animate().setDuration(400).alpha(1f);
            titleView.setText(target.getName());
            setTitle(target.getName());
            loadTargetFragment(target);
        }
    }

    public void loadTargetFragment(QuickShareTarget target) {
        Api.DashboardRemote.fetchCategory(target.categoryId)
            .executeAsyncWithCallback(result -> {
                MallcommFragment fragment = null;
                try {
                    JSONObject resultObject;
                    // The fetched category is rebuilt from JSON and then given the target's stored
                    // name and quick-share rules, provided the ids match.
                    if (result.isSuccess() && (resultObject = result.getResultObject()) != null) {
                        Category category = Category.fromJson(resultObject);
                        target.applyTo(category);
                        // Only web-view categories get a page; any other segue leaves the fragment
                        // null, and the error path below is taken.
                        if (category != null && category.getSegue().isWebView()) {
                            String url = WebViewHelper.getCategoryUrl(category, "");
                            // The attachment result is taken from the started request. Its String
                            // data becomes the custom POST body, and a failed or non-string result
                            // sends null.
                            ApiResult attachments = ShareAttachments.buildAttachmentRequest(this, category, shareUris)
                                .executeAsync().getResult();
                            String customPost = attachments.isSuccess() && attachments.getData() instanceof String
                                ? (String) attachments.getData() : null;
                            fragment = WebPages.newInstance(url, customPost, category, null, true);
                        }
                    }
                } catch (Exception e) {
                    MallcommApplication.logException(e);
                }
                // Reached on a failed fetch, a null category, a non-web-view segue or any
                // exception. The user sees an error fragment titled with the target name, plus the
                // result's toast.
                if (fragment == null) {
                    fragment = RequestBuilder.createErrorFragment(target.getName());
                    result.showToast(this);
                }
                // The fragment is added to the container, not swapped in place of an existing one.
                showFragment(fragment);
            });
    }

    /**
     * Set in onCreate before any target is shown, and read when the attachment request is built.
     */
    private List<Uri> shareUris;

    void openCategorySelection(List<String> mimeTypes) {
        Intent categoryIntent = new Intent(this, QuickShareCategorySelectionActivity.class);
        // Types are sent comma-joined under "mimeTypes", the key the selection activity splits.
        categoryIntent.putExtra("mimeTypes", StringUtils.joinWithComma(mimeTypes));
        startActivityForResult(categoryIntent, QUICK_SHARE_CATEGORY_REQUEST);
    }

    public void showFragment(Fragment loadedFragment) {
        // Padding is reset first so the new fragment is laid out against the sheet's current
        // offset.
        resetBottomSheetPadding();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, loadedFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QUICK_SHARE_CATEGORY_REQUEST) {
            // A cancelled reply or one without a target gives null, and the activity finishes
            // because it has nothing to show.
            QuickShareTarget target = ShortcutHelper.getTargetFromIntent(data);
            if (target != null) {
                showTarget(target);
            }
            else {
                finish();
            }
        }
    }

    /**
     * Called on every slide of the sheet and before each fragment is added.
     */
    void resetBottomSheetPadding() {
        // The bottom padding follows the sheet's top offset so the content fits the visible part.
        bottomSheetView.setPadding(0, 0, 0, bottomSheetView.getTop());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock orientation to portrait, except on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // A target comes from the quick_share_target extra or from a dynamic shortcut whose id is
        // in EXTRA_SHORTCUT_ID; a plain share has neither.
        QuickShareTarget target = ShortcutHelper.getTargetFromIntent(intent);

        // URIs are captured before any target is shown, because loadTargetFragment reads
        // shareUris.
        shareUris = getShareUris(intent);

        setContentView(R.layout.quick_share_handler_activity);

        this.titleView = findViewById(R.id.fragment_title);

        // Setup child layout bottom sheet
        bottomSheetView = findViewById(R.id.fragment_bottom_sheet);
        BottomSheetBehavior b = CustomBottomSheetBehavior.from(bottomSheetView);
        // The sheet opens half expanded.
        b.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        b.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Keeps the padding in step with the sheet's position while it is dragged.
                resetBottomSheetPadding();
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Swiping the sheet away ends the whole share flow.
                    finish();
                }
            }
        });

        if (target != null) {
            showTarget(target);
        }
        else {
            // MIME types are de-duplicated, and URIs whose type can't be found are skipped, before
            // being passed to the picker.
            openCategorySelection(ShareAttachments.getMimeTypes(this, shareUris));
        }
    }
}
