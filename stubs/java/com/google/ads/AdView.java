package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the old AdMob SDK's banner view, which no registry serves here: it inflates from
 * the layouts, shows nothing and takes loadAd without reaching any ad service.
 */
public class AdView extends FrameLayout {
	/**
	 * Ad size and unit attributes are ignored here; the SDK's AdView reads them.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
