/*
 * Backs the side menu's category list, with prefix filtering from a search field, a highlight on
 * the selected category, and routing of taps. A tap on the video title opens VideosActivity, a tap
 * on the live TV title opens LiveTVActivity, and any other title loads that category's posts into
 * MainActivity and resets its paging and the search text. The click handler casts the context to
 * MainActivity, so the adapter has to be created with one. mCategories is the list on show, and
 * mCategoriesOriginal is the full list that resetData brings back.
 */
package com.syvovio.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvovio.news.LiveTVActivity;
import com.syvovio.news.MainActivity;
import com.syvovio.news.R;
import com.syvovio.news.VideosActivity;
import com.syvovio.news.cmn.Category;
import com.syvovio.news.network.NetworkManager;
import com.syvovio.news.offline.ManagerOffline;
import com.syvovio.news.settings.AppConstants;
import com.syvovio.news.wordpress.FetchRecentPostsByCategory;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuAdapter extends BaseAdapter implements Filterable  {
	private Context mContext;
	private List<Category>  mCategories;
	private List<Category> mCategoriesOriginal;
	private EditText mSearchText;

	/**
	 * Compared with each row's category id in getView to choose the highlight; it starts at 0.
	 */
	private int mSelectedCategoryId;

	public int getSelectedCategoryId() {
		return mSelectedCategoryId;
	}

	public void setSelectedCategoryId(int selectedCategoryId) {
		this.mSelectedCategoryId = selectedCategoryId;
	}

	public SlidingMenuAdapter( Context context, ArrayList<Category> results, EditText edit)
	{
		this.mContext = context;
		this.mCategories = results;
		// Both fields start as the same list; filtering replaces mCategories with a new list
		// rather than changing this one.
		this.mCategoriesOriginal = results;
		this.mSearchText=edit;
	}


	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

	        @SuppressWarnings("unchecked")
			@Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {

	            // Swaps in the list built by performFiltering and redraws the rows.
	            mCategories = (List<Category>) results.values;
	            notifyDataSetChanged();

	        }

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {

	            FilterResults results = new FilterResults();
	            ArrayList<Category> filteredList = new ArrayList<Category>();

	            /********
	             * 
	             *  If constraint(CharSequence that is received) is null or empty returns the current list
	             *  else returns filteredList, the categories whose titles start with it
	             *
	             ********/
	            if (constraint == null || constraint.length() == 0) {

	            	// return the current list unchanged
	            	results.values = mCategories;
	                // Because the current list is returned and filtering starts from mCategories,
	                // each search narrows the previous result; resetData is needed to widen it
	                // again.
	                results.count = mCategories.size();
	            }
	            else {
	                constraint = constraint.toString().toUpperCase();
	                for (int i = 0; i < mCategories.size(); i++) {
	                	Category data = mCategories.get(i);
	                    // Both sides are upper-cased, so the match ignores case: "sp" keeps
	                    // "Sports" but not "eSports".
	                    if (data.getTitle().toUpperCase().startsWith(constraint.toString()))  {
	                        filteredList.add(data);
	                    }
	                }

	                // set the Filtered result to return
	                results.values = filteredList;
	                results.count = filteredList.size();
	            }
	            return results;
	        }
	    };
	}
	
	public LayoutInflater getInflater() { return (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); }

	public Object getItem(int position) {
		return mCategories.get(position); 
	}

	public long getItemId(int position) { 
		// The position doubles as the item id.
		return position; 
	}

	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) 
			view = getInflater().inflate(R.layout.sliding_menu_cell, null);

		final int pos = position;

		final TextView tv = (TextView) view.findViewById(R.id.category_text);
		tv.setText(mCategories.get(position).getTitle());
		// The category id is kept on the text view so the click handler can rebuild the Category
		// from the row.
		tv.setTag(mCategories.get(position).getId());
		tv.setSelected(true);
		// Binding this row also stores the live TV category in AppConstants.category, so that
		// value is only set once the row has been drawn.
		if(mCategories.get(position).getTitle().equalsIgnoreCase("లైవ్ tv"))
		{
			AppConstants.category=mCategories.get(position);
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only cells whose root is a RelativeLayout react, which matches the
				// sliding_menu_cell layout inflated above.
				if (v instanceof RelativeLayout) 				
				{
					if (NetworkManager.isNetworkConnected(mContext)) {
						((MainActivity)mContext).isHome = false;
						TextView tv = (TextView) v.findViewById(R.id.category_text);
						// Builds a new Category from the row's tag and text rather than reusing
						// the list object.
						Category selectedCategory = new Category((Integer)tv.getTag(), tv.getText().toString());
						setSelectedCategoryId(mCategories.get(pos).getId());
						if(selectedCategory.getTitle().equalsIgnoreCase("వీడియో"))
						{
							((MainActivity)mContext).closeLeftMenu();
							Intent intent = new Intent(mContext, VideosActivity.class);
							intent.putExtra("CATEGORY", selectedCategory);
							mContext.startActivity(intent);
						}
						else if(selectedCategory.getTitle().equalsIgnoreCase("లైవ్ tv"))
						{
							((MainActivity)mContext).closeLeftMenu();
							Intent intent = new Intent(mContext, LiveTVActivity.class);
							intent.putExtra("CATEGORY", selectedCategory);
							mContext.startActivity(intent);
						}
						else
						{
							// Sets the slider post limit to NON_HOME before loading a category
							// that is not the home page.
							AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.NON_HOME;
							((MainActivity)mContext).manageLoader(false);

							FetchRecentPostsByCategory postLoader = new FetchRecentPostsByCategory(((MainActivity)mContext), selectedCategory,1);
							postLoader.execute();

							// Redraws so the highlight moves to the newly selected row.
							notifyDataSetChanged();
							((MainActivity)mContext).closeLeftMenu();
							((MainActivity)mContext).setPageNumber(1);
							((MainActivity)mContext).setCategory(selectedCategory);
							// Clears the search field once a category has been chosen.
							mSearchText.setText("");
						}

					}
					else
					{
						// With no network the error screen is opened and the selection is left
						// unchanged.
						ManagerOffline.loadErrorActivity(mContext);
						return;
					}
				}

			}
		});

		// Non-selected rows are set back to transparent so recycled views do not keep an old
		// highlight.
		if (getSelectedCategoryId() == mCategories.get(position).getId()) 		
			view.setBackgroundColor(mContext.getResources().getColor(R.color.slider_menu_selected));		
		else 		
			view.setBackgroundColor(Color.TRANSPARENT);		

		return view;
	}


	/**
	 * Restores the full category list after filtering.
	 */
	public void resetData() {
		// No notifyDataSetChanged follows, so the list on screen changes only when the adapter is
		// next redrawn.
		mCategories = mCategoriesOriginal;
	}
}
