/*
 * Supplies full-screen pictures of one album to a Gallery. The constructor lists local files in
 * the album directory, skipping names containing "sm" or "index". It then appends remote URIs for
 * whichever of 1.jpg to 10.jpg are not present locally and starts a FromNet2LocalThread for each.
 * getView shows local files directly and loads remote ones on a background thread. getFilename and
 * getFilePos map between list positions and file names.
 */
package com.alvivik.westmodel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel to allFilename: entry n of both describes the same picture.
	 */
	private List<Uri> mImageIds = new ArrayList<Uri>();
	public List<String> allFilename = new ArrayList<String>();
	private String sdPath;
	private String netFolder;

	public ImageAdapter(Context c, String sdPath) {
		mContext = c;
		this.sdPath = sdPath;
		
		String folders[] = sdPath.split("/");
		// sdPath looks like /sdcard/wallpaper/<netFolder>
		netFolder = folders[3];

		File f = new File(sdPath);
		if (f.exists()) {
			File[] fs = f.listFiles();
			for (File ff : fs) {
				// Thumbnails and the index.jpg shown in the album list are left out, so only
				// full-size pictures are paged.
				if (ff.getName().indexOf("sm") != -1
						|| ff.getName().indexOf("index") != -1) {
					continue;
				}
				Uri u = Uri.fromFile(ff);
				Log.i("path", u.getPath());
				allFilename.add(ff.getName());
				mImageIds.add(u);
			}
		}

		String netUrl = mContext.getString(R.string.www_name) 
			+ netFolder + "/img/";

		for (int i = 1; i < 11; i++) {
			String tempFilename = i + ".jpg";
			if(!allFilename.contains(tempFilename)){
				allFilename.add(tempFilename);
				Uri netUri = Uri.parse(netUrl + tempFilename);
				mImageIds.add(netUri);
				FromNet2LocalThread download =  new FromNet2LocalThread(
						netUrl + tempFilename,
						sdPath + "/" +tempFilename);
				download.start();
			}
		}
	}

	public int getCount() {
		return mImageIds.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayMetrics dm = new DisplayMetrics();   
	     ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);   
	     int h = dm.heightPixels;
	     int w = dm.widthPixels;
		
	     // A new view is made on every call, since convertView is never reused, and each one is
	     // sized to the whole display through Gallery.LayoutParams.
	     ImageView imageview = new ImageView(mContext);
	     
		Log.i("host", String.valueOf(mImageIds.get(position).getHost()));
		
		if(mImageIds.get(position).getHost()!=null 
				&& !mImageIds.get(position).getHost().equals("")){
			// Fetched on its own thread, so the UI thread never waits on the network.
			final ImageView target = imageview;
			final Uri image = mImageIds.get(position);
			new Thread(){
				public void run(){
					InputStream input = null;
					try {
						URL url =  new URL( 
								mContext.getString(R.string.www_host)
								+ image.getPath());
						URLConnection ucon =  url.openConnection();
						input =  ucon.getInputStream();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					final Bitmap bitmap =  BitmapFactory.decodeStream(input);
					if(input!=null){
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					((Activity) mContext).runOnUiThread(new Runnable(){
						public void run(){
							// Posted to the UI thread because views may only be changed there;
							// bitmap is null if decoding failed.
							target.setImageBitmap(bitmap);
						}
					});
				}
			}.start();
		}else{
			imageview.setImageURI(mImageIds.get(position));
		}
		imageview
				.setLayoutParams(new Gallery.LayoutParams(w, h));
		imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageview;
	}

	/**
	 * Returns the URI path, which for a remote entry is the path on the server, not a local file.
	 */
	public String getFilename(int pos) {
		String path = mImageIds.get(pos).getPath();
		return path;
	}
	
	public int getFilePos(String filename){
		// Drops everything up to the first "_", so "sm_3.jpg" becomes "3.jpg" and the first entry
		// whose path contains it is returned. A name without "_" is used whole, and no match gives
		// 0.
		String s = filename.substring(filename.indexOf("_") + 1, filename.length());
		
		int size =  mImageIds.size();
		for(int i=0; i<size; i++){
			if(mImageIds.get(i).getPath().indexOf(s)!=-1){
				return i;
			}
		}
		return 0;
	}
}
