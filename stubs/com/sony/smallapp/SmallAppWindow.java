/*
 * Stand-in for the Sony small app framework's window, which exists only on Xperia devices: the
 * attributes, header and state that this app sets. It has no focus changes to report.
 */
package com.sony.smallapp;

import android.view.View;

public class SmallAppWindow {
	public enum WindowState { NORMAL, MINIMIZED, FITTED }

	public interface OnWindowFocusChangeListener {
		void onWindowFocusChanged(boolean hasFocus);
	}

	public interface OnWindowStateChangeListener {
		void onWindowStateChanged(WindowState state);
	}

	public static class Attributes {
		public int width;
		public int height;
		public int minWidth;
		public int minHeight;
		public int flags;
	}

	private Attributes attributes = new Attributes();
	private View headerView;
	private WindowState state = WindowState.NORMAL;
	private OnWindowStateChangeListener stateListener;

	public Attributes getAttributes() {
		return attributes;
	}

	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public void setOnWindowFocusChangeListener(OnWindowFocusChangeListener listener) {
	}

	public void setOnWindowStateChangeListener(OnWindowStateChangeListener listener) {
		stateListener = listener;
	}

	public WindowState getWindowState() {
		return state;
	}

	/** Records the state and tells the state listener, as the framework does. */
	public void setWindowState(WindowState state) {
		this.state = state;
		if (stateListener != null) {
			stateListener.onWindowStateChanged(state);
		}
	}
}
