/*
 * Hosts the app's two tabs, a ListImgActivity tab shown first and a WallPaperWebActivity tab, each
 * started from an Intent inside the TabHost. The menu holds one exit item that calls close() on
 * the shared CloseMe instance. Both this activity and WallPaperWebActivity register with that
 * instance in onCreate.
 */
package com.alvivik.westmodel;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

public class WallPapersActivity extends TabActivity
{
    TabHost tabHost;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CloseMe.getInstance().add(this);
        // This must come before the tab host installs its content view, which getTabHost triggers
        // on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        tabHost = getTabHost();
        tabHost.getTabWidget();

        TabSpec tabSpec1 = tabHost.newTabSpec("tab1")
                .setIndicator(getString(R.string.tab1), getResources().getDrawable(R.drawable.mylibrary1))
                .setContent(new Intent(this, ListImgActivity.class));
        tabHost.addTab(tabSpec1);

        TabSpec tabSpec2 = tabHost.newTabSpec("tab2")
                .setIndicator(getString(R.string.tab2), getResources().getDrawable(R.drawable.mywallpaper1))
                .setContent(new Intent(this, WallPaperWebActivity.class));
        tabHost.addTab(tabSpec2);

        // Index 0 is the first tab added, the ListImgActivity one.
        tabHost.setCurrentTab(0);
    }

    @Override
    public  boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Menu.FIRST is the id onOptionsItemSelected checks to exit.
        menu.add(0, Menu.FIRST, 0, getString(R.string.exit_app));
        menu.findItem(Menu.FIRST);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case Menu.FIRST:
                CloseMe.getInstance().close();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        }

        int hiddenState = newConfig.hardKeyboardHidden;
        if (hiddenState == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
        }
        else if (hiddenState == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
        }
    }
}
