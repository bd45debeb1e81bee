/*
 * Keeps one shared list of open screens: each adds itself when created and removes itself when
 * destroyed, so close() can finish them all at once.
 */
package com.alvivik.westmodel;

import android.app.Activity;

import java.util.LinkedList;

public class CloseMe {
	private CloseMe(){}
	
	private static CloseMe instance = null;
	private static LinkedList<Activity>  activities;
	
	public static CloseMe getInstance() {
		if(instance == null) {
			instance = new CloseMe();
			activities = new LinkedList<Activity>();
		}
		return instance;
	}
	
	public void add(Activity activity) {
		activities.add(activity);
	}
	
	public void remove(Activity activity) {
		activities.remove(activity);
	}
	
	public void close() {
		while(activities.size()!=0) {
			// poll takes the head off the list, so the loop ends once every entry is drained.
			Activity activity =  activities.poll();
			if(!activity.isFinishing()) activity.finish();
		}
	}
}
