/*
 * Shared test set-up for a Robolectric host. Shadows that implement nothing let Android's real tab
 * classes run, one shadow turns off the SDK-sandbox check, and another keeps the wallpaper size
 * hint. Helpers empty the album folder before each test. They also run the main looper while
 * polling a condition. A default uncaught-exception handler, set once when the class loads,
 * records crashes on background threads so that awaitAppThreads can report them instead of letting
 * them pass unseen.
 */
package com.alvivik.westmodel;

import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.app.WallpaperManager;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The host set-up that the tests share (robolectric.properties names these shadows), and the
 * album folder that the app writes to on this machine.
 */
public final class Host {
	/**
	 * An absolute path on the machine running the tests.
	 */
	static final File WALLPAPER = new File("/sdcard/wallpaper");

	/** Implements nothing, so that Android's own TabHost runs instead of Robolectric's fake. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Implements nothing, so that Android's own TabSpec makes the indicators and contents. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Implements nothing, so that Android's own TabActivity starts the tabs' activities. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(SdkSandboxActivityAuthority.class)
	public static class NoSdkSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Every intent is treated as an ordinary activity intent, never as one for the SDK
			// sandbox.
			return false;
		}
	}

	/** Keeps the size hint that a launcher gives, which Robolectric leaves at 0. */
	@Implements(WallpaperManager.class)
	public static class LauncherWallpaperManager extends ShadowWallpaperManager {
		/**
		 * Static because Robolectric can make several shadow instances; reset() clears them
		 * between tests.
		 */
		private static int width;
		private static int height;

		@Implementation
		protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
			// Only stored, so the getters below return exactly what the app or test suggested, for
			// example 90 by 160.
			width = minimumWidth;
			height = minimumHeight;
		}

		@Implementation
		protected int getDesiredMinimumWidth() {
			return width;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return height;
		}

		@Resetter
		public static void reset() {
			width = 0;
			height = 0;
			// The parent's own static state must be cleared as well, so the base reset still runs.
			ShadowWallpaperManager.reset();
		}
	}

	static void clearAlbums() {
		// Removes the bundled album too, so the next screen built copies it again.
		delete(WALLPAPER);
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion; a
		// missing WALLPAPER folder is therefore fine.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Runs after the children because File.delete fails on a non-empty folder; its result is
		// ignored.
		file.delete();
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	static boolean await(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the ten seconds. The condition is checked before each sleep, so
		// a condition already true returns without idling the looper.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more so a condition that became true in the last round still counts.
		return done.getAsBoolean();
	}

	/**
	 * Volatile because the handler writes it on the crashing thread and awaitAppThreads reads it
	 * on the test thread; only the latest crash is kept.
	 */
	private static volatile Throwable crash;

	/**
	 * Runs the main looper until the app's own threads (downloads, image fetches) have ended;
	 * false if one is still running or one ended with an exception, which would crash the app.
	 */
	static boolean awaitAppThreads() throws InterruptedException {
		boolean ended = await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getClass().getName().startsWith("com.alvivik.westmodel")));
		// Delivers the messages that threads posted just before they ended, such as a download's
		// reply.
		shadowOf(Looper.getMainLooper()).idle();
		Throwable crashed = crash;
		// Cleared so that a crash fails only this call and not later ones.
		crash = null;
		return ended && crashed == null;
	}

	static {
		// Applies to every thread without its own handler. The exception is recorded and nothing
		// is rethrown.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
	}
}
