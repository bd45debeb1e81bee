/*
 * Shows one album's thumbnails in a grid and opens the full-size gallery at the tapped picture.
 * onCreate reads the album directory from the "sdpath" extra and registers with CloseMe. Its
 * adapter lists local files whose names contain "sm", adds remote entries for any of sm_1.jpg to
 * sm_10.jpg not on disk, and starts a FromNet2LocalThread for each of those. A tap passes the
 * directory and the tapped name to GalleryActivity. The only menu item deletes the album directory
 * and opens WallPapersActivity.
 */
package com.alvivik.westmodel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class GirdImageActivity extends Activity {
	/**
	 * Album directory from the launching intent; the click handler and the delete item both reuse
	 * it.
	 */
	private String wallPath;
	private AdView adView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gird);
		
		CloseMe.getInstance().add(this);
		
		adView = (AdView)this.findViewById(R.id.adgoogle2);
		adView.setVisibility(View.VISIBLE);
		AdRequest re = new AdRequest();
		adView.loadAd(re);
		
		
		Intent it =  this.getIntent();
		String parentSdPath =  it.getStringExtra("sdpath");
		wallPath = parentSdPath;
		
		GridView gv = (GridView)findViewById(R.id.gridView1);
		gv.setAdapter(new ThumbnailAdapter(this, parentSdPath));
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent();
				it.setClass(GirdImageActivity.this, GalleryActivity.class);
				// The clicked view's parent is the grid itself, which gives back the adapter so
				// the file name at this position can be read.
				GridView gv = (GridView)view.getParent();   
				ThumbnailAdapter adapter = (ThumbnailAdapter)gv.getAdapter();   
				//取得当前指定位置的数据   
				String filename = adapter.allFilename.get(position);
				it.putExtra("sdpath",  wallPath);   
				it.putExtra("currentFilename",  filename);
				GirdImageActivity.this.startActivity(it);
			}
			
		});
	}
	
	/**
	 * Builds its lists once in the constructor; allFilename and mImageIds stay parallel, so
	 * position n names the same picture in both, which the click handler relies on.
	 */
	private class ThumbnailAdapter extends BaseAdapter {
		private List<Uri> mImageIds =  new ArrayList<Uri>();
		public List<String> allFilename  =  new ArrayList<String>();
				
		private Context mContext;
		private String sdPath;
		private String netFolder;

		public ThumbnailAdapter(Context c, String sdPath) {
			
			mContext = c;
			this.sdPath = sdPath;
			
			String folders[] = sdPath.split("/");
			// Example: "/sdcard/wallpaper/pic8" splits into "", "sdcard", "wallpaper", "pic8", so
			// index 3 is the album folder name used in the remote path.
			netFolder = folders[3];
			
			File f = new File(sdPath);
			if(f.exists()){
				File[] fs =  f.listFiles();
				for(File ff: fs){
					
					// Any name containing "sm" counts, wherever it appears in the name.
					if(ff.getName().indexOf("sm")!=-1){
						Uri u =  Uri.fromFile(ff);
						allFilename.add(ff.getName());
						mImageIds.add(u);
					}
				}
			}

			String netUrl  =  getString(R.string.www_name) + netFolder + "/img/";
			// Checks sm_1.jpg through sm_10.jpg; names already found on disk are skipped, so local
			// files come first and missing ones are appended as remote URIs.
			for(int i=1; i<11; i++){
				String tempFilename =  "sm_"+i+".jpg";
				if(!allFilename.contains(tempFilename)){
					allFilename.add(tempFilename);
					Uri netUri =  Uri.parse(netUrl + tempFilename);
					mImageIds.add(netUri);
					FromNet2LocalThread download = new FromNet2LocalThread(
							netUrl + tempFilename,
							sdPath + "/" + tempFilename);
					download.start();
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
			} else {
				imageView = (ImageView) convertView;
			}

			// remote thumbnails have a host, local files do not
			if(mImageIds.get(pos).getHost()!=null 
					&& !mImageIds.get(pos).getHost().equals("")){
				// Fetched on its own thread, so the UI thread never waits on the network; the tag
				// keeps a late reply off a view that is reused for another thumbnail by then.
				final ImageView target = imageView;
				final Uri thumb = mImageIds.get(pos);
				target.setTag(thumb);
				// Clearing first keeps a recycled view from showing its previous thumbnail while
				// this one loads.
				target.setImageBitmap(null);
				new Thread(){
					public void run(){
						InputStream input = null;
						try {
							// Only the stored URI's path is used; scheme and host come from the
							// www_host string.
							URL url =  new URL(getString(R.string.www_host)
									+ thumb.getPath());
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
								if(thumb.equals(target.getTag())) target.setImageBitmap(bitmap);
							}
						});
					}
				}.start();
			}else{
				imageView.setTag(null);
				imageView.setImageURI(mImageIds.get(pos));
			}
				
			
			
			return imageView;
		}
	}
	
	
	// Unregistered once gone, so CloseMe holds no finished grid.
	protected void onDestroy() {
		CloseMe.getInstance().remove(this);
		super.onDestroy();
	}
	
	//menu
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		// Item id Menu.FIRST is the one handled in onOptionsItemSelected.
		menu.add(0, Menu.FIRST, 0, getString(R.string.delete_album));
		
		return true;
	}
	
	/**
	 * Deletes children before the directory itself, because File.delete fails on a non-empty
	 * directory; a plain file goes straight to the delete.
	 */
	private void deleteDirectory(File path){
	    if (path.isDirectory()) {
	    	File[] fs =  path.listFiles();
	    	for(File fl: fs){
	    		this.deleteDirectory(fl);
	    	}
	    }
	    if(path.delete()){
	    }
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch(item.getItemId()){
		case Menu.FIRST:
			// Removes the album from disk, shows the notice and opens WallPapersActivity; the call
			// then still falls through to the superclass.
			deleteDirectory(new File(wallPath));
			Intent it =  new Intent();
			it.setClass(GirdImageActivity.this, WallPapersActivity.class);
			
			Toast.makeText(GirdImageActivity.this, getString(R.string.delete_album_notice), Toast.LENGTH_SHORT).show();
			
			GirdImageActivity.this.startActivity(it);
			break;			
		}
		
		
		return super.onOptionsItemSelected(item);
	}
}
