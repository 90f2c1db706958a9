/*
 * Lets the user type or dictate text, turns it into a talking video, plays it and shares it.
 * convertTts sends the URL-encoded text to the TalkzToolkit server's create endpoint. DownloadTask
 * reads the JSON reply in the background, keeps its videoUrl in urlLink and plays it in the
 * VideoView. sharePost runs DownloadVideoTask, which saves the video behind urlLink to Downloads
 * and hands it to ACTION_SEND, so sharing needs a prior successful conversion. The ad button is
 * filled through a TalkzAdvertisement callback, and actions are reported to the analytics Tracker.
 */
package org.obvilor.trump;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	Button adButton;
	private TalkzAdvertisement adToDisplay;
	String adUrl;
	Button playButton, shareButton, speakButton;
	public ImageView image_trump;
	EditText inputText;
	public Tracker mTracker;
	public String urlLink = "";

	private ProgressBar spinner;
	Toast toast;
	private final int REQ_CODE_SPEECH_INPUT = 100;
	/**
	 * Both timeouts are in milliseconds and are used only by DownloadVideoTask. DownloadTask keeps
	 * the connection defaults.
	 */
	private final int TIMEOUT_CONNECTION = 5000;
	private final int TIMEOUT_SOCKET = 30000;

	/**
	 * Launches the platform recognizer for free-form speech in the device language. With no
	 * recognizer installed, the exception is only printed.
	 */
	public void speakButton(View view) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);

		} catch (ActivityNotFoundException a) {
			a.printStackTrace();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		speakButton = findViewById(R.id.button3);

		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == RESULT_OK && null != data) {

				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// The recognizer lists the best match first in EXTRA_RESULTS. Only that match is
				// used, and it replaces the current text.
				inputText.setText(result.get(0));

			}
			break;
		}

		}
		// These lines run after any result, so a cancelled recognition re-sends the text already
		// in the field, or only shows a toast when the field is blank.
		shareButton.setVisibility(View.VISIBLE);
		speakButton.setVisibility(View.INVISIBLE);
		convertTts(null);
	}

	public void showAToast(String st) {
		// Cancelling the previous toast makes rapid calls replace the message instead of queueing
		// behind it.
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(this, st, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void clearText(View view) {
		speakButton = findViewById(R.id.button3);
		inputText = findViewById(R.id.inputText);

		// Both branches reset the buttons to the speak state. Only non-blank text is cleared and
		// announced.
		if (inputText.getText().toString().trim().length() <= 0) {
			shareButton.setVisibility(View.INVISIBLE);
			speakButton.setVisibility(View.VISIBLE);

		} else {
			inputText.setText("");
			showAToast("Text Cleared");
			shareButton.setVisibility(View.INVISIBLE);
			speakButton.setVisibility(View.VISIBLE);

		}

	}

	public void sharePost(View view) {
		// From API 23, writing storage needs a runtime grant. Without it, this tap only requests
		// permission with code 200 and starts no download.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				if (inputText.getText().toString().trim().length() <= 0) {
					showAToast("No Text Entered");

				} else if (inputText.getText().toString().trim().length() > 0) {
					DownloadVideoTask downloadVideo = new DownloadVideoTask();
					downloadVideo.execute(urlLink);
				}
			} else {
				requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 200);

			}
		} else {
			if (inputText.getText().toString().trim().length() <= 0) {
				showAToast("No Text Entered");

			} else if (inputText.getText().toString().trim().length() > 0) {
				DownloadVideoTask downloadVideo = new DownloadVideoTask();
				downloadVideo.execute(urlLink);
			}

		}

		mTracker.send(new HitBuilders.EventBuilder().setCategory("General").setAction("Share").build());
	}

	public void convertTts(View view) {
		// Blank input only shows a toast; no request is sent.
		if (inputText.getText().toString().trim().length() <= 0) {
			showAToast("No Text Entered");
			return;

		}

		try {
			// Encoding makes spaces and symbols fit inside the query string; for example, a b
			// becomes a+b.
			String encodedText = URLEncoder
					.encode(inputText.getText().toString(), "UTF-8");
			if (encodedText == null) {
				spinner.setVisibility(View.INVISIBLE);
				playButton.setEnabled(true);
				shareButton.setEnabled(true);

			}

			DownloadTask downloadTask = new DownloadTask();
			// The reply is parsed in DownloadTask.onPostExecute. The API key and sticker id are
			// fixed in the query.
			downloadTask.execute(TalkzToolkit.server() + "/rest/v1/create?apikey=YOUR_TALKZ_API_KEY&text=" + encodedText + "&stickerid=162&format=json" );
					

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mTracker.send(new HitBuilders.EventBuilder().setCategory("General").setAction("Play").build());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Portrait is locked before super.onCreate, so the activity is created in that
		// orientation.
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		loadAd();

		setTitle("Trump Voice Changer TTS");
        // Obtain the shared Tracker instance.
        googleAnalytics application = (googleAnalytics) getApplication();
        mTracker = application.getDefaultTracker();

		playButton = findViewById(R.id.button);
		playButton.setEnabled(true);

		shareButton = findViewById(R.id.shareButton);
		shareButton.setVisibility(View.INVISIBLE);

		spinner = findViewById(R.id.progressBar);
		spinner.setVisibility(View.INVISIBLE);

		image_trump = findViewById(R.id.imageView);
		image_trump.setVisibility(View.VISIBLE);

		inputText = findViewById(R.id.inputText);
		inputText.setMovementMethod(new ScrollingMovementMethod());
		inputText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter hides the soft keyboard and converts at once. Returning false leaves the
				// key event unconsumed, so the EditText still handles it.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);

					convertTts(null);

				}
				return false;

			}
		});
		// Push registration goes through TalkzToolkit. A message saved earlier by the push
		// receiver is shown as a dialog when TalkzToolkit reports one pending.
		TalkzToolkit.registerForPush(this);

		if (TalkzToolkit.shouldShowPushDialog(this))
			TalkzToolkit.showPushDialog(this);
	}

	public void adButton1(View view) {

		loadAd();

	}

	private void loadAd() {

		adButton = findViewById(R.id.adButton);

		// The returned ad is stored now, and the callback overwrites it with the delivered
		// instance. A null delivery leaves the button unchanged.
		adToDisplay = TalkzAdvertisement
				.GetAdToDisplay(new TalkzAdvertisementCallback() {
					public void downloadComplete(final TalkzAdvertisement adInstance) {

						// Make sure the ad is valid
						if (adInstance != null) {

							adButton.post(new Runnable() {
								public void run() {
									adButton.setText(adInstance.text);
								}
							});

							adButton.setText(adInstance.text);

							adToDisplay = adInstance;
							// adUrl is read at click time, so the most recently delivered ad
							// decides where a click goes.
							adUrl = adInstance.actionLink;
							adButton = findViewById(R.id.adButton);
							adButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									mTracker.send(new HitBuilders.EventBuilder().setCategory("Ads").setAction("Clicked Ad").build());
									Intent i = new Intent(Intent.ACTION_VIEW)
											.setData(Uri.parse(String
													.valueOf(adUrl)));
									startActivity(i);
								}
							});

						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen restores the placeholder image and requests a fresh ad.
		image_trump.setVisibility(View.VISIBLE);
		loadAd();

	}

	public class DownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			loadAd();

			String result = "";
			URL url;
			HttpURLConnection urlConnection = null;
			try {
				url = new URL(urls[0]);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream in = urlConnection.getInputStream();
				InputStreamReader reader = new InputStreamReader(in);
				// Reads one char at a time until -1 marks the end of the stream. The reader uses
				// the platform default charset.
				int data = reader.read();
				while (data != -1) {
					char current = (char) data;
					result += current;
					data = reader.read();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {

				// The toast and the view change are posted to the UI thread. result is then
				// returned empty or partly read.
				runOnUiThread(new Runnable() {
					public void run() {
						showAToast("Error in connection");
						adButton.setVisibility(View.GONE);

					}
				});

			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			loadAd();

			try {
				
				final ImageView image_trump = findViewById(R.id.imageView);
				image_trump.setVisibility(View.VISIBLE);

				// An empty or partial body throws JSONException here, and the exception is only
				// printed: the image stays visible and nothing plays.
				JSONObject jsonObj = new JSONObject(result);
				String stickerUrl = jsonObj.getString("videoUrl");
				// Kept for DownloadVideoTask, so sharing always uses the last generated video.
				urlLink = stickerUrl;
				final VideoView videoView = findViewById(R.id.videoView);

				playButton.setEnabled(true);
				videoView.setOnPreparedListener (new MediaPlayer.OnPreparedListener() {
          

						public void onPrepared(MediaPlayer mp) {
							image_trump.setVisibility(View.INVISIBLE);
							Log.i("Test4", "t4");
			
							videoView.start();
							

							
							// playButton stays disabled during playback and is re-enabled in onCompletion.
							playButton.setEnabled(false);
							

							spinner.setVisibility(View.INVISIBLE);
							
							
						}
						
					

				});
				// Shown while the video prepares, and hidden again in onPrepared or onCompletion.
				spinner.setVisibility(View.VISIBLE);
				
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							public void onCompletion(MediaPlayer mp) {

								playButton.setEnabled(true);
								shareButton.setEnabled(true);
								
								videoView.setVisibility(View.GONE);
								image_trump.setVisibility(View.VISIBLE);
								spinner.setVisibility(View.INVISIBLE);

							}

						});

				// An earlier onCompletion may have hidden the VideoView, so it is shown again
				// before setVideoPath starts the preparation that leads to onPrepared.
				videoView.setVisibility(View.VISIBLE);

				videoView.setVideoPath(stickerUrl);
			

			}
			
			catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	public class DownloadVideoTask extends AsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... urls) {
			File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

			if (downloadDir == null) {
				return null;
			} else {
				downloadDir.mkdirs();
				// The name is fixed, so each share overwrites the previous trump.mp4.
				File file = new File(downloadDir, "trump.mp4");
				try {
					// Reads the urlLink field rather than the task argument. If no conversion has
					// run, urlLink is empty, new URL throws MalformedURLException and the task
					// returns null.
					URL url = new URL(urlLink);
					URLConnection ucon = url.openConnection();
					ucon.setReadTimeout(TIMEOUT_SOCKET);
					ucon.setConnectTimeout(TIMEOUT_CONNECTION);

					InputStream is = ucon.getInputStream();
					// Copies in 5120-byte chunks. Only len bytes are written each time, so a short
					// final read adds no stale bytes.
					BufferedInputStream inStream = new BufferedInputStream(is,5120);
					FileOutputStream outStream = new FileOutputStream(file);
					byte[] buff = new byte[5120];
					int len;
					while ((len = inStream.read(buff)) != -1) {
						outStream.write(buff, 0, len);
					}

					outStream.flush();
					outStream.close();
					inStream.close();

				} catch (MalformedURLException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				// The media scanner broadcast makes the new file visible to gallery and media
				// apps.
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(Uri.fromFile(file));
				getApplicationContext().sendBroadcast(mediaScanIntent);
				return file;
			}

		}

		@Override
		public void onPostExecute(File file) {
			super.onPostExecute(file);
			// Null when there was no storage or the download failed: nothing is shared.
			if (file == null)
				return;
			Intent intent = new Intent(Intent.ACTION_SEND);

			// The type lets apps that accept mp4 video offer themselves. The file Uri goes in
			// EXTRA_STREAM.
			intent.setType("video/mp4");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

			startActivity(intent);
		}
	}

}
