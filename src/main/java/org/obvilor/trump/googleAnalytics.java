package org.obvilor.trump;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the one analytics Tracker that every screen sends through.
 */
public class googleAnalytics extends Application {
	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null)
			mTracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_TRACKING_ID");
		return mTracker;
	}
}
