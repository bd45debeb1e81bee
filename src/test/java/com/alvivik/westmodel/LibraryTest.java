/*
 * Checks the Library tab's album list. On first start the bundled album is copied into pic8 from
 * the assets without overwriting a file already there. The list then shows one row per album
 * folder that has a cover, and tapping a row opens the grid for that folder's path.
 */
package com.alvivik.westmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * The folder the bundled album is copied into.
	 */
	private final File pic8 = new File(Host.WALLPAPER, "pic8");

	@Before
	public void clear() {
		// pic8 must be absent or partial before the list starts, so the copy runs.
		Host.clearAlbums();
	}

	private static ListView albumList() {
		return Robolectric.buildActivity(ListImgActivity.class).setup().get().findViewById(R.id.listView1);
	}

	@Test
	public void firstStartCopiesBundledAlbumOnceAndKeepsExistingFiles() throws Exception {
		pic8.mkdirs();
		byte[] mine = {1, 2, 3};
		// A file with this name already in pic8, holding bytes 1, 2, 3.
		Files.write(new File(pic8, "sm_1.jpg").toPath(), mine);

		// Only starting the list triggers the copy; the view itself is not needed here.
		albumList();

		for (String name : new String[] {"index.jpg", "1.jpg"}) {
			try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open(name)) {
				assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(pic8, name).toPath()));
			}
		}
		// The existing sm_1.jpg keeps its own three bytes rather than an asset's.
		assertArrayEquals(mine, Files.readAllBytes(new File(pic8, "sm_1.jpg").toPath()));
	}

	@Test
	public void listShowsEachFolderWithACoverAndTapOpensItsGrid() throws Exception {
		File desert = new File(Host.WALLPAPER, "desert");
		desert.mkdirs();
		try (InputStream cover = RuntimeEnvironment.getApplication().getAssets().open("index.jpg")) {
			// An upper-case INDEX.JPG still counts as the cover.
			Files.copy(cover, new File(desert, "INDEX.JPG").toPath());
		}
		File noCover = new File(Host.WALLPAPER, "nocover");
		noCover.mkdirs();
		// A folder with an image but no index file.
		Files.write(new File(noCover, "sm_1.jpg").toPath(), new byte[] {1});

		ListView list = albumList();
		ListAdapter rows = list.getAdapter();

		// Two rows, pic8 and desert; nocover, lacking a cover, gets no row.
		assertEquals(2, rows.getCount());
		Set<String> opened = new HashSet<>();
		for (int row = 0; row < 2; row++) {
			// Every row shows its cover image.
			assertNotNull(((ImageView) rows.getView(row, null, list)).getDrawable());
			shadowOf(list).performItemClick(row);
			Intent grid = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(GirdImageActivity.class.getName(), grid.getComponent().getClassName());
			opened.add(grid.getStringExtra("sdpath"));
		}
		// Compared as a set, because the test does not fix the order of the rows.
		assertEquals(Set.of(pic8.getPath(), desert.getPath()), opened);
	}
}
