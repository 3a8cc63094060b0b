/*
 * Stand-in for the Sony small app framework, which exists only on Xperia devices: the part of
 * SmallApplication that this app calls. The host gives it its base Context with attach().
 */
package com.sony.smallapp;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;

public class SmallApplication extends ContextWrapper {
	private final SmallAppWindow window = new SmallAppWindow();
	private View content;

	public SmallApplication() {
		super(null);
	}

	public void attach(Context base) {
		attachBaseContext(base);
	}

	protected void onCreate() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/** Inflates the layout as the window's content. */
	public void setContentView(int layoutResID) {
		content = LayoutInflater.from(this).inflate(layoutResID, null);
	}

	public View findViewById(int id) {
		return content.findViewById(id);
	}

	public SmallAppWindow getWindow() {
		return window;
	}

	/** Closes the window as the framework does: onStop(), then onDestroy(). */
	public void finish() {
		onStop();
		onDestroy();
	}
}
