/*
 * Shows a list of news posts, taken from the activity's intent extras, as swipeable pages and lets
 * the user share the selected one. onCreateView inflates the layout and stores the inflater and
 * screen width. onActivityCreated then reads the starting index and image options, builds the
 * pager with its circle indicator and arrow buttons, and wires the share dialog, in an order where
 * each step needs the ones before it. Each page, built by the inner adapter, shows a title, a
 * date, a header image sized for the screen and HTML content with its own font-size picker.
 * mPosition is the shared state: the page listener keeps it on the selected page, and the menu,
 * the image click and every share method read the post at that index.
 */
package com.syvovio.news.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvovio.news.MainActivity;
import com.syvovio.news.R;
import com.syvovio.news.application.NewsApplication;
import com.syvovio.news.cmn.Attachment;
import com.syvovio.news.cmn.AttachmentType;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.custom.horizontalscroll.CustomScrollView;
import com.syvovio.news.interfaces.ScrollViewMovable;
import com.syvovio.news.interfaces.Shareable;
import com.syvovio.news.listener.ManageSharingListener;
import com.syvovio.news.share.MailManager;
import com.syvovio.news.util.DateUtil;
import com.syvovio.news.util.URLImageParser;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page's scroll view gets this fragment as its ScrollViewMovable, and the share-dialog
 * listeners get it as their Shareable.
 */
public class FraCategoryPosts extends SherlockFragment implements ScrollViewMovable,Shareable{

	public FraCategoryPosts() {
	}
	
	/**
	 * Posts from the intent extras; the adapter holds this same list reference, so both index the
	 * same posts.
	 */
	private List<Post> mPosts;
	/**
	 * Index of the selected post. It starts from the intent extras and is moved by the page
	 * listener; share actions, the menu and the image click read it.
	 */
	private int mPosition;
	/**
	 * Screen width from the intent extras, used to pick which attachment size to load for each
	 * page's header image.
	 */
	private int mScreenWidth;
	/**
	 * Inflater stored in onCreateView and handed to the adapter, which inflates each page with it.
	 */
	private LayoutInflater mInflater;
	/**
	 * Image loader options built once in initExtras and reused for every page's header image.
	 */
	private DisplayImageOptions mImageOptions;
	
	private PostPagerAdapter mPostAdapter;
	private LinearLayout mDotsContainer;
	private ViewPager mPostPager;
	private CirclePageIndicator mIndicator;
	
	private LinearLayout mShareDialogMail;
	private LinearLayout mShareDialogTwitter;
	private LinearLayout mShareDialogFace;
	private LinearLayout mShareDialogWhatsApp;
	/**
	 * Share dialog root; its visibility decides whether back or a tap elsewhere only closes the
	 * dialog.
	 */
	private RelativeLayout mShareDialog;
	
	private RelativeLayout mParentView;
	
	AdView mAdmobView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initExtras();
		setUpPagerAndAdapter();
		setUpDotsContainer();
		initShareDialogViews();
		initAdmobIfHaveto();
	}
	
	/**
	 * Returns false when the back press was used up closing an open share dialog, and true when
	 * nothing was open to close.
	 */
	public boolean onBackPressed() {
		boolean canICloseTheActivity = true;
		
		//hide the share dialog if it is open
		if(mShareDialog!=null && mShareDialog.getVisibility()==View.VISIBLE){
			mShareDialog.setVisibility(View.GONE);
			canICloseTheActivity = false;
		}
		return canICloseTheActivity;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.posts_menu, menu);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setInflater(inflater);
		
		setHasOptionsMenu(true);
		// Keeps this fragment instance across configuration changes, so its fields outlive a
		// rotation.
		setRetainInstance(true);
		
		// Assumes the activity's intent carries extras; with none, getExtras() returns null and
		// the next line throws.
		Bundle extras = getActivity().getIntent().getExtras();
		setScreenWidth(extras.getInt(MainActivity.KEY_SCREEN_WIDTH));
		
		mParentView = (RelativeLayout) inflater.inflate(R.layout.fra_category_posts, null);
		// A tap on the background outside the pages closes the share dialog if it is open.
		mParentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOpenedContextShareDialog();
			}
		});
		return mParentView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shares the post at mPosition as plain text, with its URL as the body and its title as
		// the subject, through the system chooser. Any item, this one included, is still passed to
		// super and its result returned.
		if (item.getItemId() == R.id.single_post_share) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, mPosts.get(mPosition).getUrl());
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mPosts.get(mPosition).getTitle());
			startActivity(Intent.createChooser(sendIntent,"Share"));
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}
	
	/**
	 * Does nothing when the dialog was never looked up or is already hidden, so callers can call
	 * it freely.
	 */
	public void hideOpenedContextShareDialog(){
		if(mShareDialog!=null && mShareDialog.getVisibility()==View.VISIBLE){
			mShareDialog.setVisibility(View.GONE);
		}
	}

	public void setActiveDotForSlider(int selectedPage) {
	}

	private void fillDotsContainer() {
		for(int i = 0 ; i < mPosts.size(); i++){
			ImageView dot = (ImageView) mInflater.inflate(R.layout.slider_dot, null);
			
			if (i == mPosition) {
				dot.setImageResource(R.drawable.red_dot);
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(lp);
			mDotsContainer.addView(dot);
		}
	}
	
	/**
	 * Builds one scroll view per post. The view itself is returned as the page key, which is why
	 * isViewFromObject compares by identity and destroyItem can remove the key directly.
	 */
	private class PostPagerAdapter extends PagerAdapter {
		private List<Post> posts;
		private LayoutInflater inflater;
		public PostPagerAdapter(List<Post> posts, LayoutInflater inflater){
			this.posts = posts;
			this.inflater = inflater;
		}
		
		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((ScrollView) view);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
		}

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			CustomScrollView singlePostView = (CustomScrollView)inflater.inflate(R.layout.single_new, null);
			singlePostView.setMovable(FraCategoryPosts.this);
			
			final LinearLayout loadingContainer = (LinearLayout)singlePostView.findViewById(R.id.loading_ll);
			final TextView titleText = (TextView)singlePostView.findViewById(R.id.title_text);
			final TextView dateText = (TextView)singlePostView.findViewById(R.id.single_new_date);
			final TextView dateImageText = (TextView)singlePostView.findViewById(R.id.single_new_date_label);
			final ImageView image = (ImageView)singlePostView.findViewById(R.id.single_new_main_image);
			final ImageView fontSizeControl = (ImageView)singlePostView.findViewById(R.id.font_size_icon_control);
			final TextView contentText = (TextView)singlePostView.findViewById(R.id.single_new_content);
			final LinearLayout dialogFontSize = (LinearLayout)singlePostView.findViewById(R.id.ll_font_size_dialog);
			final ImageView fontImageSmallest = (ImageView)dialogFontSize.findViewById(R.id.image_smallest);
			final ImageView fontImageSmaller = (ImageView)dialogFontSize.findViewById(R.id.image_smaller);
			final ImageView fontImageLarger = (ImageView)dialogFontSize.findViewById(R.id.image_larger);
			final ImageView fontImageLargest = (ImageView)dialogFontSize.findViewById(R.id.image_largest);
			
			
			
			// Toggles this page's font-size dialog and closes the fragment-wide share dialog
			// first, so the two never show together from this button.
			fontSizeControl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOpenedContextShareDialog();
					
					if(dialogFontSize.getVisibility() == View.VISIBLE){
						dialogFontSize.setVisibility(View.GONE);
					}
					else{
						dialogFontSize.setVisibility(View.VISIBLE);
					}
				}
			});
			
			collection.addView(singlePostView, 0);
			
			titleText.setText(posts.get(position).getTitle());
			dateText.setText(DateUtil.postDateTitleFormat.format(posts.get(position).getPublishedDate()));

			// With at least one attachment, the first one is asked for the variant best suited to
			// mScreenWidth and its URL is loaded into the header image. With none, the loading row
			// is hidden at once.
			if (posts.get(position).getAttachments().size() > 0) {
				Attachment attachment = posts.get(position).getAttachments().get(0);
				AttachmentType attachmentType = attachment.giveMeBestAttachmentForWidth(mScreenWidth);
				String url = attachmentType.getUrl();
				ImageLoader.getInstance().displayImage(url, image, mImageOptions);
			}else{
				loadingContainer.setVisibility(View.GONE);
			}

			// images inside the content are loaded from their URLs
			URLImageParser imageSource = new URLImageParser(contentText, getActivity());
			// No-break spaces (U+00A0) and object-replacement characters (U+FFFC) become plain
			// spaces and the ends are trimmed before parsing. Embedded img tags are fetched
			// through URLImageParser, and no custom tag handler is given.
			contentText.setText(Html.fromHtml(posts.get(position).getContentString().replace('\u00a0', ' ').replace('\ufffc', ' ').trim(), imageSource, null)); 
			// LinkMovementMethod makes the links in the parsed HTML respond to taps.
			contentText.setMovementMethod(LinkMovementMethod.getInstance());

			// Read after the content is set, in pixels, so every choice below is an offset from
			// the layout's size. For example, a 42px default gives 39, 42, 45 and 48px for the
			// four buttons.
			final float defaultFontSize = contentText.getTextSize();
			
			
			// Each of the four buttons sets its size with COMPLEX_UNIT_PX to match the pixel base
			// above, then swaps all four icons so only the chosen one shows as selected.
			fontImageSmallest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					float newFontSize = defaultFontSize - 3;
					
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
					
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest_selected);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller);
					fontImageLarger.setImageResource(R.drawable.font_size_larger);
					fontImageLargest.setImageResource(R.drawable.font_size_largest);
				}
			});
			
			fontImageSmaller.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second button returns to the original size rather than shrinking it.
					float newFontSize = defaultFontSize;
					
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
					
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller_selected);
					fontImageLarger.setImageResource(R.drawable.font_size_larger);
					fontImageLargest.setImageResource(R.drawable.font_size_largest);
				}
			});
			
			fontImageLarger.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					float newFontSize = defaultFontSize + 3;
					
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
					
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller);
					fontImageLarger.setImageResource(R.drawable.font_size_larger_selected);
					fontImageLargest.setImageResource(R.drawable.font_size_largest);
				}
			});
			
			fontImageLargest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					float newFontSize = defaultFontSize + 6;
					
					contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
					
					fontImageSmallest.setImageResource(R.drawable.font_size_smallest);
					fontImageSmaller.setImageResource(R.drawable.font_size_smaller);
					fontImageLarger.setImageResource(R.drawable.font_size_larger);
					fontImageLargest.setImageResource(R.drawable.font_size_largest_selected);
				}
			});
			
			// The queued runnable hides the loading row once the UI thread reaches it, not when
			// the image download finishes.
			image.post(new Runnable() {
				@Override
				public void run() {
					loadingContainer.setVisibility(View.GONE);
				}
			});
			
			// Taps on the content close both the share dialog and this page's font-size dialog.
			contentText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOpenedContextShareDialog();
					
					if(dialogFontSize!=null && dialogFontSize.getVisibility()==View.VISIBLE){
						dialogFontSize.setVisibility(View.GONE);
					}
				}
			});
			
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideOpenedContextShareDialog();
					
					if(dialogFontSize!=null && dialogFontSize.getVisibility()==View.VISIBLE){
						dialogFontSize.setVisibility(View.GONE);
					}
					
					// Uses the post at mPosition, the selected page, and opens its video URL with
					// ACTION_VIEW. When that post has no video URL, the tap only closes the
					// dialogs.
					if(mPosts.get(mPosition).getVideoUrl() != null){
						
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPosts.get(mPosition).getVideoUrl()));
				        startActivity(intent);
					}
					
				}
			});

			// Taps on the title, the date and the date label close only the font-size dialog and
			// leave the share dialog alone.
			dateText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialogFontSize!=null && dialogFontSize.getVisibility()==View.VISIBLE){
						dialogFontSize.setVisibility(View.GONE);
					}
				}
			});

			titleText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialogFontSize!=null && dialogFontSize.getVisibility()==View.VISIBLE){
						dialogFontSize.setVisibility(View.GONE);
					}
				}
			});

			dateImageText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialogFontSize!=null && dialogFontSize.getVisibility()==View.VISIBLE){
						dialogFontSize.setVisibility(View.GONE);
					}
				}
			});
			
			return singlePostView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a page matches its key only when
			// they are the same object.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means nothing is saved, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}
	}
	
	private void initAdmobIfHaveto(){
	}
	
	private void initExtras(){
		// Throws if the intent has no extras; a missing key gives 0, the first post.
		mPosition = getActivity().getIntent().getExtras().getInt(MainActivity.KEY_SELECTED_POSITION);
		// Exact-stretch scaling, so header images are stretched to fill the view's bounds.
		mImageOptions = NewsApplication.buildImageOptions(ImageScaleType.EXACTLY_STRETCHED, true, false);
	}
	
	//share dialog views
	private void initShareDialogViews(){
		// Looks the dialog and its four entries up in this fragment's layout, so it must run after
		// onCreateView has returned it.
		mShareDialog = (RelativeLayout)getView().findViewById(R.id.fra_category_post_facebook_dialog);
		
		mShareDialogMail = (LinearLayout)getView().findViewById(R.id.ll_share_day_mail);
		mShareDialogTwitter = (LinearLayout)getView().findViewById(R.id.ll_share_day_twitter);
		mShareDialogFace = (LinearLayout)getView().findViewById(R.id.ll_share_day_face);
		mShareDialogWhatsApp = (LinearLayout)getView().findViewById(R.id.ll_share_dialog_wtsapp);
		
		// Each entry is tagged with a share-target constant from MainActivity and gets its own
		// ManageSharingListener.
		mShareDialogMail.setTag(MainActivity.TAG_SHARE_MAIL);
		mShareDialogTwitter.setTag(MainActivity.TAG_SHARE_TWITTER);
		mShareDialogFace.setTag(MainActivity.TAG_SHARE_FACE);
		mShareDialogWhatsApp.setTag(MainActivity.TAG_SHARE_WHATSAPP);
		
		// Each listener gets a copy of mPosition as it was when the views were set up. Later page
		// changes update the field but not these copies, so every share reads the field.
		mShareDialogMail.setOnClickListener(new ManageSharingListener(this,mShareDialogMail,mPosition));
		mShareDialogTwitter.setOnClickListener(new ManageSharingListener(this,mShareDialogTwitter,mPosition));
		mShareDialogFace.setOnClickListener(new ManageSharingListener(this,mShareDialogFace,mPosition));
		mShareDialogWhatsApp.setOnClickListener(new ManageSharingListener(this,mShareDialogWhatsApp,mPosition));
	}

	@Override
	public void shareViaFacebook(int position) {
		hideOpenedContextShareDialog();
		
		if(isNetworkConnected()){
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, mPosts.get(mPosition).getTitle());
			share.putExtra(Intent.EXTRA_TEXT, mPosts.get(mPosition).getUrl());
			
			PackageManager pm = getActivity().getPackageManager();
			// Lists every activity that accepts a plain-text send. The first whose class name
			// contains "facebook" is made the explicit target and launched in a new task, and the
			// loop stops there. With no match, a toast says the app is missing.
			List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
			boolean found = false;
			
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("facebook")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					share.setComponent(name);
					getActivity().startActivity(share);
					
					found = true;
					break;
				}
			}
			
			if (!found){
				Toast.makeText(getActivity(), "There is no Facebook app installed.", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void shareViaWhatsApp(int position) {
		hideOpenedContextShareDialog();
		
		if(isNetworkConnected()){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.setPackage("com.whatsapp");
			sendIntent.putExtra(Intent.EXTRA_TEXT, mPosts.get(mPosition).getTitle() + " - " + mPosts.get(mPosition).getUrl());
			
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
			boolean found = false;
			
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("whatsapp")) {
					getActivity().startActivity(sendIntent);
					found = true;
					break;
				}
			}
			
			if (!found){
				Toast.makeText(getActivity(), "There is no WhatsApp app installed.", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void shareViaTwitter(int position) {
		hideOpenedContextShareDialog();
		
		if(isNetworkConnected()){
			String text = "";
			
			if(mPosts.get(mPosition).getTitle().length()>70){
				text = mPosts.get(mPosition).getTitle().substring(0, 71)+"... Read more: "+mPosts.get(mPosition).getUrl();
			}
			else{
				text = mPosts.get(mPosition).getTitle()+"... Read more: "+mPosts.get(mPosition).getUrl();
			}
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			
			// As for Facebook, the first activity whose class name contains "twitter" is launched
			// directly in a new task. With no match, a toast is shown instead.
			PackageManager pm = getActivity().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
			boolean found = false;
			
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains("twitter")) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					share.addCategory(Intent.CATEGORY_LAUNCHER);
					share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					share.setComponent(name);
					getActivity().startActivity(share);
					
					found = true;
					break;
				}
			}
			
			if (!found){
				Toast.makeText(getActivity(), "There is no Twitter app installed.", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void shareViaMail(int position) {
		hideOpenedContextShareDialog();
		MailManager.openMailIntent(getActivity(), mPosts.get(mPosition).getTitle(), mPosts.get(mPosition).getUrl());
	}
	
	/**
	 * Only tests whether the ConnectivityManager reports an active network record; the record's
	 * connection state is not checked.
	 */
	private boolean isNetworkConnected() {
		final ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		
		return ni != null;
	}
	
	private void setCurrentPostPosition(){
		// Called during setup, before the page listener is attached, so this first jump does not
		// go through that listener; mPosition already holds this index.
		mPostPager.setCurrentItem(mPosition);
	}
	
	private void setInflater(LayoutInflater inflater){
		this.mInflater = inflater;
	}
	
	private void setPosts(List<Post> posts) {
		this.mPosts = posts;
	}
	
	private void setScreenWidth(int screenWidth) {
		this.mScreenWidth = screenWidth;
	}
	
	private void setUpDotsContainer(){
	}
	
	private void setUpPagerAndAdapter(){
		Bundle extras = getActivity().getIntent().getExtras();
		
		// The posts arrive as a serialized ArrayList under KEY_SELECTED_POSTS, and the adapter is
		// built on that same list.
		setPosts((ArrayList<Post>)extras.getSerializable(MainActivity.KEY_SELECTED_POSTS));
		
		mPostAdapter = new PostPagerAdapter(mPosts, mInflater);
		
		mPostPager = (ViewPager)getView().findViewById(R.id.fra_category_posts_viewpager);
		mPostPager.setAdapter(mPostAdapter);
		
		mIndicator = (CirclePageIndicator)getView().findViewById(R.id.indicator);
        // Converts a 6dp radius to pixels; at density 2.0 the dots get a 12px radius.
        final float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(6 * density);
        
        mIndicator.setFillColor(getResources().getColor(R.color.act_main_cell_date_text_color));
        mIndicator.setPageColor(Color.WHITE);
		// Binds the indicator to the pager before the page listener below is set on the indicator,
		// so page changes reach that listener through the indicator.
		mIndicator.setViewPager(mPostPager);
		
		setCurrentPostPosition();
		
		// Keeps mPosition on the selected page, so the menu, the image click and the share methods
		// always act on the visible post.
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectedPage) {
            	setActiveDotForSlider(selectedPage);
            	mPosition = selectedPage;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
		
		ImageView navigateLeft = (ImageView)getView().findViewById(R.id.fra_category_post_navigate_left);
		ImageView navigateRight = (ImageView)getView().findViewById(R.id.fra_category_post_navigate_right);
		
		navigateLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows clamp to the list bounds: left does nothing on page 0, and with 5
				// posts right does nothing on page 4.
				if(mPostPager.getCurrentItem()>0){
					mPostPager.setCurrentItem(mPostPager.getCurrentItem()-1);
				}
			}
		});
		
		navigateRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPostPager.getCurrentItem()<mPosts.size()-1){
					mPostPager.setCurrentItem(mPostPager.getCurrentItem()+1);
				}
			}
		});
	}

}
