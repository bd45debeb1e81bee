/*
 * Runs the launcher activity like the app's entry point and visits both tabs. Each tab's decor
 * view is drawn into a bitmap and written as a PNG under target. It asserts nothing; its output is
 * the printed activity names and the two images.
 */
package com.alvivik.westmodel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here, as the launcher icon does: the README's start
 * command. Prints what each tab holds and saves each tab's screen to target/tab1.png and
 * target/tab2.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {
	@Test
	public void start() throws Exception {
		WallPapersActivity launcher = Robolectric.buildActivity(WallPapersActivity.class).setup().get();
		TabHost tabs = launcher.getTabHost();
		for (int tab = 0; tab < 2; tab++) {
			tabs.setCurrentTab(tab);
			// Runs what the tab switch posted, so the tab's activity is current before it is named
			// and drawn.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Activity shown = launcher.getLocalActivityManager().getCurrentActivity();
			System.out.println("tab" + (tab + 1) + ": " + shown.getClass().getSimpleName());
			View screen = launcher.getWindow().getDecorView();
			// The decor view's laid-out size; createBitmap throws if either side is 0.
			Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(picture));
			// The target folder must already exist, or FileOutputStream throws. PNG is lossless,
			// so the 100 has no effect.
			try (OutputStream png = new FileOutputStream("target/tab" + (tab + 1) + ".png")) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		}
	}
}
