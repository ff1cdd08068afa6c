/*
 * Turns a list of posts into cells that show the first attachment's image and a one-line title.
 * Each cell's tag holds its position, and a tap reads the post's HTML content, reduces it to plain
 * text, and opens it as a URI with ACTION_VIEW. If no installed app can handle that URI, a toast
 * is shown.
 */
package com.syvovio.news.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvovio.news.R;
import com.syvovio.news.application.NewsApplication;
import com.syvovio.news.cmn.Attachment;
import com.syvovio.news.cmn.AttachmentType;
import com.syvovio.news.cmn.Post;

import java.util.ArrayList;

public class LiveTVImageAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Post> mPosts;
    private int mCurrentVideo;
    private Integer mScreenWidth;
    
    public LiveTVImageAdapter(Context context, ArrayList<Post> posts, Integer screenWidth) {
    	this.mContext = context;
    	this.mPosts = posts;
    	this.mScreenWidth = screenWidth;
    }    

    public int getCount() {
        return mPosts.size();
    }

    public Object getItem(int position) {
        return mPosts.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(R.layout.videos_cell, null);
    	}
        
    	//Sets the image and its width/height
    	ImageView image = (ImageView) convertView.findViewById(R.id.list_item_main_screen_image);
    		
		// A recycled cell drops its earlier image; posts with no attachments get none.
		ImageLoader.getInstance().displayImage(null, image);
		if (mPosts.get(position).getAttachments().size() > 0)
		{
			
			mPosts.get(position).getAttachments().get(0).giveMeBestAttachmentForWidth(mScreenWidth);
			AttachmentType attachmentToUse = null;
			if (mPosts.get(position).getAttachments().size() > 0) {
				Attachment attachment =  mPosts.get(position).getAttachments().get(0);
				if (attachment != null) {
					// Chooses the attachment variant that best fits the screen width; a null
					// result leaves the cell without an image.
					attachmentToUse = attachment.giveMeBestAttachmentForWidth(mScreenWidth);
					if (attachmentToUse != null) {			    	
						DisplayImageOptions imageOptions = NewsApplication.buildImageOptions(ImageScaleType.EXACTLY_STRETCHED, true, false);
						ImageLoader.getInstance().displayImage(attachmentToUse.getUrl(), image, imageOptions);
					}
				}
			}
		}
			
			//Sets the image text
			TextView title = (TextView) convertView.findViewById(R.id.list_item_main_screen_title);
			// The title is kept to a single line.
			title.setMaxLines(1);
			title.setText(mPosts.get(position).getTitle());
			// The position is stored so the click handler can look the post up again; a recycled
			// cell gets the new position.
			convertView.setTag(position);			
        
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// The post content holds the stream link as plain text
				int position = Integer.parseInt(v.getTag().toString());
				// fromHtml drops the markup, leaving only the text of the content.
				String content = Html.fromHtml(mPosts.get(position).getContentString()).toString();
				// String.trim only strips characters up to U+0020, so non-breaking spaces are
				// first turned into plain spaces to be trimmed.
				content = content.replace('\u00A0', ' ');
				// fromHtml puts U+FFFC where an image was, so it is blanked out too and cannot end
				// up inside the URI.
				content = content.replace('\uFFFC', ' ');
				content = content.trim();
				try {
					// Uri.parse does not validate, so text that no app can handle shows up as an
					// ActivityNotFoundException, caught below.
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mContext, "There is no app installed that can open this stream.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
   }
}
