package org.obvilor.trump;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * A fixed id makes each push replace the previous notification instead of stacking.
	 */
	private static final int NOTIFICATION_ID = 99;

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		// "buttons" must be present and numeric. Integer.parseInt throws NumberFormatException on
		// null or non-digits.
		int buttons = Integer.parseInt(intent.getStringExtra("buttons"));
		String button1 = null;
		String button2 = null;
		String button3 = null;

		// Only the first `buttons` labels are read and the rest stay null. Any value of 3 or more
		// reads all three.
		if (buttons >= 1)
			button1 = intent.getStringExtra("button1");
		if (buttons >= 2)
			button2 = intent.getStringExtra("button2");
		if (buttons >= 3)
			button3 = intent.getStringExtra("button3");

		// Save the info to the shared prefs so it can be shown in the on-open
		// pop up
		TalkzToolkit.setPushDialog(context, message, buttons, button1, button2,
				button3);

		// Show an Android native Push Alert.
		showPush(context, message);
	}

	private void showPush(Context context, String message) {
		// Build the Notification
		int notificationDefaults = NotificationCompat.DEFAULT_SOUND
				| NotificationCompat.DEFAULT_VIBRATE
				| NotificationCompat.DEFAULT_LIGHTS;
		Resources res=context.getResources();
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setLargeIcon(BitmapFactory.decodeResource(res,R.drawable.trump_icon)).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(res.getString(R.string.app_name))
				.setContentText(message).setAutoCancel(true)
				.setDefaults(notificationDefaults); // Includes Vibration, Lights
													// and Sound

		Intent resultIntent = new Intent(context, MainActivity.class);

		// Create the stack builder and add the intent, which inflates the back
		// stack
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds MainActivity's declared parents so Back from the notification follows the app
		// hierarchy.
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		// Get the pending intent containing the entire back stack
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for every push.
		mBuilder.setContentIntent(resultPendingIntent);

		// Post the notification
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// Save the token locally and send it to the TalkzToolkit server
		TalkzToolkit.savePushToken(context, registrationId);
		TalkzToolkit.sendPushToken(context);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// No-op
	}

	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { SENDER_ID };
	}
}
