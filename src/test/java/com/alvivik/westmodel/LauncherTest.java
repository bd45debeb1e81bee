/*
 * Checks the launcher screen. It resolves the app's launcher activity from the manifest as a home
 * screen would, then checks the two tabs and their labels, the activity each tab shows, and that
 * the exit menu item finishes the launcher together with both tab activities.
 */
package com.alvivik.westmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Before
	public void clear() {
		// Emptied first because the Library tab copies the bundled album when it starts.
		Host.clearAlbums();
	}

	private WallPapersActivity launch() throws Exception {
		// Restricted to this package, so only the app's own launcher entry resolves.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).activityInfo;
		Class<? extends Activity> launcher = Class.forName(info.name).asSubclass(Activity.class);
		// The cast fails if the manifest's launcher is not WallPapersActivity.
		return (WallPapersActivity) Robolectric.buildActivity(launcher, main).setup().get();
	}

	private static String label(TabHost tabHost, int tab) {
		// android.R.id.title is the TextView in Android's default tab indicator, which RealTabSpec
		// lets TabSpec create.
		return ((TextView) tabHost.getTabWidget().getChildTabViewAt(tab).findViewById(android.R.id.title))
				.getText().toString();
	}

	@Test
	public void launcherShowsLibraryTabAndWebTab() throws Exception {
		WallPapersActivity launcher = launch();
		TabHost tabHost = launcher.getTabHost();

		assertEquals(2, tabHost.getTabWidget().getTabCount());
		assertEquals("Library", label(tabHost, 0));
		assertEquals("Web", label(tabHost, 1));
		// The Library tab is shown first, and its activity is a ListImgActivity.
		assertEquals(0, tabHost.getCurrentTab());
		assertTrue(launcher.getLocalActivityManager().getCurrentActivity() instanceof ListImgActivity);

		tabHost.setCurrentTab(1);
		assertTrue(launcher.getLocalActivityManager().getCurrentActivity() instanceof WallPaperWebActivity);
	}

	@Test
	public void exitFinishesLauncherAndBothTabs() throws Exception {
		WallPapersActivity launcher = launch();
		// Captured before switching, because getCurrentActivity afterwards returns the Web tab's
		// activity.
		Activity library = launcher.getLocalActivityManager().getCurrentActivity();
		launcher.getTabHost().setCurrentTab(1);
		Activity web = launcher.getLocalActivityManager().getCurrentActivity();

		launcher.onCreateOptionsMenu(new RoboMenu(launcher));
		// Menu.FIRST is the exit item. Both tab activities must be finishing too, not only the
		// launcher.
		shadowOf((Activity) launcher).clickMenuItem(Menu.FIRST);

		assertTrue(launcher.isFinishing());
		assertTrue(library.isFinishing());
		assertTrue(web.isFinishing());
	}
}
