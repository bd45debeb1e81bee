/*
 * Shows one album's images in a Gallery beneath an ad banner. It registers itself with CloseMe in
 * onCreate and unregisters in onDestroy. The adapter is built from the album folder, and the
 * initial selection is the tapped file's position in that adapter.
 */
package com.alvivik.westmodel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Full-screen gallery of one album; the album folder arrives in the sdpath extra and the tapped
 * thumbnail in currentFilename, which decides the image shown first.
 */
public class GalleryActivity extends Activity {
	private AdView adView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		// Paired with the remove in onDestroy, so CloseMe holds this screen only while it exists.
		CloseMe.getInstance().add(this);

		adView = (AdView)this.findViewById(R.id.adgoogle3);
		adView.setVisibility(View.VISIBLE);
		AdRequest re = new AdRequest();
		adView.loadAd(re);

		Intent it = this.getIntent();
		// The adapter lists the folder named by sdpath; for the bundled album AlbumTest expects
		// ten items.
		ImageAdapter ia = new ImageAdapter(this, it.getStringExtra("sdpath"));
		Gallery gallery = (Gallery)findViewById(R.id.gallery1);
		gallery.setAdapter(ia);
		// getFilePos turns the tapped name into an adapter index, for example sm_2.jpg into 1,
		// which AlbumTest checks through getSelectedItemPosition.
		gallery.setSelection(ia.getFilePos(it.getStringExtra("currentFilename")));
	}

	// Unregistered once gone, so CloseMe holds no finished gallery.
	protected void onDestroy() {
		CloseMe.getInstance().remove(this);
		super.onDestroy();
	}
}
