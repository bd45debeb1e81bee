/*
 * Checks the Web tab by playing the WebView's part through Robolectric's shadow. It seeds the
 * history, calls the app's WebViewClient directly, and presses menu items. The browsing test
 * covers the start page, the progress dialog, link handling, page hints and Back. The others cover
 * collecting an album, setting a wallpaper scaled to the launcher's size hint, and
 * FromNet2LocalHandler's download and reply.
 */
package com.alvivik.westmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * The site's base URL; page paths are appended to it directly.
	 */
	private final String site = RuntimeEnvironment.getApplication().getString(R.string.www_name);

	private WallPaperWebActivity web;
	private WebView view;
	private WebViewClient client;

	@Before
	public void openWebTab() {
		Host.clearAlbums();
		// Emptying first makes the collect tests start with only the bundled album.
		web = Robolectric.buildActivity(WallPaperWebActivity.class).setup().get();
		view = web.findViewById(R.id.webView1);
		client = shadowOf(view).getWebViewClient();
		// Seeds the history with the start page, so Back from later pages has an entry to return
		// to.
		shadowOf(view).pushEntryToHistory(site + "index1.html");
	}

	/** Plays the WebView: the user follows a link and the page loads. */
	private void follow(String url) {
		// true means the app takes the link and loads it into the view itself, which
		// getLastLoadedUrl then shows.
		assertTrue(client.shouldOverrideUrlLoading(view, url));
		// Records the page in the history, as a real WebView would once it navigates.
		shadowOf(view).pushEntryToHistory(url);
		client.onPageFinished(view, url);
	}

	private void menu(int item) {
		web.onCreateOptionsMenu(new RoboMenu(web));
		// Item ids as the app assigns them: Menu.FIRST collects, 2 sets a wallpaper and 3 reloads.
		shadowOf((Activity) web).clickMenuItem(item);
	}

	@Test
	public void browsingLoadsSiteFollowsLinksAndShowsNotices() {
		assertEquals(site + "index1.html", shadowOf(view).getLastLoadedUrl());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The dialog from loading the start page closes when the page finishes.
		client.onPageFinished(view, site + "index1.html");
		assertFalse(progress.isShowing());
		progress.show();
		// It also closes on a load error; -2 is WebViewClient.ERROR_HOST_LOOKUP.
		client.onReceivedError(view, -2, "unreachable", site + "index1.html");
		assertFalse(progress.isShowing());

		follow(site + "desert/grid.html");
		assertEquals(site + "desert/grid.html", shadowOf(view).getLastLoadedUrl());
		// A grid page gives the collect hint, and an image page gives the wallpaper hint.
		assertEquals("Menu: collect this album", ShadowToast.getTextOfLatestToast());
		follow(site + "desert/img/1.jpg");
		assertEquals("Menu: set this image as wallpaper", ShadowToast.getTextOfLatestToast());
		RoboMenu shown = new RoboMenu(web);
		// This menu is built while the image page shows.
		web.onCreateOptionsMenu(shown);

		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(site + "desert/grid.html", view.getOriginalUrl());
		assertNotNull(shown.findItem(Menu.FIRST));
		// After Back to the grid page, the same menu holds the collect item and no wallpaper item.
		assertNull(shown.findItem(2));
		menu(3);
		// Item 3 loads the page now shown, the grid, again.
		assertEquals(site + "desert/grid.html", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void collectDownloadsCoverAndListShowsAlbum() throws Exception {
		follow(site + "desert/grid.html");
		menu(Menu.FIRST);

		File cover = new File(Host.WALLPAPER, "desert/index.jpg");
		// Collecting runs off the UI thread, so the test waits for its notice.
		assertTrue(Host.await(() -> "Album collected".equals(ShadowToast.getTextOfLatestToast())));
		// The cover is the site album's img/index.jpg, saved into the local album folder.
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/wallpaper/desert/img/index.jpg").toPath()),
				Files.readAllBytes(cover.toPath()));
		WallPapersActivity launcher = Robolectric.buildActivity(WallPapersActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView albums = launcher.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listView1);
		// The list now holds the bundled album and desert.
		assertEquals(2, albums.getAdapter().getCount());
	}

	@Test
	public void collectLeavesCoverAlreadyOnDisk() throws Exception {
		File cover = new File(Host.WALLPAPER, "desert/index.jpg");
		cover.getParentFile().mkdirs();
		// A cover already present, holding one byte.
		Files.write(cover.toPath(), new byte[] {7});
		follow(site + "desert/grid.html");
		menu(Menu.FIRST);
		assertTrue(Host.awaitAppThreads());

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Album collected", ShadowToast.getTextOfLatestToast());
		assertEquals(WallPapersActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The cover is not downloaded again, and its byte is unchanged.
		assertArrayEquals(new byte[] {7}, Files.readAllBytes(cover.toPath()));
	}

	@Test
	public void setWallpaperFetchesOffTheUiThreadAndScalesSiteImage() throws Exception {
		WallpaperManager wallpapers = WallpaperManager.getInstance(web);
		// Kept by LauncherWallpaperManager so the app can scale to it.
		wallpapers.suggestDesiredDimensions(90, 160);
		follow(site + "desert/img/9.jpg");
		menu(2);
		assertTrue(Host.awaitAppThreads());
		// 9.jpg is absent from the site, so no wallpaper is set and the hint remains the latest
		// notice.
		assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
		assertEquals("Menu: set this image as wallpaper", ShadowToast.getTextOfLatestToast());

		follow(site + "desert/img/1.jpg");
		menu(2);
		// The hint shows first; the image is fetched on another thread.
		assertEquals("Menu: set this image as wallpaper", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.await(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast())));

		Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(90, set.getWidth());
		// The site image is scaled to exactly the suggested 90 by 160.
		assertEquals(160, set.getHeight());
		assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadWritesFileThenReportsEvenWhenImageIsMissing() throws Exception {
		List<Integer> replies = new ArrayList<>();
		// Records message.what on the main looper; add returns true, so each message counts as
		// handled.
		Handler handler = new Handler(Looper.getMainLooper(), message -> replies.add(message.what));
		File album = new File(Host.WALLPAPER, "pic8");
		album.mkdirs();
		new FromNet2LocalHandler(site + "pic8/img/2.jpg", album + "/2.jpg", handler).start();
		// 9.jpg does not exist on the site, yet this download still replies.
		new FromNet2LocalHandler(site + "pic8/img/9.jpg", album + "/9.jpg", handler).start();

		assertTrue(Host.await(() -> replies.size() == 2));
		// Both downloads reply with what equal to 1, so the reply does not tell success from
		// failure.
		assertEquals(List.of(1, 1), replies);
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/wallpaper/pic8/img/2.jpg").toPath()),
				Files.readAllBytes(new File(album, "2.jpg").toPath()));
	}
}
