/*
 * onCreate wraps the caller's "text" extra in a plain-text ACTION_SEND, starts it through a
 * chooser and finishes, so no screen of its own appears; a missing extra sends a null text.
 */
package com.solvevik.barcodexperia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the scanned text, given under the "text" extra, to the app the user picks.
 */
public class Share extends Activity {

	@Override
	protected void onCreate(Bundle Saved){
		super.onCreate(Saved);

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("text"));
		startActivity(Intent.createChooser(send, "Share"));
		finish();
	}
}
