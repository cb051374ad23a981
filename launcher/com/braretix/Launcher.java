/*
 * Drives the app's start flow as a JUnit test under Robolectric. It builds Splash and pumps the
 * main looper until Splash starts another Activity. It then builds each started Activity in turn
 * from its recorded Intent and prints every screen with its visible texts. The flow depends on the
 * application shadow recording started Intents, which getNextStartedActivity pops one at a time.
 */
package com.braretix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host (Robolectric stands in for the device): launches Splash, lets its
 * update check and its delay pass, follows each Activity it starts and prints every screen
 * reached with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
		print(activity);
		Intent next = null;
		// Polls for at most 200 rounds. Each round sleeps 50 ms of real time so background work
		// such as an update check can run, then advances the looper clock by 100 ms. Splash
		// therefore gets about 20 s of simulated time, after which next stays null and the while
		// loop is skipped.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		while (next != null) {
			// Builds the next screen from the recorded Intent so its extras, e.g. canUpdate, reach
			// it. The named class must be an Activity subclass or asSubclass throws.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			print(activity);
			// Runs any posted work so whatever the new screen starts at once is recorded before
			// the next pop. The chain ends when a screen starts nothing.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + activity.getClass().getSimpleName()
				+ (activity.getIntent().hasExtra("canUpdate")
						? " (canUpdate=" + activity.getIntent().getBooleanExtra("canUpdate", false) + ")" : "")
				+ "\n  texts:" + texts);
	}

	/**
	 * Depth-first walk. A view that is not VISIBLE prunes its whole subtree, so texts under GONE
	 * or INVISIBLE parents are skipped. Buttons and EditTexts count as TextViews, and empty ones
	 * add nothing.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
