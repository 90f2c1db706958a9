package org.obvilor.trump;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * An ad served by Talkz: the text to show and the link a tap opens.
 */
public class TalkzAdvertisement {
	public String text;
	public String actionLink;

	private static TalkzAdvertisement lastDownloaded;

	/**
	 * Returns the ad downloaded last (null before the first) and downloads the next one off the
	 * main thread; callback gets it on the main thread. May be called from any thread.
	 */
	public static TalkzAdvertisement GetAdToDisplay(final TalkzAdvertisementCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				TalkzAdvertisement ad = null;
				try {
					JSONObject json = new JSONObject(TalkzToolkit.request("/rest/v1/ad?apikey="
							+ TalkzToolkit.API_KEY, null));
					ad = new TalkzAdvertisement();
					ad.text = json.getString("text");
					ad.actionLink = json.getString("actionLink");
					lastDownloaded = ad;
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
				final TalkzAdvertisement result = ad;
				main.post(new Runnable() {
					public void run() {
						callback.downloadComplete(result);
					}
				});
			}
		}).start();
		return lastDownloaded;
	}
}
