package org.obvilor.trump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talkz service calls (push registration) and the saved push message shown in PushDialog.
 */
public class TalkzToolkit {
	public static final String API_KEY = "YOUR_TALKZ_API_KEY";
	private static final String PREFS = "talkz";

	/**
	 * A push dialog button: "label" dismisses the dialog, "label|url" opens url.
	 */
	public static class ParsedButton {
		public String text;
		public String url;
		public boolean dismiss;

		static ParsedButton parse(String button) {
			if (button == null)
				return null;
			ParsedButton parsed = new ParsedButton();
			int bar = button.indexOf('|');
			parsed.dismiss = bar < 0;
			parsed.text = parsed.dismiss ? button : button.substring(0, bar);
			parsed.url = parsed.dismiss ? null : button.substring(bar + 1);
			return parsed;
		}
	}

	/**
	 * Base of every Talkz request: the system property talkz.server.
	 */
	public static String server() {
		return System.getProperty("talkz.server", "https://stickers.talkz.com");
	}

	/**
	 * GETs path on the Talkz server, or POSTs form when it is not null; returns the body.
	 */
	static String request(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			for (int len; (len = in.read(buffer)) != -1;)
				body.write(buffer, 0, len);
		}
		return body.toString("UTF-8");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void registerForPush(Activity activity) {
		if (prefs(activity).getString("pushToken", null) == null)
			GCMRegistrar.register(activity, GCMIntentService.SENDER_ID);
	}

	public static void savePushToken(Context context, String token) {
		prefs(context).edit().putString("pushToken", token).commit();
	}

	/**
	 * Sends the saved token to the Talkz server; blocks, so call it off the main thread.
	 */
	public static void sendPushToken(Context context) {
		try {
			request("/rest/v1/push", "apikey=" + API_KEY + "&token="
					+ URLEncoder.encode(prefs(context).getString("pushToken", ""), "UTF-8")
					+ "&platform=android");
		} catch (IOException e) {
			Log.e("TalkzToolkit", "push token not sent", e);
		}
	}

	public static void setPushDialog(Context context, String message, int buttons, String button1,
			String button2, String button3) {
		prefs(context).edit().putString("message", message).putString("button1", button1)
				.putString("button2", button2).putString("button3", button3).commit();
	}

	public static boolean shouldShowPushDialog(Activity activity) {
		return prefs(activity).contains("message");
	}

	/**
	 * Shows the saved message once, then forgets it.
	 */
	public static void showPushDialog(Activity activity) {
		SharedPreferences prefs = prefs(activity);
		new PushDialog(activity, prefs.getString("message", null),
				ParsedButton.parse(prefs.getString("button1", null)),
				ParsedButton.parse(prefs.getString("button2", null)),
				ParsedButton.parse(prefs.getString("button3", null))).show();
		prefs.edit().remove("message").remove("button1").remove("button2").remove("button3")
				.commit();
	}
}
