/*
 * Lets the user pick a category as a share target and returns it to the caller. onCreate reads a
 * comma-separated list of MIME types from the starting intent and fetches dashboard changes
 * asynchronously. It keeps only the visible categories whose quick-share rules accept every listed
 * type and shows them in a four-column grid, or shows an empty view. A tap calls onCategoryPicked,
 * which writes the category into the result intent as a QuickShareTarget JSON string and finishes.
 */
package com.fenvaza.mallcomm.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Helpers.CollectionUtils;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.data.Api;
import com.fenvaza.mallcomm.model.AttachmentRules;
import com.fenvaza.mallcomm.model.Category;
import com.fenvaza.mallcomm.query.StringUtils;
import com.fenvaza.mallcomm.responses.ChangesResponse;

import java.util.List;

public class QuickShareCategorySelectionActivity extends AppCompatActivity {

	void onCategoryPicked(Category category) {
		// A result is set only when the activity was started for a result and a category was
		// given; otherwise it just finishes, and the caller gets the default cancelled result.
		if (getCallingActivity() != null && category != null) {
			Intent resultData = new Intent();
			try {
				resultData.putExtra(QuickShareTarget.QUICK_SHARE_TARGET_EXTRA, new QuickShareTarget(category).toJson().toString());
			}
			catch (Exception ex) {
				// A failure while building the extra is only logged, and the OK result is still
				// sent.
				MallcommApplication.logException(ex);
			}

			setResult(Activity.RESULT_OK, resultData);
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lock orientation to portrait, except on API 26.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.quick_share_category_selection_activity);
		// The handler activity joins the types with commas under this key; an empty list turns off
		// the filtering below.
		final List<String> mimeTypes = StringUtils.splitCommaList(getIntent().getStringExtra("mimeTypes"));
		Api.DashboardRemote.fetchChanges().executeAsyncWithCallback(result -> {
			if (result.isSuccess() && result.getData() instanceof ChangesResponse) {
				final ChangesResponse cr = result.getData();
				List<Category> categories = cr.getChanges().getVisibleChildren(true);
				// Filtering runs only when types were given. A category with no quick-share rules
				// is dropped, and a category is kept only if its rules accept all the types; for
				// example, sharing a PNG and a PDF needs support for both.
				if (mimeTypes.size() > 0) {
					categories = CollectionUtils.filterList(categories, category -> {
						AttachmentRules qs = category.getQuickShare();
						return qs != null && qs.supportsAll(mimeTypes);
					});
				}
				if (categories.size() > 0) {
					final RecyclerView recyclerView = findViewById(R.id.recyclerView);
					// Four buttons per row.
					recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
					recyclerView.setAdapter(new QuickShareCategoryAdapter(
							this, this, categories, this::onCategoryPicked));
					recyclerView.setVisibility(View.VISIBLE);
				}
				else {
					// A filtered list that ends up empty and a failed fetch (below) both show the
					// empty view, and the progress bar is hidden in every case.
					findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
				}
			}
			else {
				findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			}
			((ContentLoadingProgressBar) findViewById(R.id.progressBar)).hide();
		});
	}
}
