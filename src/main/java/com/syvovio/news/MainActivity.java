/*
 * Runs the app's main news screen. It loads categories and then posts for the current category
 * through async fetch tasks, which hand their results back through fillSlidingMenu and
 * defineAndFillData. Posts are split into an auto-advancing top pager and a vertical list of
 * inflated cards. Share actions resolve a post by its index in mListPosts, while openSelectedPost
 * slices a window out of mAllPostsForCategory. onCreate must build the action bar before any
 * listener reads mActionBarCustom, and bind the loading views before initComponents sizes them.
 * The slider timer is restarted in onResume and stopped in onPause and onStop.
 */
package com.syvovio.news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvezo.pushnotifications.PushNotifications;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvovio.news.adapter.SlidingMenuAdapter;
import com.syvovio.news.application.NewsApplication;
import com.syvovio.news.cmn.Attachment;
import com.syvovio.news.cmn.AttachmentType;
import com.syvovio.news.cmn.Category;
import com.syvovio.news.cmn.Post;
import com.syvovio.news.custom.horizontalscroll.CustomScrollView;
import com.syvovio.news.interfaces.Shareable;
import com.syvovio.news.listener.ManageSharingListener;
import com.syvovio.news.listener.PostListener;
import com.syvovio.news.listener.ShareDialogListener;
import com.syvovio.news.network.NetworkManager;
import com.syvovio.news.offline.ManagerOffline;
import com.syvovio.news.settings.AppConstants;
import com.syvovio.news.share.MailManager;
import com.syvovio.news.util.DateUtil;
import com.syvovio.news.util.ImageUtil;
import com.syvovio.news.wordpress.FetchAllCategories;
import com.syvovio.news.wordpress.FetchRecentPostsByCategory;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Share actions take an index into mListPosts, the list shown as cards, not into the slider posts.
 */
public class MainActivity extends SherlockFragmentActivity implements Shareable {

	/**
	 * Extra keys put on the intent that openSelectedPost sends to ActCategoryPosts.
	 */
	public static final String KEY_SELECTED_POSITION = "selected_post_position";
	public static final String KEY_SCREEN_WIDTH = "screen_width";
	public static final String KEY_SELECTED_POSTS = "selected_posts";

	/**
	 * Tags set on each card's four share buttons, so the view handed to ManageSharingListener
	 * tells which channel was pressed.
	 */
	public static final String TAG_SHARE_FACE = "share_via_face";
	public static final String TAG_SHARE_MAIL = "share_via_mail";
	public static final String TAG_SHARE_TWITTER = "share_via_twitter";
	public static final String TAG_SHARE_WHATSAPP = "share_via_whatsapp";

	// Display options for ImageLoader
	private DisplayImageOptions mImageOptions;

	// Generic Containers
	private LinearLayout mNewsContainer;
	/**
	 * Null until setUpPagerAndAdapter first runs, which happens only when a batch contains slider
	 * posts.
	 */
	private ViewPager mPostPager;
	/**
	 * Written on each pass of the card loop in fillListPosts, so it ends as the index of the last
	 * card built.
	 */
	private int mIndex;

	// Components that should be filled with data
	private ImageView mViewOpenSlidingMenu;

	/**
	 * Null means the home feed: onHomeBtnClick clears it and fetches with a null category.
	 */
	private Category mCategory;

	// Components size related members
	private Integer mScreenWidth;
	private Integer mScreenHeight;
	/**
	 * Dots-per-pixel factor, densityDpi over the 160 dpi baseline; for example 320 dpi gives 2.0.
	 */
	private Double mDensityMultiplier;

	// Slider related members
	private PostPagerAdapter mPostAdapter;
	/**
	 * Assigned together with mPostPager in setUpPagerAndAdapter, so a non-null pager also means the
	 * indicator exists.
	 */
	private CirclePageIndicator mIndicator;
	

	private ImageView homeImage;

	// Thread that handles animation of top slider
	private Runnable mSliderThread;
	/**
	 * Replaced on every enableSliding, and stopSliding clears its queue, so only one slider loop
	 * runs at a time.
	 */
	private Handler mSliderHandler;

	// Variables reference to top and bottom part of each item
	private LinearLayout mSliderLoading;
	private LinearLayout mListNewsLoading;
	/**
	 * Page the slider timer shows on its next tick. onPageSelected also writes it, so a manual
	 * swipe moves where auto-advance continues from.
	 */
	private int mPosition;

	// Main left sliding menu and components of its toolbar
	private EditText mSearchText;
	private LinearLayout mActionBarCustom;
	
	private ListView mLvCategories;

	/**
	 * Every post of the current category, slider and list alike, accumulated across pages when
	 * addMore is true.
	 */
	private ArrayList<Post> mAllPostsForCategory = new ArrayList<Post>();
	/**
	 * The share panel of whichever card opened last; Back and every share action close it first.
	 */
	private LinearLayout mOpenedContextShareDialog;
	/**
	 * Only the non-slider posts, in card order. Card position i equals the index here that the
	 * share listeners use.
	 */
	private ArrayList<Post> mListPosts = new ArrayList<Post>();
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ArrayList<Post> mSliderPosts;
	/**
	 * Last page requested; loadMorePosts pre-increments it, and onHomeBtnClick resets it to 1.
	 */
	private int mPageNumber = 1;

	private DrawerLayout mMenusSlider;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The first screen shown is the home feed, so Back leaves the activity instead of
		// reloading.
		isHome = true;

		listAllFilesInCache();

		initActionbar();

		calculateDensity();

		mMenusSlider = (DrawerLayout) findViewById(R.id.drawer_layout);

		//Custom ImageLoader Options
		mImageOptions = NewsApplication.buildImageOptions(
				ImageScaleType.EXACTLY_STRETCHED, true, false);
		// Must run before any displayImage call made while building cards or slider pages.
		ImageLoader.getInstance().init(NewsApplication.createImageLoaderConfiguration(this));
		// Determine screen dimensions
		NewsApplication.setCorrectScreenWidths(this);

		// Bind all views with resources from xml
		initViews();

		// Binds homeImage, the search field and the category list before fillSlidingMenu attaches
		// listeners to them.
		initSlidingMenu();

		// Initialize component to retrieve its data

		initComponents();

		// Attach listeners to items
		attachListeners();
		// Both listeners look up buttons inside mActionBarCustom, so initActionbar must already
		// have run.
		attachLiveTVListener(MainActivity.this);
		attachOnOffListener();


		// Fill components with data
		loadData();

		PushNotifications pn = new PushNotifications(this);
		// Drops any pending requests, then registers again only when no token is stored or it has
		// expired.
		pn.cancelAllRequests();

		if ((pn.getToken() == null) || (pn.isExpired())) {
			pn.refreshToken("http://news.example/pnfw/register/",
					"YOUR_GCM_SENDER_ID");
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			extras.getInt("id");
			extras.getString("title");

		}
		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// The "notifications" preference defaults to true, so push is on until the user turns it
		// off.
		boolean isEnabled = sharedpreferences.getBoolean(
				AppConstants.NOTIFICATION_STATE, true);

		// Enable or disable receiving notifications
		if (isEnabled) {
			// Both branches write the preference back, keeping the stored flag and the receiver's
			// enabled state in step.
			enablePushNotifications();
		} else {

			disablePushNotifications();
		}

	}

	/**
	 * Turns off the push message receiver at the package level. DONT_KILL_APP keeps the running
	 * process alive while the component state changes.
	 */
	private void disablePushNotifications() {
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(MainActivity.this,
				PushNotifications.MessageReceiver.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);

		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean(AppConstants.NOTIFICATION_STATE, false);
		editor.commit();
	}

	/**
	 * Mirror of disablePushNotifications: re-enables the receiver component and stores true.
	 */
	private void enablePushNotifications() {
		// Enable the receiving notification
		PackageManager pm = getPackageManager();
		ComponentName componentName = new ComponentName(MainActivity.this,PushNotifications.MessageReceiver.class);
		pm.setComponentEnabledSetting(componentName,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		// Store notification status in preferences

		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putBoolean(AppConstants.NOTIFICATION_STATE, true);
		editor.commit();
	}



	/**
	 * The live TV button closes the drawer first, then opens LiveTVActivity with
	 * AppConstants.category under the "CATEGORY" extra.
	 */
	private void attachLiveTVListener(final Context context) {

		ImageView livetvImg = (ImageView) mActionBarCustom.findViewById(R.id.actionbar_custom_livetv);
		livetvImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				closeLeftMenu();
				Intent intent = new Intent(context, LiveTVActivity.class);
				intent.putExtra("CATEGORY", AppConstants.category);
				startActivity(intent);
			}
		});
	}

	/**
	 * The push icon only opens the preferences screen; the on/off choice is read back from
	 * preferences in onCreate.
	 */
	private void attachOnOffListener() {

		ImageView pushImg = (ImageView) mActionBarCustom.findViewById(R.id.actionbar_push);
		pushImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, AppPreferencesActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			System.out.println("");
		}

		return true;
	}



	/**
	 * GONE frees the space the loader reserved; hideSlidingLoadingView uses INVISIBLE and keeps
	 * it.
	 */
	public void removeNewsListLoading() {
		mListNewsLoading.setVisibility(View.GONE);
	}


	public void removeSlidingLoadingView() {
		mSliderLoading.setVisibility(View.GONE);
	}

	/**
	 * With addMore false the list is replaced, otherwise appended. For example, a 10-post first
	 * page and a 10-post second page leave 20 entries.
	 */
	public void setAllPostsForCategory(ArrayList<Post> allPostsForCategory, boolean addMore) {
		if (!addMore) {
			mAllPostsForCategory.clear();
		}
		mAllPostsForCategory.addAll(allPostsForCategory);

	}


	public void setOpenedContextShareDialog(LinearLayout openedContextShareDialog) {
		// A null argument is ignored, so the last opened panel stays tracked.
		if(openedContextShareDialog != null) {
			mOpenedContextShareDialog = openedContextShareDialog;
		}
	}
	

	/**
	 * Builds a plain-text send intent (subject = title, text = URL) and looks for a resolving
	 * activity whose class name contains "facebook". It targets that activity directly in a new
	 * task; if none matches, a toast is shown. Requires a network connection, and postIndex must
	 * be valid for mListPosts.
	 */
	public void shareViaFacebook(int postIndex) {
		if (mOpenedContextShareDialog != null && mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}
		if(NetworkManager.isNetworkConnected(this)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, mListPosts.get(
					postIndex).getTitle());
			shareIntent.putExtra(Intent.EXTRA_TEXT, mListPosts.get(
					postIndex).getUrl());

			PackageManager pm = getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			boolean hasFacebookApp = false;
			for (ResolveInfo app : activityList) {
			    if ((app.activityInfo.name).contains("facebook")) {
    			    ActivityInfo activity = app.activityInfo;
    			    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
    			    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    			    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    			    shareIntent.setComponent(name);
    			    startActivity(shareIntent);
    			    hasFacebookApp = true;
			        break;
			    }
			}
			if (!hasFacebookApp) {
			    Toast.makeText(this, "There is no Facebook app installed.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
		}
	}

	public void shareViaWhatsApp(int postIndex) {
		if (mOpenedContextShareDialog != null && mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}
		if(NetworkManager.isNetworkConnected(this)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			// setPackage limits the query below to that one package. The name check then confirms
			// a matching activity exists before the package-bound intent is sent.
			shareIntent.setPackage("com.whatsapp");
			Log.e("WHATSAPP", mListPosts.get(
					postIndex).getUrl());
			// Text is "title - url", for example "Storm hits coast - <post url>".
			shareIntent.putExtra(Intent.EXTRA_TEXT, mListPosts.get(
					postIndex).getTitle() +" - "+mListPosts.get(
							postIndex).getUrl());

			PackageManager pm = getPackageManager();
			// verify the intent will resolve to at least one activity
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			boolean hasWhatsApp = false;
			for (ResolveInfo app : activityList) 
			{
			    if ((app.activityInfo.name).contains("whatsapp")) 
			    {
			       startActivity(shareIntent);
			       hasWhatsApp = true;
			        break;
			    }
			}
			
			if (!hasWhatsApp) 
			{
			    Toast.makeText(this, "There is no WhatsApp app installed.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same matching scheme as shareViaFacebook, but only the text extra is set and the match
	 * string is "twitter".
	 */
	public void shareViaTwitter(int postIndex) {
		if (mOpenedContextShareDialog != null && mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}
		if(NetworkManager.isNetworkConnected(this)) {
			String message;
			// Titles longer than 70 characters keep their first 71, for example a 100-character
			// title keeps 71. Shorter titles are kept whole. Either way the text continues with
			// "... Read more: " and the URL.
			if (mListPosts.get(
					postIndex).getTitle().length() > 70) {
				message = mListPosts.get(
						postIndex).getTitle()
						.substring(0, 71)
						+ "... Read more: "
						+ mListPosts.get(
								postIndex).getUrl();
			} else {
				message = mListPosts.get(
						postIndex).getTitle()
						+ "... Read more: "
						+ mListPosts.get(
								postIndex).getUrl();
			}
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_TEXT, message);

			PackageManager pm = getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			boolean hasTwitterApp = false;
			for (ResolveInfo app : activityList) {
			    if ((app.activityInfo.name).contains("twitter")) {
    			    ActivityInfo activity = app.activityInfo;
    			    ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
    			    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    			    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    			    shareIntent.setComponent(name);
    			    startActivity(shareIntent);
    			    hasTwitterApp = true;
			        break;
			    }
			}
			
			if (!hasTwitterApp) {
			    Toast.makeText(this, "There is no Twitter app installed.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_internet_connectivity), Toast.LENGTH_SHORT).show();
		}
	}

	public void shareViaMail(int postIndex) {
		if (mOpenedContextShareDialog != null && mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}

		// Unlike the other channels there is no connectivity check here; MailManager receives the
		// title and URL.
		MailManager.openMailIntent(this, mListPosts.get(
				postIndex).getTitle(), mListPosts.get(
						postIndex).getUrl());

	}

	public void showNewsListLoading() {
		mListNewsLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Toggles the tracked panel. It expects setOpenedContextShareDialog to have stored a non-null
	 * panel first.
	 */
	public void showShareDialog() {
		if (mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		} else {
			this.setOpenedContextShareDialog(mOpenedContextShareDialog);
			mOpenedContextShareDialog.setVisibility(View.VISIBLE);
		}

	}

	public void showSlidingLoadingView() {
		// A non-null adapter implies setUpPagerAndAdapter has assigned mPostPager, so the pager is
		// hidden only once it exists.
		if (mPostAdapter != null) {
			mPostPager.setVisibility(ViewPager.INVISIBLE);
		}
		mSliderLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Entry point for fetched posts. Flagged slider posts go to the pager up to
	 * AppConstants.WORDPRESS_SLIDER_MAX_POSTS, and the rest go to the list. For example, with a
	 * limit of 3 and 5 flagged posts, the 4th and 5th flagged posts become list cards.
	 */
	public void defineAndFillData(ArrayList<Post> posts, boolean addMore) {
		setAllPostsForCategory(posts, addMore);

		ArrayList<Post> sliderPosts = new ArrayList<Post>();
		ArrayList<Post> listPosts = new ArrayList<Post>();
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).isSliderPost() && sliderPosts.size() < AppConstants.WORDPRESS_SLIDER_MAX_POSTS) {
				sliderPosts.add(posts.get(i));
			} else {
				listPosts.add(posts.get(i));
			}
		}
		fixSliderPostsItems(sliderPosts);
		// With addMore true the slider is rebuilt from this batch's slider posts alone, while the
		// list below keeps growing.
		fillSlider(sliderPosts);
		fillListPosts(listPosts, addMore);
		// Slider posts present: hide the loader but keep its space under the pager; none: collapse
		// it.
		if (sliderPosts.size() > 0) {
			hideSlidingLoadingView();
		} else {
			removeSlidingLoadingView();
		}
	}

	/**
	 * Rebuilds every card from mListPosts, not just the new ones, so the card order always matches
	 * the indices the share listeners use.
	 */
	public void fillListPosts(ArrayList<Post> posts, boolean addMore) {

		if (addMore) {
			mListPosts.addAll(posts);
		} else {
			// The caller's list becomes the stored list itself, not a copy.
			mListPosts = posts;
		}

		mNewsContainer.removeAllViews();


		for (int i = 0; i < mListPosts.size(); i++) {

			mIndex = i;
			// Final copy of i, needed by the anonymous overflow listener below.
			final int postIndex = i;
			RelativeLayout cellItem = (RelativeLayout) getInflater().inflate(
					R.layout.list_item_main_screen, null);

			// Card tag is the post id.
			cellItem.setTag(mListPosts.get(i).getId());

			ImageView image = (ImageView) cellItem
					.findViewById(R.id.list_item_main_screen_image);
			ImageView overflowImage = (ImageView) cellItem
					.findViewById(R.id.list_item_main_cell_overflow);
			overflowImage.setTag(mListPosts.get(i).getId());

			LinearLayout contextShareMenu = (LinearLayout) cellItem.findViewById(R.id.ll_main_screen_share);
			LinearLayout shareViaMail = (LinearLayout) contextShareMenu.findViewById(R.id.ll_main_screen_share_mail);
			shareViaMail.setTag(TAG_SHARE_MAIL);
			LinearLayout shareViaTwitter = (LinearLayout) contextShareMenu.findViewById(R.id.ll_main_screen_share_twitter);
			shareViaTwitter.setTag(TAG_SHARE_TWITTER);		
			LinearLayout shareViaFace = (LinearLayout) contextShareMenu.findViewById(R.id.ll_main_screen_share_face);
			shareViaFace.setTag(TAG_SHARE_FACE);
			LinearLayout shareViaWhatsApp = (LinearLayout) contextShareMenu.findViewById(R.id.ll_main_screen_share_wtsapp);
			shareViaWhatsApp.setTag(TAG_SHARE_WHATSAPP);

			TextView title = (TextView) cellItem
					.findViewById(R.id.list_item_main_screen_title);
			TextView content = (TextView) cellItem
					.findViewById(R.id.list_item_main_screen_content);
			TextView date = (TextView) cellItem
					.findViewById(R.id.list_item_main_date);

			// Only the first attachment is used, choosing its version best suited to the screen
			// width. Cards without attachments keep the layout's default image.
			if (mListPosts.get(i).getAttachments().size() > 0) {

				AttachmentType currentAttachment = mListPosts.get(i)
						.getAttachments().get(0)
						.giveMeBestAttachmentForWidth(mScreenWidth);

				if (currentAttachment != null) {
					image.getLayoutParams().width = ImageUtil.widthForThumbs;
					// Thumbnails are 3:2; a widthForThumbs of 300 gives a height of 200.
					image.getLayoutParams().height = (int) (ImageUtil.widthForThumbs / 1.5);
					ImageLoader.getInstance().displayImage(currentAttachment.getUrl(),
							image,mImageOptions);
				}
			}

			title.setText(mListPosts.get(i).getTitle());
			// Strips HTML to plain text, then turns non-breaking spaces and U+FFFC
			// object-replacement marks (which fromHtml inserts for images) into spaces before
			// trimming.
			content.setText(Html.fromHtml(
					mListPosts.get(i).getContentString()).toString()
					.replace('\u00A0', ' ').replace('\uFFFC', ' ').trim());

			date.setText(DateUtil.postDateMainListItemFormat
					.format(mListPosts.get(i).getPublishedDate()));

			// The click handler receives the post and its list index, plus a Handler bound to the
			// UI thread.
			cellItem.setOnClickListener(new PostListener(this, mListPosts.get(i),i, new Handler()));
			// The overflow icon skips the per-channel panel and opens the system chooser with the
			// URL as text and the title as subject.
			overflowImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT,
							mListPosts.get(postIndex).getUrl());
					intent.putExtra(Intent.EXTRA_SUBJECT,
							mListPosts.get(postIndex).getTitle());
					startActivity(Intent.createChooser(intent, "Share"));
				}
			});

			// Each share button gets the card's index i, which is later passed to the matching
			// shareVia method.
			shareViaMail.setOnClickListener(new ManageSharingListener(this,
					shareViaMail, i));
			shareViaTwitter.setOnClickListener(new ManageSharingListener(this,
					shareViaTwitter, i));
			shareViaFace.setOnClickListener(new ManageSharingListener(this,
					shareViaFace, i));
			shareViaWhatsApp.setOnClickListener(new ManageSharingListener(this,
					shareViaWhatsApp, i));
			// The card's share icon opens its panel, closing any other one first.
			cellItem.findViewById(R.id.list_item_main_cell_share).setOnClickListener(
					new ShareDialogListener(this, contextShareMenu));

			mNewsContainer.addView(cellItem);
		}

		mNewsContainer.requestLayout();
		// Hides the list loader that showNewsListLoading showed before a paging fetch.
		removeNewsListLoading();
	}

	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void hideOpenedContextShareDialog() {
		if (mOpenedContextShareDialog != null
				&& mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		}
	}

	public void hideSlidingLoadingView() {
		mSliderLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * When false, Back reloads the home feed instead of leaving the activity.
	 */
	public boolean isHome = false;
	
	@Override
	public void onBackPressed() {
		
		// Back first closes an open share panel. Only a second press navigates.
		if (mOpenedContextShareDialog != null
				&& mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		} else {
			if (isHome) {
				super.onBackPressed();
			} else {
				onHomeBtnClick();
			}
		}
	}

	/**
	 * Pre-increments the page, so after page 1 the first pull requests page 2. When offline, the
	 * error screen is opened instead and the page stays unchanged.
	 */
	public void loadMorePosts() {
		if (NetworkManager.isNetworkConnected(this)) {
			showNewsListLoading();

			new FetchRecentPostsByCategory(this, mCategory,
					++mPageNumber).execute();
		} else {
			ManagerOffline.loadErrorActivity(this);
		}
	}

	public void fillSlider(ArrayList<Post> posts) {
		
		// A null or empty list leaves the current slider untouched.
		if (posts != null) {
			if(posts.size() > 0){
				// Restarts auto-advance from the first page of the new set.
				mPosition = 0;
			    setUpPagerAndAdapter(posts);
				mPostPager.removeAllViews();
	
				mSliderPosts = posts;
				mPostAdapter = new PostPagerAdapter(posts, getInflater());
				mPostPager.setAdapter(mPostAdapter);
	
				mPostPager.setOnClickListener(new PostListener(this, mSliderPosts.get(mPosition), mPosition, new Handler()));
				mPostPager.setVisibility(ViewPager.VISIBLE);
	
				if (posts.size() > 0) {
					// Posted so it runs after the pager has been laid out.
					mPostPager.post(new Runnable() {
						public void run() {
							fillDotsContainer(mSliderPosts);
						}
					});
				}
				
				mPostPager.requestLayout();
				// Restarts the timer, which immediately shows page mPosition, that is page 0.
				enableSliding();
			}
		}

	}
	
	/**
	 * Binds the category list with the search field as its filter source, wires the home button
	 * and the search watcher, then requests page 1 of mCategory. That request is skipped when
	 * offline or when no categories came back.
	 */
	public void fillSlidingMenu(final ArrayList<Category> result) {
		final SlidingMenuAdapter slidingAdapter =new SlidingMenuAdapter(this, result, mSearchText);
		mLvCategories.setAdapter(slidingAdapter);
		
		slidingAdapter.notifyDataSetChanged();
		mLvCategories.setTextFilterEnabled(true);
		
		homeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHomeBtnClick();
			}
		});
		
		mSearchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fewer characters than before means a deletion, for example "spo" becoming "sp".
				// The adapter is reset first because filtering narrows whatever data it currently
				// holds.
				if (count < before) {
					// We're deleting char so we need to reset the adapter data
					slidingAdapter.resetData();
				}

				slidingAdapter.getFilter().filter(s.toString());
			}
		});	
		
		if(result.size() > 0){
			if(NetworkManager.isNetworkConnected(this)) {
				new FetchRecentPostsByCategory(this, mCategory, 1).execute();
			}
		}
	}
	
	public void closeLeftMenu(){
		mMenusSlider.closeDrawer(Gravity.START);
	}
	
	/**
	 * Switches to the home feed. It sets the slider limit to AppConstants.HOME and shows the
	 * loaders. When online, it fetches page 1 with no category, resets the page, the category and
	 * the category selection (-1), and clears the search text. When offline, it opens the error
	 * screen.
	 */
	private void onHomeBtnClick(){
		isHome = true;
		AppConstants.WORDPRESS_SLIDER_MAX_POSTS = AppConstants.HOME;
		manageLoader(true);
		
		if(NetworkManager.isNetworkConnected(this)) {
			new FetchRecentPostsByCategory(this, null, 1).execute();
			closeLeftMenu();
			setPageNumber(1);
			this.setCategory(null);
			((SlidingMenuAdapter)mLvCategories.getAdapter()).setSelectedCategoryId(-1);
			// Clearing the text fires the search watcher, which resets the category filter.
			mSearchText.setText("");
		}else{
			ManagerOffline.loadErrorActivity(this);
		}
	}

	/**
	 * Sends a window of up to 11 posts around postPosition in mAllPostsForCategory: start = max(0,
	 * position - 5), end = min(start + 11, size). For example, position 8 with 30 posts sends
	 * indices 3 to 13, and position 3 sends 0 to 10.
	 */
	public void openSelectedPost(Post post, int postPosition) {
		ArrayList<Post> nearbySelectedPosts = new ArrayList<Post>();
		int start = 0;
		if (postPosition <= 5) {
			start = 0;
		} else {
			start = postPosition - 5;
		}
		int end = start + 11;
		if (end > mAllPostsForCategory.size()) {
			end = mAllPostsForCategory.size();
		}
		// The sublist is copied into an ArrayList because the intent extra below is serialized.
		List<Post> list = mAllPostsForCategory.subList(start, end);
		for (Post p : list) {

			nearbySelectedPosts.add(p);
		}

		// If a share panel is open, the tap only closes it.
		if (mOpenedContextShareDialog != null
				&& mOpenedContextShareDialog.getVisibility() == View.VISIBLE) {
			mOpenedContextShareDialog.setVisibility(View.GONE);
		} else {
			Intent i = new Intent(this, ActCategoryPosts.class);
			i.putExtra(KEY_SELECTED_POSTS, nearbySelectedPosts);

			// The selected index is found by title, taking the first equal title. When no title
			// matches, KEY_SELECTED_POSITION is never put.
			for (int j = 0; j < nearbySelectedPosts.size(); j++) {
				if (nearbySelectedPosts.get(j).getTitle()
						.equals(post.getTitle())) {
					i.putExtra(KEY_SELECTED_POSITION, j);
					break;
				}
			}

			i.putExtra(KEY_SCREEN_WIDTH, mScreenWidth);
			startActivity(i);
		}
	}

	/**
	 * One page per slider post. The inflated CustomScrollView serves as both the page view and its
	 * key object, which is why isViewFromObject compares identity.
	 */
	private class PostPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		private List<Post> posts;

		public PostPagerAdapter(List<Post> posts, LayoutInflater inflater) {
			this.posts = posts;
			this.inflater = inflater;
		}

		public void destroyItem(ViewGroup collection, int position, Object view) {
			// Removes the CustomScrollView that instantiateItem returned for this position.
			collection.removeView((ScrollView) view);
		}

		public void finishUpdate(ViewGroup arg0) {
		}

		public int getCount() {
			return posts.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			CustomScrollView singlePostView = (CustomScrollView) inflater
					.inflate(R.layout.slider_new,
							null);
			ImageView image = (ImageView) singlePostView
					.findViewById(R.id.main_new_image);
			// Only the first attachment supplies the image; a page without attachments shows just
			// the title.
			if(posts.get(position).getAttachments().size() > 0){
				Attachment attachment = posts.get(position).getAttachments().get(0);
				if (attachment != null) {
					AttachmentType attachmentType = attachment
							.giveMeBestAttachmentForWidth(mScreenWidth);
					
					if (attachmentType != null) {
						ImageLoader.getInstance().displayImage(
								attachmentType.getUrl(), image, mImageOptions);
					}
				}
			}

			TextView text = (TextView) singlePostView.findViewById(R.id.cell_slider_item_tv);
			text.setText(posts.get(position).getTitle());
			text.setWidth(mScreenWidth);

			// mSliderPosts and posts are the same list here, because fillSlider stores it in both
			// before the adapter is used.
			text.setOnClickListener(new PostListener(MainActivity.this, mSliderPosts.get(position),position, new Handler()));
			image.setOnClickListener(new PostListener(MainActivity.this, mSliderPosts.get(position),position, new Handler()));
		
			// Insertion index 0 has no visual effect, since the pager places pages by their item
			// position.
			collection.addView(singlePostView, 0); 

			return singlePostView;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returning null means the pager keeps no adapter state across configuration changes.
		 */
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		public void startUpdate(ViewGroup arg0) {
		}

	}

	public int getPageNumber() {
		return mPageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.mPageNumber = pageNumber;
	}

	/**
	 * Opens the drawer when closed and closes it when open.
	 */
	private void attachListeners() {

		mViewOpenSlidingMenu = (ImageView) mActionBarCustom.findViewById(R.id.actionbar_custom_open_sliding);
		mViewOpenSlidingMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mMenusSlider.isDrawerOpen(Gravity.START)){
					mMenusSlider.closeDrawer(Gravity.START);
				}else{
					mMenusSlider.openDrawer(Gravity.START);
				}
			}

		});

	}

	private void calculateDensity() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDensityMultiplier = (double) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
	}
	
	/**
	 * Runs the first tick at once, on the calling thread, then reposts itself every 10000 ms. With
	 * a limit of 3, it shows pages 0, 1 and 2; when the counter reaches 3 it wraps to 0.
	 */
	private void enableSliding(){
		// to avoid creation of multiple handlers on slider of main screen.

		stopSliding();
		mSliderHandler = new Handler();
		mSliderThread = new Runnable() {
			@Override
			public void run() {
				// mPostPager stays null until the first slider fill, so ticks before then only
				// advance the counter.
				if (mPostPager != null) {
					mPostPager.setCurrentItem(mPosition, true);
					mIndicator.setCurrentItem(mPosition);
					mPosition++;
				}
				if (mPosition >= AppConstants.WORDPRESS_SLIDER_MAX_POSTS) {
					mPosition = 0;
				}

				mSliderHandler.postDelayed(this, 10000);
			}
		};
		mSliderThread.run();
	}

	private void fillDotsContainer(ArrayList<Post> sliderPosts) {

	}

	private void fixSliderPostsItems(ArrayList<Post> sliderPosts) {
		for (int i = 0; i < sliderPosts.size(); i++) {
			for (int j = 0; j < sliderPosts.get(i).getAttachments().size(); j++) {
				Attachment currentAttachment = sliderPosts.get(i)
						.getAttachments().get(0);
				sliderPosts.get(i).getAttachments()
						.set(0, sliderPosts.get(i).getAttachments().get(j));
				sliderPosts.get(i).getAttachments().set(j, currentAttachment);
				break;
			}
		}

	}

	private void initActionbar() {

		// Tiles the striped bitmap in both directions across the bar.
		BitmapDrawable  bg = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_striped);
		bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		getSupportActionBar().setBackgroundDrawable(bg);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The custom view holds the drawer, live TV and push buttons looked up by the attach
		// methods.
		mActionBarCustom = (LinearLayout) getInflater().inflate(
				R.layout.actionbar_customview, null);

		getSupportActionBar().setCustomView(mActionBarCustom);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

	}

	private void initComponents() {
		// For example, 1080 x 1920 gives a slider minimum of 610 px (1080 / 1.77) and a list
		// loader minimum of 1310 px.
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		int sliderMinHeight = (int) (mScreenWidth / 1.77);

		mSliderLoading.setMinimumHeight(sliderMinHeight);
		mListNewsLoading.setMinimumHeight(mScreenHeight - sliderMinHeight);

	}
	
	private void initSlidingMenu(){
		homeImage = (ImageView) findViewById(R.id.homeImage);
		mSearchText = (EditText) findViewById(R.id.search_text);
		mLvCategories = (ListView) findViewById(R.id.sliding_menu_categories_lv);
	}

	private void initViews() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// A pull loads the next page. onRefreshComplete is called right away because the fetch
		// runs asynchronously and reports through defineAndFillData.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						loadMorePosts();
						mPullRefreshScrollView.onRefreshComplete();
					}
				});

		mNewsContainer = (LinearLayout) findViewById(R.id.main_news_container);
		mSliderLoading = (LinearLayout) findViewById(R.id.slider_loading);
		mListNewsLoading = (LinearLayout) findViewById(R.id.list_news_loading);


		// Makes the banner visible and requests an ad on every creation.
		AdView admobView = (AdView) findViewById(R.id.home_screen_admob);
		admobView.setVisibility(View.VISIBLE);

		AdRequest adRequest = new AdRequest.Builder().build();

		admobView.loadAd(adRequest);
	}
	
	/**
	 * Logs the name of each plain file in the app's cache directory; subdirectories are skipped.
	 */
	private void listAllFilesInCache(){
		String path = this.getCacheDir().getAbsolutePath();

		File folder = new File(path);
		File[] listOfFiles = folder.listFiles(); 

		for (int i = 0; i < listOfFiles.length; i++) 
		{
			if (listOfFiles[i].isFile()) 
			{
				String files = listOfFiles[i].getName();
				Log.i("Files in cache", files);
			}
		}
	}
	
	/**
	 * Offline at launch sends the user straight to the error screen, and no categories are
	 * fetched.
	 */
	private void loadData(){
		if (NetworkManager.isNetworkConnected(this)) {
			new FetchAllCategories(this).execute();
		} else {
			ManagerOffline.loadErrorActivity(this);
		}
	}


	private void setCurrentPostPosition() {
		mPostPager.setCurrentItem(mPosition);
	}

	private void setPosts(ArrayList<Post> posts) {
		mSliderPosts = posts;
	}
	
	/**
	 * Binds the pager and the indicator and sizes the pager height. The width / 1.77 value is
	 * already in pixels: 720 px gives 406 px at any density.
	 */
	private void setUpPagerAndAdapter(ArrayList<Post> posts) {
		setPosts(posts);
		mPostAdapter = new PostPagerAdapter(posts, getInflater());
		mPostPager = (ViewPager) findViewById(R.id.slider_posts_viewpager);

		double pagerImageHeight = mScreenWidth / 1.77;
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
				(int) pagerImageHeight, getResources().getDisplayMetrics());
		mPostPager.getLayoutParams().height = height;
		mPostPager.setAdapter(mPostAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Six dp dot radius, scaled by density.
		mIndicator.setRadius(6 * getResources().getDisplayMetrics().density);
		mIndicator.setFillColor(getResources().getColor(R.color.act_main_cell_date_text_color));
		mIndicator.setViewPager(mPostPager);
		setCurrentPostPosition();
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// After a swipe to page 2, mPosition is 2, so the next tick re-selects page 2 before
			// moving on to 3.
			public void onPageSelected(int selectedPage) {
				setActiveDotForSlider(selectedPage);
				mPosition = selectedPage;
			}

		});
	}

	public void setActiveDotForSlider(int i) {
	}

	private void stopSliding(){
		if (mSliderHandler != null) {
			// A null token removes every pending callback and message on this handler.
			mSliderHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopSliding();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume restarts the loop, and its first tick immediately shows page mPosition.
		enableSliding();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Also stops on onStop, so the timer is cleared even if onPause was skipped.
		stopSliding();

	}
	
	public void setCategory(Category c){
		mCategory = c;
	}
	
	/**
	 * True shows the pager, the indicator and the slider loader; false hides all three. The views
	 * are looked up here, since mPostPager and mIndicator stay null until the first slider fill.
	 */
	public void manageLoader(boolean isHome){
		if(isHome){
			findViewById(R.id.slider_posts_viewpager).setVisibility(View.VISIBLE);
			findViewById(R.id.indicator).setVisibility(View.VISIBLE);
			mSliderLoading.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.slider_posts_viewpager).setVisibility(View.GONE);
			findViewById(R.id.indicator).setVisibility(View.GONE);
			mSliderLoading.setVisibility(View.GONE);
		}
	}

}
