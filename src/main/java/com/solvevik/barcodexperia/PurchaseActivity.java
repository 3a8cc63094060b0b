/*
 * onCreate starts an ACTION_VIEW intent for a fixed store link and finishes at once, so the
 * activity sets no layout and never shows a screen of its own.
 */
package com.solvevik.barcodexperia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Behind the options item "More": opens the developer's page on the Play Store.
 */
public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle Saved){
		super.onCreate(Saved);

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Geeks+Empire")));
		finish();
	}
}
