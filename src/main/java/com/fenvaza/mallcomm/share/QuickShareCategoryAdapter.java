/*
 * Shows categories as grid buttons through data binding, each with a badge, and reports a tapped
 * category to a listener. onCreateViewHolder inflates a binding tied to the given lifecycle owner.
 * onBindViewHolder passes the position to the holder, which puts the category on the binding,
 * reuses or creates a badge binder kept in the adapter, and registers itself as the click handler.
 * The category list passed in is held by reference and read by index on each bind.
 */
package com.fenvaza.mallcomm.share;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.mallcommapp.savills.R;
import com.fenvaza.mallcomm.Badging.BadgeCache;
import com.fenvaza.mallcomm.Helpers.DashboardIconBinder;
import com.fenvaza.mallcomm.binding.QuickShareCategoryButtonBinding;
import com.fenvaza.mallcomm.model.Category;

import java.util.List;

public class QuickShareCategoryAdapter extends RecyclerView.Adapter<QuickShareCategoryAdapter.CategoryViewHolder> {

	private final LayoutInflater inflater;
	private OnCategoryClickListener clickListener;
	private List<Category> categories;
	/**
	 * Badge binders kept for the adapter's lifetime; bind looks one up by category id before
	 * creating a new one.
	 */
	private SparseArray<DashboardIconBinder> badges;
	private LifecycleOwner lifecycleOwner;

	QuickShareCategoryAdapter(Context context,
	                          LifecycleOwner lifecycleOwner,
	                          List<Category> categories,
	                          OnCategoryClickListener clickListener) {

		this.inflater = LayoutInflater.from(context);
		this.lifecycleOwner = lifecycleOwner;
		this.clickListener = clickListener;
		this.categories = categories;
		this.badges = new SparseArray<>();
	}

	@Override
	public int getItemCount() {
		// The count is the size of the list given at construction, so an empty list shows no
		// buttons.
		return this.categories.size();
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		QuickShareCategoryButtonBinding layoutBinding = DataBindingUtil.inflate(
			inflater, R.layout.quick_share_category_button, parent, false);
		// Giving the binding the lifecycle owner lets LiveData-backed expressions in the layout
		// update while that owner is active.
		layoutBinding.setLifecycleOwner(lifecycleOwner);
		return new CategoryViewHolder(layoutBinding);
	}

	class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		QuickShareCategoryButtonBinding binding;

		CategoryViewHolder(QuickShareCategoryButtonBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}

		void bind(int position) {
			View itemView = binding.getRoot();
			Category category = categories.get(position);
			binding.setVariable(2, category);
			DashboardIconBinder badge = badges.get(category.categoryId);
			// A binder is made only when none is cached, and it is stored so later binds can reuse
			// it.
			if (badge == null) {
				badge = new DashboardIconBinder(position, categories.get(position));
				badges.put(badge.getItemId(), badge);
			}
			// The badge is rebound on every bind because a recycled view may have shown another
			// category.
			badge.bind(itemView, 0, BadgeCache.sourceFor(true));
			// The holder is the click handler, and it reads the category back from the binding, so
			// a click reports the category that was last bound.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			clickListener.onCategoryClick(binding.getCategory());
		}
	}

	/**
	 * The selection activity passes its onCategoryPicked method as this callback.
	 */
	interface OnCategoryClickListener {
		void onCategoryClick(Category category);
	}
}
