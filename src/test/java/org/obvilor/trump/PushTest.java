/*
 * Follows push messages through the app under Robolectric: the first start of MainActivity
 * registers with GCM and the token reaches the Talkz server; a received message posts a
 * notification that opens MainActivity; and the next start shows it in a dialog whose buttons
 * close it or open their link, after which the message is gone. The services the app starts are
 * run by hand through Phone.runStartedServices, which hands each queued intent to
 * GCMIntentService.
 */
package org.obvilor.trump;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import talkz.TalkzServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private TalkzServer talkz;
	private Application app;

	@Before
	public void setUp() throws Exception {
		talkz = Phone.talkz();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the services the start queued, such as registration, so their effects are in place
	 * before a test checks them.
	 */
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Phone.runStartedServices();
		return activity;
	}

	/** GCM delivers a push message to the app. */
	private void push(String message, String buttons, String... labels) {
		// Built like a GCM RECEIVE broadcast with the app's package as category; labels become
		// extras button1, button2 and so on.
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("buttons", buttons);
		for (int i = 0; i < labels.length; i++)
			receive.putExtra("button" + (i + 1), labels[i]);
		app.sendBroadcast(receive);
		// Exactly one service start is expected, for this one message.
		assertEquals(1, Phone.runStartedServices());
	}

	@Test
	public void startRegistersOnceAndSendsTheTokenToTalkz() {
		start();
		// The token is read from the "talkz" preferences under "pushToken", where
		// TalkzToolkit.savePushToken keeps it.
		String token = app.getSharedPreferences("talkz", Context.MODE_PRIVATE).getString("pushToken", null);
		assertTrue(token, talkz.pushTokens.contains(token));
		// The second start finds the saved token, so registerForPush does not register again and
		// no service starts.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, Phone.runStartedServices());
	}

	@Test
	public void messagePostsANotificationAndIsShownOnTheNextStart() {
		// Only two buttons are announced although three labels are sent; the positive button is
		// expected to stay without text.
		push("Hello from Talkz", "2", "OK", "More|https://talkz.example/more", "Not read");
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello from Talkz", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
		// The last of the PendingIntent's saved intents is the one expected to open MainActivity.
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hello from Talkz", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("More", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void dialogButtonsDismissOrOpenTheirLinkOnce() throws Exception {
		// A browser is registered only for the news link, so "unhandled:news" resolves to no
		// activity.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "a.browser";
		browser.activityInfo.name = "a.browser.Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://talkz.example/news")), browser);
		push("News", "3", "Close", "Read|https://talkz.example/news", "Open|unhandled:news");
		MainActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		// The plain label dismisses; the two link buttons are still clicked afterwards on the
		// closed dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// No activity handles this button's link, so the click is expected to start nothing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Uri.parse("https://talkz.example/news"), shadowOf(activity).getNextStartedActivity().getData());

		// A new start must show no dialog, since showPushDialog removed the message after showing
		// it.
		ShadowAlertDialog.reset();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(TalkzToolkit.shouldShowPushDialog(activity));
	}
}
