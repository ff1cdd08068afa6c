/*
 * Shows the app's preference screen from XML and keeps the push-message receiver component
 * switched on or off to match the notification setting. The change listener is registered in
 * onCreate and removed in onDestroy, so only changes made while this activity is alive switch the
 * receiver. The action bar is the same striped custom bar with a back image that calls
 * onBackPressed.
 */
package com.syvovio.news;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.obvezo.pushnotifications.PushNotifications;
import com.syvovio.news.settings.AppConstants;

public class AppPreferencesActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LinearLayout mActionBarCustom;	
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // getPreferenceScreen returns the screen built by addPreferencesFromResource, so
        // registering has to come after that call.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        initActionbar();
    }	

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so a destroyed activity gets no further change
        // callbacks.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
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
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the notification-state key matters; changes to any other preference are ignored.
        if (key.equals(AppConstants.NOTIFICATION_STATE)) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
            // Reads the value back from the default preferences; if it is missing the default
            // false disables the receiver.
            boolean isEnabled = sharedPrefs.getBoolean(AppConstants.NOTIFICATION_STATE, false);
            if (isEnabled) {
                enablePushNotifications();
            } else {
                disablePushNotifications();
            }
        }
    }
    
    // Disable Push Notifications in B/G (disables the Receiver)
    private void disablePushNotifications() {
		PackageManager pm = this.getPackageManager();
		// Targets the receiver class nested in PushNotifications, which is the component that gets
		// push messages.
		ComponentName componentName = new ComponentName(this, PushNotifications.MessageReceiver.class);
		// DONT_KILL_APP keeps the running process alive while the receiver is switched off.
		pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		
    }
  
    // Enable Push Notifications in B/G (enables the Receiver)
    private void enablePushNotifications() {
        // The enabled state set through PackageManager persists, so the receiver stays on after
        // the app restarts.
        PackageManager pm = this.getPackageManager();
        ComponentName componentName = new ComponentName(this, PushNotifications.MessageReceiver.class);
        // The receiver gets push messages again even when the app is in the background.
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


}
