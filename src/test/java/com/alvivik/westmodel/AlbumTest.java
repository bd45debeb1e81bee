/*
 * Drives the album screens end to end in Robolectric: the album list opens the bundled pic8
 * album's grid, a tapped thumbnail opens the gallery, and the menu deletes the album. Each screen
 * is built from the intent the previous one fired. The tests then run the main looper and wait on
 * Host until the app's own threads end, so a file in the album can be compared with its copy under
 * stubs/site. Images not yet in the album show empty at first and gain a bitmap only once the
 * looper delivers the fetched one.
 */
package com.alvivik.westmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * The bundled album's folder, which the album list creates on its first start.
	 */
	private final File pic8 = new File(Host.WALLPAPER, "pic8");

	@Before
	public void clear() {
		// Every test starts with no albums, so opening the list copies the bundled album afresh.
		Host.clearAlbums();
	}

	private static Intent nextStarted() {
		// Each call takes the oldest started intent off Robolectric's queue, so two calls give two
		// successive starts, and null once none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the bundled album from the album list, as a user does on first start. */
	private static GirdImageActivity openGrid() {
		ListView list = Robolectric.buildActivity(ListImgActivity.class).setup().get().findViewById(R.id.listView1);
		shadowOf(list).performItemClick(0);
		// The grid is built from the intent that the row click fired, so it receives the same
		// sdpath extra the app sent.
		GirdImageActivity grid = Robolectric.buildActivity(GirdImageActivity.class, nextStarted()).setup().get();
		// Runs the tasks that creating the grid posted to the main looper before any test looks at
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return grid;
	}

	/** Waits until the screen's downloads have ended; true when the album holds name as on the site. */
	private boolean downloaded(String name) throws Exception {
		assertTrue(Host.awaitAppThreads());
		// Compares the whole file with the site copy, so a partly written download counts as not
		// downloaded.
		return Arrays.equals(Files.readAllBytes(new File("stubs/site/wallpaper/pic8/img", name).toPath()),
				Files.readAllBytes(new File(pic8, name).toPath()));
	}

	private static Bitmap bitmapOf(ImageView image) {
		// A cast failure here means the view holds something other than a BitmapDrawable.
		return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static Bitmap shownBitmap(AdapterView<?> view, int position) {
		return bitmapOf((ImageView) view.getAdapter().getView(position, null, view));
	}

	/** A site image is fetched off the UI thread: it shows only once the looper hands it over. */
	private static Bitmap fetchedBitmap(AdapterView<?> view, int position) throws InterruptedException {
		ImageView image = (ImageView) view.getAdapter().getView(position, null, view);
		// A null bitmap on first bind proves the image was not read synchronously.
		assertNull(bitmapOf(image));
		assertTrue(Host.await(() -> bitmapOf(image) != null));
		return bitmapOf(image);
	}

	@Test
	public void gridShowsLocalThenSiteThumbnailsAndDownloadsThem() throws Exception {
		GridView grid = openGrid().findViewById(R.id.gridView1);

		// Ten thumbnails, only some of which are in the album yet; position 0 is local and
		// position 1 comes from the site.
		assertEquals(10, grid.getAdapter().getCount());
		assertNotNull(shownBitmap(grid, 0));
		assertNotNull(fetchedBitmap(grid, 1));
		// Showing the site thumbnail also saves it into pic8 as sm_2.jpg.
		assertTrue(downloaded("sm_2.jpg"));
	}

	@Test
	public void tappedThumbnailOpensGalleryOnItsImage() throws Exception {
		GridView grid = openGrid().findViewById(R.id.gridView1);
		// Waiting first means the clicked cell is already on disk and no download is running when
		// the gallery opens.
		assertTrue(downloaded("sm_2.jpg"));
		// Position 1 and id 1 both name the sm_2.jpg cell.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent it = nextStarted();
		assertEquals(pic8.getPath(), it.getStringExtra("sdpath"));
		assertEquals("sm_2.jpg", it.getStringExtra("currentFilename"));

		Activity galleryScreen = Robolectric.buildActivity(GalleryActivity.class, it).setup().get();
		Gallery gallery = galleryScreen.findViewById(R.id.gallery1);

		assertEquals(10, gallery.getAdapter().getCount());
		// sm_2.jpg sits at position 1, so the gallery opens on the full image 2.jpg.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertNotNull(fetchedBitmap(gallery, 1));
		// The gallery fetches the full-size 2.jpg, not the sm_ thumbnail, and saves it into the
		// album.
		assertTrue(downloaded("2.jpg"));
	}

	@Test
	public void deleteItemRemovesAlbumAndReturnsToLauncher() throws Exception {
		GirdImageActivity grid = openGrid();
		// No download may still be writing into pic8 when it is deleted, or pic8.exists() could
		// turn true again.
		assertTrue(downloaded("sm_2.jpg"));

		grid.onCreateOptionsMenu(new RoboMenu(grid));
		// Item 1 is the delete item, as the following assertions show.
		shadowOf((Activity) grid).clickMenuItem(1);

		assertFalse(pic8.exists());
		assertEquals("Album deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(WallPapersActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Deleting starts exactly one screen, the launcher.
		assertNull(nextStarted());
	}
}
