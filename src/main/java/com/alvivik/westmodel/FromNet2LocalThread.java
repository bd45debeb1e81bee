/*
 * Gives FromNet2LocalHandler a main-looper reply target, so a download starts from just a URL and
 * a target path.
 */
package com.alvivik.westmodel;

import android.os.Handler;
import android.os.Looper;

/**
 * Downloads netUrl into goalLocalPath on its own thread, for callers that need no reply: the
 * message that FromNet2LocalHandler sends at the end goes to a handler that ignores it.
 */
public class FromNet2LocalThread extends FromNet2LocalHandler {
	public FromNet2LocalThread(String netUrl, String goalLocalPath) {
		// The main looper always exists, so this works from any calling thread.
		super(netUrl, goalLocalPath, new Handler(Looper.getMainLooper()));
	}
}
