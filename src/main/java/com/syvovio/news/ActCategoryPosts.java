/*
 * Shows the posts of one category inside a single fragment, under a custom striped action bar and
 * a banner ad. onCreate reuses or adds the fragment, commits, then builds the action bar and loads
 * the ad. Back presses, from the system key or the custom back image, go to the fragment first;
 * the activity only closes when the fragment's onBackPressed returns true.
 */
package com.syvovio.news;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvovio.news.fragment.FraCategoryPosts;

/*
 * Posts INSIDE a category
 */
public class ActCategoryPosts extends SherlockFragmentActivity {
	// CUSTOM ACTIONBAR SETUP
	private LinearLayout mActionBarCustom;
	private FraCategoryPosts mFragment;

	public LayoutInflater getInflater() { return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); }

	@Override
	public void onBackPressed() {
		// mFragment is assigned in onCreate, and the fragment decides whether the back press
		// should close the activity.
		if (mFragment.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	//MANAGE THE ACTIONBAR
	private void initActionbar()
	{
		BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped);
		// Repeating on both axes tiles the striped bitmap across the bar instead of stretching one
		// copy.
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);		
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false); 
		mActionBarCustom = (LinearLayout) getInflater().inflate(R.layout.actionbar_customview_posts, null);
		getSupportActionBar().setCustomView(mActionBarCustom);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		ImageView backButton = (ImageView) mActionBarCustom.findViewById( R.id.actionbar_custom_back );
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Goes through the overridden onBackPressed, so the fragment still gets the first
				// say.
				onBackPressed();
			}
		});
	}

	public ActCategoryPosts()
	{
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_posts);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// After recreation the manager has already restored the fragment, so only a first start
		// adds one.
		mFragment = (FraCategoryPosts) fragmentManager.findFragmentById(R.id.fra_category_post);
		if (mFragment == null) {
			mFragment = new FraCategoryPosts();
			fragmentTransaction.add(R.id.fra_category_post, mFragment);
		}
		// Runs even when the fragment was restored, in which case the transaction has nothing in
		// it.
		fragmentTransaction.commit();	
		initActionbar();
		
		//Make Ad VISIBLE in the current activity
		AdView admobView = (AdView)findViewById(R.id.cat_admob);
		// The ad view is made visible here before its first request is loaded.
		admobView.setVisibility(View.VISIBLE);
		AdRequest adRequest = new AdRequest.Builder().build();
		admobView.loadAd(adRequest);
	}	

}
