/*
 * Drives MainActivity under Robolectric against the local Talkz server that Phone.talkz() starts
 * and points talkz.server at. Playing typed, entered or spoken text gives a video URL under that
 * server's /video/ path; share first asks for storage permission, then sends the saved trump.mp4;
 * the ad button shows and opens an ad the server served; Play and Share show up as Tracker hits.
 * Background results are awaited with Phone.until, which idles the main looper while it polls, so
 * work posted to the main thread runs.
 */
package org.obvilor.trump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.obvilor.trump.Phone.until;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import talkz.TalkzServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private TalkzServer talkz;
	private MainActivity activity;
	private ShadowActivity screen;
	private EditText text;
	private Button play, share, speak, ad;
	private VideoView video;

	@Before
	public void start() throws Exception {
		talkz = Phone.talkz();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		screen = shadowOf(activity);
		text = activity.findViewById(R.id.inputText);
		play = activity.findViewById(R.id.button);
		share = activity.findViewById(R.id.shareButton);
		speak = activity.findViewById(R.id.button3);
		ad = activity.findViewById(R.id.adButton);
		video = activity.findViewById(R.id.videoView);
	}

	/**
	 * The path last given to the VideoView, as its Robolectric shadow recorded it.
	 */
	private String playing() {
		return ((ShadowVideoView) shadowOf(video)).getVideoPath();
	}

	/** Waits until the VideoView has been given a new video, and returns its URL. */
	private String played(String before) throws InterruptedException {
		// Comparing with before lets a later play of another text count as a new video.
		until(() -> playing() != null && !playing().equals(before));
		return playing();
	}

	/**
	 * Maps the ad button's text back to the link TalkzServer.ADS pairs with it; null means the
	 * button does not show a served ad yet, such as its initial "Ad".
	 */
	private static String servedLink(CharSequence adText) {
		for (String[] served : TalkzServer.ADS)
			if (served[0].equals(adText.toString()))
				return served[1];
		return null;
	}

	@Test
	public void startShowsTitleImageAndServedAd() throws Exception {
		assertEquals("Trump Voice Changer TTS", activity.getTitle());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.INVISIBLE, share.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
		// The ad is downloaded on another thread, so the test polls until a served text appears.
		until(() -> servedLink(ad.getText()) != null);
	}

	@Test
	public void playPlaysTheVideoServedForTheText() throws Exception {
		View spinner = activity.findViewById(R.id.progressBar), image = activity.findViewById(R.id.imageView);
		text.setText("hello there!");
		play.performClick();
		String first = played(null);
		assertTrue(first, first.startsWith(talkz.base + "/video/"));
		// The spinner stays visible until the video is prepared.
		assertEquals(View.VISIBLE, spinner.getVisibility());

		ShadowVideoView player = shadowOf(video);
		// The test calls the listeners the activity set on the VideoView itself, since nothing is
		// really played.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(View.INVISIBLE, spinner.getVisibility());
		// While the video plays, Play is disabled and the image hidden; completion turns Play back
		// on, shows the image and sets the video GONE.
		assertFalse(play.isEnabled());
		assertEquals(View.INVISIBLE, image.getVisibility());
		player.getOnCompletionListener().onCompletion(null);
		assertTrue(play.isEnabled());
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.GONE, video.getVisibility());

		text.setText("another line");
		play.performClick();
		// Another text must give another URL, and the video view is shown again for it.
		assertNotEquals(first, played(first));
		assertEquals(View.VISIBLE, video.getVisibility());

		// Text of only spaces counts as empty and is expected to give the "No Text Entered" toast.
		text.setText("  ");
		play.performClick();
		assertTrue(ShadowToast.showedToast("No Text Entered"));
	}

	@Test
	public void enterKeyHidesKeyboardAndPlays() throws Exception {
		text.setText("by the enter key");
		// Only a key-down Enter is dispatched, and that alone is expected to start playing.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(played(null).startsWith(talkz.base + "/video/"));
	}

	@Test
	public void speakPlaysTheRecognizedTextOrTheTextAsItIs() throws Exception {
		speak.performClick();
		// Speak is expected to start speech recognition for a result, with request code 100.
		ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		assertEquals(100, asked.requestCode);

		ArrayList<String> heard = new ArrayList<String>(Arrays.asList("spoken words", "spoken word"));
		// The recognizer returns two guesses; only the first, "spoken words", is expected in the
		// text field.
		screen.receiveResult(asked.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("spoken words", text.getText().toString());
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.INVISIBLE, speak.getVisibility());
		String spoken = played(null);

		text.setText("typed before cancel");
		// A cancelled recognition keeps the typed text and still plays it, so a new URL appears.
		screen.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertEquals("typed before cancel", text.getText().toString());
		assertNotEquals(spoken, played(spoken));
	}

	@Test
	public void clearEmptiesTheTextAndBringsSpeakBack() {
		Button clear = activity.findViewById(R.id.clearButton);
		// Share shown and speak hidden beforehand prove clear swaps them back even with empty
		// text; the "Text Cleared" toast comes only when there was text to clear.
		share.setVisibility(View.VISIBLE);
		speak.setVisibility(View.INVISIBLE);
		clear.performClick();
		assertEquals(View.INVISIBLE, share.getVisibility());
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertFalse(ShadowToast.showedToast("Text Cleared"));
		text.setText("some text");
		clear.performClick();
		assertEquals("", text.getText().toString());
		assertTrue(ShadowToast.showedToast("Text Cleared"));
	}

	@Test
	public void shareAsksForStorageThenSendsTheSavedVideo() throws Exception {
		text.setText("share me");
		share.performClick();
		// Without the permission, share requests it with request code 200, which Robolectric also
		// records as a started ACTION_REQUEST_PERMISSIONS activity.
		assertEquals(200, screen.getLastRequestedPermission().requestCode);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.getNextStartedActivity().getAction());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		share.performClick();
		play.performClick();
		String first = played(null);
		// The tasks run in turn, so the share before any video has ended: it sent nothing.
		assertNull(screen.getNextStartedActivity());
		share.performClick();
		// The send intent comes after the video is saved, so the test polls for it.
		until(() -> screen.peekNextStartedActivity() != null);
		Intent send = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		// The stream extra is a file Uri; the file must hold exactly the body the server gives for
		// "share me", and a media scanner broadcast for the same file must have been sent.
		File saved = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("trump.mp4", saved.getName());
		assertEquals(TalkzServer.sticker("share me"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));

		// With external storage reported as unknown, share still lets the new text play but must
		// start no activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
		text.setText("no storage");
		share.performClick();
		play.performClick();
		played(first);
		assertNull(screen.getNextStartedActivity());

		text.setText("");
		share.performClick();
		assertTrue(ShadowToast.showedToast("No Text Entered"));
	}

	@Test
	public void adTapOpensTheServedLink() throws Exception {
		until(() -> servedLink(ad.getText()) != null);
		String link = servedLink(ad.getText());
		ad.performClick();
		Intent open = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse(link), open.getData());
	}

	@Test
	public void adTapBeforeAnyAdLoadsOne() throws Exception {
		// Nothing is expected to listen on loopback port 1, so both the new activity's ad download
		// and this test's fail.
		System.setProperty("talkz.server", "http://127.0.0.1:1");
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		TalkzAdvertisement[] got = { new TalkzAdvertisement() };
		// got starts non-null, so the wait below ends only once the failed download has handed
		// null to the callback.
		TalkzAdvertisement.GetAdToDisplay(adInstance -> got[0] = adInstance);
		until(() -> got[0] == null);
		Button offlineAd = offline.findViewById(R.id.adButton);
		assertEquals("Ad", offlineAd.getText().toString());

		// Points talkz.server back at the working server; tapping the ad while it still reads "Ad"
		// is expected to download one.
		Phone.talkz();
		offlineAd.performClick();
		until(() -> servedLink(offlineAd.getText()) != null);
	}

	@Test
	public void playAndShareAreTracked() throws Exception {
		text.setText("tracked");
		play.performClick();
		// Share is clicked without storage permission, yet its hit is still expected.
		share.performClick();
		// The Tracker logs each hit under the tag "Tracker", so Robolectric's captured log holds
		// the event parameters.
		String hits = ShadowLog.getLogsForTag("Tracker").toString();
		assertTrue(hits, hits.contains("action=Play"));
		assertTrue(hits, hits.contains("action=Share"));
	}
}
