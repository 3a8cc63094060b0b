/*
 * Relays a menu choice from the small app to another installed app. If the package checked in
 * onCreate is present and the small-app SDK reports API level 2 or higher, it sends the LAUNCH_IT
 * action with the extra "switch" set to "toBack" and then finishes. If the package is present but
 * the level is lower, it just finishes. If the package is absent, it shows a dialog that offers
 * the store page.
 */
package com.solvevik.barcodexperia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sony.smallapp.SdkInfo;

public class ToCameraW extends Activity {

	@Override
	protected void onCreate(Bundle Saved){
		super.onCreate(Saved);

		//Installation Protection; Need to be installed
		Boolean Launcherinstalled = appInstalledOrNot("com.solvevik.cameraW");
		if(Launcherinstalled){
			if(SdkInfo.VERSION.API_LEVEL >= 2){
				// The finally block closes this activity whether or not the start succeeded; on
				// failure the toast includes the exception text.
				try{
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setAction("com.solvevik.cameraW.action.LAUNCH_IT");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("switch", "toBack");
					startActivityForResult(i, 0);

				}catch (Exception e){
					System.out.println(e);
					Toast.makeText(getApplicationContext(), "Device Not Supported" + "\n" + e, Toast.LENGTH_SHORT).show();
				}finally{
					finish();
				}
			}else{
				finish();
			}
			
		}else{
			CameraWISTALLED();
		}
	}
	
	/**
	 * Reports whether the package manager knows the package name, with a failed lookup counted as
	 * not installed.
	 */
	private boolean appInstalledOrNot(String uri){
	    PackageManager packageManager = getPackageManager();
	    boolean app_installed = false;
	    try{
	        packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    }
	    catch (PackageManager.NameNotFoundException e){
	        app_installed = false;
	    }
	    return app_installed;
	} 
	
	/**
	 * Both buttons dismiss the dialog and finish the activity; the positive button opens the store
	 * page first.
	 */
	private void CameraWISTALLED(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("CameraW App Required");
		builder.setMessage("CameraW+ is not Installed.\nPlease Visit Geeks Empire On Play.Store to Get it.");
		builder.setIcon(R.drawable.ic_set_small);
		
        builder.setPositiveButton("Play Store", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("https://play.google.com/store/apps/details?id=com.solvevik.cameraW")); 
				startActivity(browserIntent); 
				dialog.cancel();
				finish();
			}
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog,int id) {
              dialog.cancel();
			  finish();
			}
         });
        AlertDialog alert11 = builder.create();
        alert11.show();
	}

}
