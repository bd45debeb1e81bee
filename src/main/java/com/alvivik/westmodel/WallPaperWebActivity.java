/*
 * Shows a remote wallpaper site in a WebView and lets the user collect an album or set the viewed
 * image as the wallpaper. originUrl, the page last navigated to, is the shared state: link clicks
 * and Back update it, onCreateOptionsMenu rebuilds the menu from it, and each menu action reads
 * it. Collecting saves an album's index.jpg to the SD card on a FromNet2LocalHandler thread, whose
 * message 1 to mHandler opens WallPapersActivity. Setting a wallpaper fetches and scales the image
 * on a plain thread. The loading dialog comes from onCreateDialog and is dismissed when a page
 * finishes or fails.
 */
package com.alvivik.westmodel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WallPaperWebActivity extends Activity
{
    private WebView wv;
    /**
     * Loading dialog assigned in onCreateDialog; the WebView callbacks dismiss it, so it must
     * exist before the first page loads.
     */
    private ProgressDialog dialog;
    /**
     * Built anew on each collect and dismissed by mHandler.
     */
    private ProgressDialog collectDialog;
    /**
     * Menu last passed to onCreateOptionsMenu; it stays null until the system first builds the
     * menu, so navigation only rebuilds the menu after that.
     */
    private Menu mMenu;
    /**
     * Address of the current page as tracked here; it decides which menu items and notices appear,
     * and it is the source for setting the wallpaper, collecting and refreshing.
     */
    private String originUrl;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This call runs onCreateDialog, which assigns dialog, so the WebView callbacks below have
        // a dialog to dismiss.
        showDialog(0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview1);
        // Registers this activity with CloseMe, whose close() the tab host's exit item calls.
        CloseMe.getInstance().add(this);

        wv = (WebView)findViewById(R.id.webView1);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setWebViewClient(new WebViewClient()
        {
            // Keeps every link inside this WebView, records it as originUrl and rebuilds the menu
            // so its items match the new page.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                originUrl = url;
                if (mMenu != null)
                {
                    onCreateOptionsMenu(mMenu);
                }
                return true;
            }

            // Notices are chosen from originUrl rather than url: collect_album_web_notice when it
            // contains grid, collect_album2setwp_web_notice when it contains jpg, and both when it
            // contains both.
            public void onPageFinished(WebView view, String url)
            {
                dialog.dismiss();
                if (originUrl.indexOf("grid")!=-1)
                {
                    Toast.makeText(WallPaperWebActivity.this, getString(R.string.collect_album_web_notice), Toast.LENGTH_SHORT).show();
                }
                if (originUrl.indexOf("jpg")!=-1)
                {
                    Toast.makeText(WallPaperWebActivity.this, getString(R.string.collect_album2setwp_web_notice), Toast.LENGTH_SHORT).show();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dialog.dismiss();
            }
        });
        // originUrl is set before loading because onPageFinished reads it.
        originUrl=getString(R.string.www_name)+"index1.html";
        wv.loadUrl(originUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through web history first; the activity handles it only when no history is
        // left. The page stepped back to becomes originUrl, as a followed link does.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack())
        {
            WebBackForwardList history = wv.copyBackForwardList();
            // The entry before the current index is the one goBack will show; with current index
            // 2, entry 1 becomes originUrl.
            originUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();
            wv.goBack();
            if (mMenu != null)
            {
                onCreateOptionsMenu(mMenu);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handler passed to FromNet2LocalHandler; only what == 1 is acted on: it closes collectDialog
     * and opens WallPapersActivity.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    collectDialog.dismiss();
                    Toast.makeText(WallPaperWebActivity.this, getString(R.string.collect_album_notice), Toast.LENGTH_SHORT).show();

                    Intent it = new Intent();
                    it.setClass(WallPaperWebActivity.this, WallPapersActivity.class);
                    startActivity(it);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The id is ignored; Activity calls this once per id and reuses the result, so dialog is
        // set at the first showDialog(0).
        dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.progress_dialog_message));
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mMenu = menu;
        // Also called directly after navigation; clearing first keeps items from piling up across
        // calls.
        mMenu.clear();
        // Item ids match onOptionsItemSelected: Menu.FIRST (1) collects, 2 sets the wallpaper, 3
        // refreshes. An address containing grid shows collect and refresh; one containing jpg
        // shows set wallpaper and refresh.
        if (originUrl.indexOf("grid")!=-1)
        {
            mMenu.add(0, Menu.FIRST, 0, getString(R.string.collect_album));
            mMenu.findItem(Menu.FIRST);
        }
        if (originUrl.indexOf("jpg")!=-1)
        {
            mMenu.add(0, 2, 1, getString(R.string.setWallpaper));
            mMenu.findItem(2);
        }
        mMenu.add(0, 3, 2, getString(R.string.web_refesh));
        mMenu.findItem(3);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case Menu.FIRST:
                saveWallPaper();
                break;
            case 2:
                // The image is fetched on its own thread, so the UI thread never waits on the
                // network; setWallPaper shows the notice once the wallpaper is set.
                new Thread()
                {
                    public void run()
                    {
                        setWallPaper();
                    }
                }.start();
                break;
            case 3:
                // Reloads originUrl, the tracked page.
                wv.loadUrl(originUrl);
                break;
        }
        return true;
    }

    /**
     * Fetches the image at originUrl and scales it to WallpaperManager's desired minimum size
     * before setting it, then shows setWallpaper_notice. Runs off the UI thread.
     */
    private void setWallPaper()
    {
        URL url;
        InputStream is = null;
        try
        {
            // A failure here is printed and leaves is null, and execution goes on to the decode.
            url = new URL(originUrl);
            URLConnection ucon = url.openConnection();
            is = ucon.getInputStream();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        WallpaperManager wm = WallpaperManager.getInstance(this);
        int h = wm.getDesiredMinimumHeight();
        int w = wm.getDesiredMinimumWidth();
        BufferedInputStream bis = new BufferedInputStream(is);
        Bitmap bitmap = BitmapFactory.decodeStream(bis);
        // Nothing is set, and no notice shown, when the image could not be fetched or decoded.
        if (bitmap == null)
        {
            return;
        }
        // Scaled to exactly w by h with no regard to aspect ratio: a 600x400 image with a desired
        // size of 960x800 becomes 960x800. The source is recycled at once because only the scaled
        // copy is used.
        Bitmap useThisBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        bitmap.recycle();

        try
        {
            // Closed first, so a failing wallpaper call cannot leave them open.
            if (is != null)
                is.close();
            if (bis != null)
                bis.close();
            wm.clear();
            wm.setBitmap(useThisBitmap);
            useThisBitmap.recycle();
            // Toasts are made on the UI thread, and this method runs on a worker thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(WallPaperWebActivity.this, getString(R.string.setWallpaper_notice), Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void saveWallPaper()
    {
        String sdcardPath;
        String netUrl;

        collectDialog = new ProgressDialog(this);
        collectDialog.setIndeterminate(true);
        collectDialog.setMessage(getString(R.string.collectting));
        collectDialog.setCancelable(true);
        collectDialog.show();

        String www_name = getString(R.string.www_name);
        String www_host = getString(R.string.www_host);
        String[] urls=originUrl.split("/");
        String folder;
        if (www_name.length()>www_host.length())
        {
            folder=urls[4];
        }
        else
        {
            folder=urls[3];
        }
        // The same folder names both the local /sdcard/wallpaper/<folder>/index.jpg and the remote
        // <www_name><folder>/img/index.jpg.
        sdcardPath = "/sdcard/wallpaper/" + folder + "/";
        netUrl = www_name + folder + "/img/index.jpg";

        File file = new File(sdcardPath);
        if (!file.exists())
        {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }

        sdcardPath += "index.jpg";
        file = new File(sdcardPath);

        //发现图片，先不覆盖
       if (!file.exists())
        {
            // The download runs on its own thread; mHandler was created on the UI thread, so its
            // reply is handled there.
            FromNet2LocalHandler download = new FromNet2LocalHandler(netUrl, sdcardPath, mHandler);
            download.start();
        }
        else
        {
            // Already collected: finish as a download would, closing collectDialog.
            mHandler.sendEmptyMessage(1);
        }
    }
}
