/*
 * Shows the no-connection message, centred, as the whole screen, with no layout file.
 */
package com.syvovio.news.offline;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.syvovio.news.R;

/**
 * The offline error screen.
 */
public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setGravity(Gravity.CENTER);
		message.setText(R.string.no_internet_connectivity);
		setContentView(message);
	}
}
