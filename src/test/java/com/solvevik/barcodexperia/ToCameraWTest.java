/*
 * Checks ToCameraW in three set-ups. In the first, the target package is installed in the shadow
 * package manager. In the second, no package is installed. In the third, the framework's API level
 * is lowered below 2. start() installs a bare PackageInfo under the given name, if any, and then
 * creates the activity, so each outcome depends only on that name and on SdkInfo's static level.
 */
package com.solvevik.barcodexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sony.smallapp.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ToCameraWTest {

	private ToCameraW start(String installed) {
		// null installs nothing. Installed packages stay for the rest of the test, which lets the
		// last store test start a second time with the package now present.
		if (installed != null) {
			PackageInfo cameraW = new PackageInfo();
			cameraW.packageName = installed;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cameraW);
		}
		return Robolectric.buildActivity(ToCameraW.class).create().get();
	}

	@Test
	public void handsOverToCameraW() {
		ToCameraW activity = start("com.solvevik.cameraW");
		// The handover is started for a result, so it is read from the for-result queue, not the
		// plain one.
		ShadowActivity.IntentForResult launch = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.solvevik.cameraW.action.LAUNCH_IT", launch.intent.getAction());
		assertEquals("toBack", launch.intent.getStringExtra("switch"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onlyFinishesBelowApiLevel2() {
		// The level is a mutable static shared by every test in the JVM. The finally block puts it
		// back to 2, so a failed assertion does not leave later tests below level 2.
		SdkInfo.VERSION.API_LEVEL = 1;
		try {
			ToCameraW activity = start("com.solvevik.cameraW");
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertTrue(activity.isFinishing());
		} finally {
			SdkInfo.VERSION.API_LEVEL = 2;
		}
	}

	@Test
	public void withoutCameraWTheDialogOffersThePlayStore() {
		ToCameraW activity = start(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CameraW App Required", shadowOf(dialog).getTitle());
		assertEquals(R.drawable.ic_set_small, shadowOf(dialog).getIconId());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dialog button clicks reach their listener through a message on the main looper, so
		// nothing is started until the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
		assertTrue(activity.isFinishing());

		// Installing the package named by the link's id makes the next start hand over, which ties
		// the store link to the package ToCameraW looks for.
		ToCameraW again = start(store.getData().getQueryParameter("id"));
		assertEquals("com.solvevik.cameraW.action.LAUNCH_IT", shadowOf(again).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void laterOnlyFinishes() {
		ToCameraW activity = start(null);
		// The negative button must finish the activity without starting anything.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
