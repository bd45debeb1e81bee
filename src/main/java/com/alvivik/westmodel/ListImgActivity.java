/*
 * Entry screen listing the albums stored under /sdcard/wallpaper. onCreate registers with CloseMe,
 * loads an ad and copies every .jpg asset into /sdcard/wallpaper/pic8/. The copy runs before the
 * list is built, so the bundled album is on disk when AlbumAdapter scans for it. Each subdirectory
 * holding an index.jpg becomes one row showing that image. Tapping a row opens GirdImageActivity
 * with that subdirectory's path as "sdpath".
 */
package com.alvivik.westmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ListImgActivity extends Activity{
	private String sdPath = "/sdcard/wallpaper/pic8/";
	private AdView adView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		CloseMe.getInstance().add(this);
		
		
		adView = (AdView)this.findViewById(R.id.adgoogle);
		adView.setVisibility(View.VISIBLE);
		AdRequest re = new AdRequest();
		adView.loadAd(re);
		
		
		//save from assets to sdcard
		AssetManager am = getAssets();
		String[] files = null;
		try {
			// Lists the top level of the assets; only names containing ".jpg" are copied.
			files = am.list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		for (String s : files) {
			if (s.indexOf(".jpg") == -1)
				continue;
			try {
				copy2sdcard(am.open(s), s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		ListView lv = (ListView)findViewById(R.id.listView1);
		albumAdapter = new AlbumAdapter(this);
		lv.setAdapter(albumAdapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String wallPaperPath =  albumAdapter.getWallpaperPath(position);
				Intent it =  new Intent();
				it.setClass(ListImgActivity.this, GirdImageActivity.class);
				it.putExtra("sdpath", wallPaperPath );
				ListImgActivity.this.startActivity(it);
				
			}
		});
	}
	
	//copy file to sdcard from assets
	private void copy2sdcard(InputStream input, String filename){
		// sdPath ends with "/", so the file name is appended directly.
		String localPath = sdPath + filename;
		File file = new File(sdPath);
		if(!file.exists()){
			file.mkdirs();
		}
		File file1 = new File(localPath);
		// An existing file is never overwritten, so the copy runs only when the file is absent;
		// the input stream is closed in either branch.
		if(!file1.exists()){
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(localPath);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				BufferedInputStream bis = new BufferedInputStream(input);
				byte[] b = new byte[1024];
				int i = 0;
				while ((i = bis.read(b)) != -1) {
					bos.write(b, 0, i);
				}
				// close stream
				if (bis != null) bis.close();
				if (bos != null) bos.close();
				if (input != null) input.close();
				if (fos != null) fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}else{
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class AlbumAdapter extends BaseAdapter {
		/**
		 * This sdPath shadows the activity's: it is the parent of all albums, not the bundled one.
		 */
		private String sdPath = "/sdcard/wallpaper/";

		private List<Uri> mImageIds = new ArrayList<Uri>();

		private Context mContext;

		public AlbumAdapter(Context c) {
			mContext = c;
			File f = new File(sdPath);
			if (f.exists()) {
				File[] fs = f.listFiles();
				for (File ff : fs) {
					// Only an index.jpg directly inside a subdirectory counts; loose files and
					// deeper folders are ignored, and an album without one gets no row.
					if (ff.isDirectory()) {
						File[] albumFiles = ff.listFiles();
						for (File albumFile : albumFiles) {
							if (albumFile.getName().equalsIgnoreCase("index.jpg")) {
								Uri u = Uri.fromFile(albumFile);

								mImageIds.add(u);
							}
						}
					}
				}
			}
		}

		public int getCount() {
			return mImageIds.size();
		}

		public Object getItem(int pos) {
			return pos;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Set only when a view is first made; a recycled view keeps the padding and scale
				// type it already has.
				imageView.setPadding(20, 20, 20, 20);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageURI(mImageIds.get(pos));

			return imageView;
		}

		public String getWallpaperPath(int pos) {
			String path = mImageIds.get(pos).getPath();
			// Strips the file name, so "/sdcard/wallpaper/pic8/index.jpg" gives
			// "/sdcard/wallpaper/pic8" with no trailing slash, which GirdImageActivity later
			// splits by "/".
			int p = path.lastIndexOf("/");
			String sdpath = path.substring(0, p);
			return sdpath;
		}	
	}
	/**
	 * Assigned in onCreate and read by the row click listener.
	 */
	private AlbumAdapter albumAdapter;
}
