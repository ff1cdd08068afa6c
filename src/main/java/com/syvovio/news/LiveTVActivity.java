/*
 * Shows a grid of live TV posts for the category passed in the "CATEGORY" extra. onCreate starts
 * FetchRecentPostsLiveTV for page 1, looks up the grid and loads the ad; the loaded posts reach
 * onResponseReceived, which builds the grid's adapter. With no extras nothing is fetched and the
 * grid stays empty.
 */
package com.syvovio.news;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.syvovio.news.adapter.LiveTVImageAdapter;
import com.syvovio.news.cmn.Category;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.wordpress.FetchRecentPostsLiveTV;

import java.util.ArrayList;

public class LiveTVActivity extends SherlockFragmentActivity {
	private GridView gridView;
    private LinearLayout mActionBarCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        initActionbar();
        
        Bundle extra  = getIntent().getExtras();
        if (extra != null)
        {
        	// The cast assumes the extra holds a Category; if the key is absent a null category is
        	// passed on to the loader.
        	Category category = (Category) extra.getSerializable("CATEGORY");
            // The trailing 1 is the page number, so only the first page of posts is requested.
            FetchRecentPostsLiveTV postLoader = new FetchRecentPostsLiveTV(this, category, 1);
            postLoader.execute();
        }


        gridView = (GridView) findViewById(R.id.grid_view);
        
        //Make Ad VISIBLE in the current activity
   		AdView admobView = (AdView)findViewById(R.id.livetv_admob);
   		admobView.setVisibility(View.VISIBLE);
   		AdRequest adRequest = new AdRequest.Builder().build();
   		admobView.loadAd(adRequest);
    }

    private void initActionbar()
  	{
  		BitmapDrawable bg = (BitmapDrawable)getResources().getDrawable(R.drawable.bg_striped);
  		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
  		getSupportActionBar().setBackgroundDrawable(bg);
  		getSupportActionBar().setDisplayShowTitleEnabled(false);
  		getSupportActionBar().setDisplayShowHomeEnabled(false);
  		mActionBarCustom = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_videos, null);
  		getSupportActionBar().setCustomView(mActionBarCustom);
  		getSupportActionBar().setDisplayShowCustomEnabled(true);

  		ImageView backButton = (ImageView) mActionBarCustom.findViewById( R.id.actionbar_custom_back );
  		backButton.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				onBackPressed();
  			}
  		});
  	}

    // Called with the loaded posts to fill the grid
    public void onResponseReceived(ArrayList<Post> result) {
    	// The display width in pixels is handed to the adapter, which uses it to pick the
    	// attachment size for each cell.
    	gridView.setAdapter(new LiveTVImageAdapter(this, result, getWindowManager().getDefaultDisplay().getWidth()));
    }

}
