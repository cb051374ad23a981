package com.braretix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Lets background work (AsyncTasks, the park server) and the main looper run in tests. */
public final class Wait {

	private Wait() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The ten seconds are wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// The looper is idled before every check, so even a condition that already holds gets
			// one run of pending work.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			// Gives background threads time to make progress between checks.
			Thread.sleep(20);
		}
	}

	/** Waits until the background work of the AsyncTasks started so far is done (they run one after another). */
	public static void background() throws Exception {
		// An empty task queued behind the others. Because the executor is serial, it completes
		// only after every task queued before it. A timeout throws instead of failing.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(10, TimeUnit.SECONDS);
	}

	/** Lets the main looper's clock run on, e.g. past a postDelayed. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next Activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an Activity and returns its intent. */
	public static Intent started() throws Exception {
		final Intent[] next = new Intent[1];
		// nextStarted removes the intent it returns, so it is kept in the array rather than read
		// twice.
		until(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}
}
