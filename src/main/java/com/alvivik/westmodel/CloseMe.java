package com.alvivik.westmodel;

import android.app.Activity;

import java.util.LinkedList;

/**
 * Keeps open activities in registration order so close() can finish them all at once.
 */
public class CloseMe {
	private CloseMe(){}
	
	private static CloseMe instance = null;
	private static LinkedList<Activity>  acys;
	
	public static CloseMe getInstance() {
		if(instance == null) {
			instance = new CloseMe();
			acys = new LinkedList<Activity>();
		}
		return instance;
	}
	
	public void add(Activity acy) {
		acys.add(acy);
	}
	
	public void remove(Activity acy) {
		acys.remove(acy);
	}
	
	/**
	 * Empties the list while finishing each activity, skipping any already finishing.
	 */
	public void close() {
		while(acys.size()!=0) {
			Activity acy =  acys.poll();
			if(!acy.isFinishing()) acy.finish();
		}
	}
}
