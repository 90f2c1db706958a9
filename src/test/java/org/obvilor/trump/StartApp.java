/*
 * Starts MainActivity against the local Talkz server, waits until the ad button no longer reads
 * "Ad", runs the services the app started, then prints the title and a depth-first list of the
 * visible views.
 */
package org.obvilor.trump;

import static org.obvilor.trump.Phone.until;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity on the Talkz stand-in and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone.talkz();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button ad = activity.findViewById(R.id.adButton);
		until(() -> !ad.getText().toString().equals("Ad"));
		Phone.runStartedServices();
		System.out.println("Title: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not VISIBLE leaves its whole subtree out of the list.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		else if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
			System.out.println(view.getClass().getSimpleName());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
