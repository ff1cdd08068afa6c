/*
 * Turns a list of Video items into cells showing a thumbnail and a title, reusing convertView when
 * one is passed in. Each cell keeps its video id in its tag, and tapping it opens the matching
 * YouTube watch page through an ACTION_VIEW intent.
 */
package com.syvovio.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvovio.news.R;
import com.syvovio.news.application.NewsApplication;
import com.syvovio.news.cmn.Video;
import com.syvovio.news.util.ImageUtil;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Video> mVideos;
    private int mCurrentVideo;
    private Integer mScreenWidth;
    
    public ImageAdapter(Context context, ArrayList<Video> videos, Integer screenWidth) {
    	this.mContext = context;
    	this.mVideos = videos;
    	this.mScreenWidth = screenWidth;
    }

   

    public int getCount() {
        return mVideos.size();
    }

    public Object getItem(int position) {
        return mVideos.get(position);
    }

    public long getItemId(int position) {
        // Every item gets id 0, so item ids cannot tell the videos apart.
        return 0;
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if (convertView == null) {
    		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(R.layout.videos_cell, null);
    	}        
    	//Sets the image and its width/height
    	ImageView image = (ImageView) convertView.findViewById(R.id.list_item_main_screen_image);
    	// The width comes from the static ImageUtil.widthForThumbs, not from mScreenWidth.
    	image.getLayoutParams().width = ImageUtil.widthForThumbs;
    	// Height is width divided by 1.5, a 3:2 shape; a width of 300 gives a height of 200.
    	image.getLayoutParams().height = (int) (ImageUtil.widthForThumbs / 1.5);
    	
    	ImageLoader.getInstance().displayImage(mVideos.get(position).getThumbnail(), image, NewsApplication.buildImageOptions(ImageScaleType.EXACTLY_STRETCHED, true, false));
    	
    	//Sets the image text
    	TextView title = (TextView) convertView.findViewById(R.id.list_item_main_screen_title);
    	title.setText(mVideos.get(position).getTitle());
    	// The tag is rewritten on every bind, so a recycled cell opens the video it now shows.
    	convertView.setTag(mVideos.get(position).getVideoId());
    	convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String videoid = v.getTag().toString();		
				String url="http://www.youtube.com/watch?v="+videoid;
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
    	
		return convertView;
    }
}
