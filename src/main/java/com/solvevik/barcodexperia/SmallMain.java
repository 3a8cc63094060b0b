/*
 * Runs a floating small-app window that decodes barcodes from the live camera preview with ZBar
 * and acts on the decoded text. onCreate sizes the window and looks up its views. onStart opens
 * camera 0, attaches a CameraPreview, configures the scanner and wires the listeners. Each preview
 * frame reaches previewCb, which on a hit stops the preview, shows the text and the scan button,
 * and sets barcodeScanned; the scan button clears that flag and restarts the preview. The handlers
 * share mCamera, which onStop and onDestroy release and set to null.
 */
package com.solvevik.barcodexperia;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.sony.smallapp.SmallAppWindow;
import com.sony.smallapp.SmallApplication;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class SmallMain extends SmallApplication {
	static {
		// Runs once, when the class is first loaded, so the native iconv library is present before
		// onStart creates any ZBar scanner.
		System.loadLibrary("iconv");
	}

    static Context context;
	private Camera mCamera;
	private CameraPreview mPreview;
	ImageScanner scanner;
	SmallAppWindow.Attributes attr;

	View frame;
	Button scan; 
	Button torch;
	TextView resultT;
	
	/**
	 * True while a decoded result is on screen and the preview is stopped; the scan button does
	 * nothing unless it is set.
	 */
	private boolean barcodeScanned = false;
	private boolean previewing = true;
	
	private static final String TAG = "CameraW";
	/**
	 * Mirrors the flash mode last set by the torch button, which reads it to choose between
	 * turning the torch on and off.
	 */
	boolean torchOn = false;
	
	@Override
    protected void onCreate() {
		super.onCreate();

        setContentView(R.layout.activity_main);
			MenuMod();

			// The attributes object is edited in place and takes effect only when it is passed
			// back through setAttributes below.
			attr = getWindow().getAttributes();
			attr.width = getResources().getDimensionPixelSize(R.dimen.width);
			attr.height = getResources().getDimensionPixelSize(R.dimen.height);
			attr.minWidth = getResources().getDimensionPixelSize(R.dimen.min_width);
			attr.minHeight = getResources().getDimensionPixelSize(R.dimen.min_height);
			// Small app window flags
			attr.flags |= 2;
			attr.flags |= 1;
			attr.flags |= 4;

		getWindow().setAttributes(attr);

			// The listeners wired in onStart use these references, which is why they are looked up
			// here in onCreate.
			frame = findViewById(R.id.previewFrame);
        	scan = (Button)findViewById(R.id.scanX);
            torch = (Button)findViewById(R.id.torch);
            resultT = (TextView)findViewById(R.id.result);
	}

    @Override
    public void onStart(){
        super.onStart();
            // This is null if Camera.open failed, for example while another app holds the camera:
            // the window then shows an error and stays without a preview.
            mCamera = getCameraInstance();  
            if (mCamera == null) {
                Toast.makeText(getApplicationContext(), "Camera Not Available", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same previewCb is handed to CameraPreview and also set on the camera directly,
            // so frames reach it as soon as the preview runs.
            mPreview = new CameraPreview(this, mCamera, previewCb, null);
            FrameLayout preview = (FrameLayout)findViewById(R.id.previewFrame);
            preview.addView(mPreview);
            mCamera.setPreviewCallback(previewCb);

			// A new scanner is built on every start and replaces any earlier one.
			scanner = new ImageScanner();
       		// Symbol.NONE applies the setting to all symbol types; a density of 3 scans every
       		// third row and column, trading some sensitivity to small codes for speed.
       		scanner.setConfig(Symbol.NONE, Config.X_DENSITY, 3);
        	scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, 3);

    		// Uses the barcode scene mode when the camera lists it and falls back to auto
    		// otherwise; getSupportedSceneModes returns null when scene modes are unsupported,
    		// hence the null check before contains.
    		if(Camera.Parameters.SCENE_MODE_BARCODE!=null){
				Camera.Parameters parameters = mCamera.getParameters();
				if(parameters.getSupportedSceneModes() != null && parameters.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_BARCODE)){
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
				}else{
					parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
				}
				mCamera.setParameters(parameters);
		}

			getWindow().setOnWindowFocusChangeListener(new SmallAppWindow.OnWindowFocusChangeListener() {
				public void onWindowFocusChanged(boolean hasFocus) {

				}
			});

			getWindow().setOnWindowStateChangeListener(new SmallAppWindow.OnWindowStateChangeListener() {
				@Override
				public void onWindowStateChanged(SmallAppWindow.WindowState state) {
					// Minimizing only removes the preview view, and the camera stays open; NORMAL
					// or FITTED adds it back. Exceptions, such as adding a view that still has a
					// parent, are printed and ignored.
					if (state == SmallAppWindow.WindowState.MINIMIZED) {

						try {
							FrameLayout preview = (FrameLayout) findViewById(R.id.previewFrame);
							preview.removeView(mPreview);
						} catch (Exception e) {
							System.out.println(e);
						}
					}
					if (state == SmallAppWindow.WindowState.NORMAL
							||
							state == SmallAppWindow.WindowState.FITTED) {
						try {
							FrameLayout preview = (FrameLayout) findViewById(R.id.previewFrame);
							preview.addView(mPreview);
						} catch (Exception e) {
							System.out.println(e);
						}
					}
				}
			});
			
			// Tapping the preview starts a refocus; a camera that is released or was never opened
			// makes autofeature throw a RuntimeException, which is printed here.
			frame.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View view) {  
                    try{
						autofeature(mCamera);
                    }catch (RuntimeException e){
						System.out.println(e);
                    }
                }  
            }); 

			scan.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View view) {  
                    // On a hit, previewCb detached itself and stopped the preview, so this
                    // re-attaches it and restarts the preview after hiding the result and the
                    // button.
                    if (barcodeScanned) {  
                        barcodeScanned = false;  
                        previewing = true;  
						Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
						resultT.startAnimation(fade);
						resultT.setVisibility(View.GONE);
                        scan.startAnimation(fade);
						scan.setVisibility(View.GONE);
                        mCamera.setPreviewCallback(previewCb);  
                        mCamera.startPreview();  
                    }  
                }  
            }); 
            
            torch.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View view) {  
                    if(!torchOn){
                         flashTorch(mCamera);
                        torchOn = true;
                    }
                    else if(torchOn){
                        flashOff(mCamera);
                        torchOn = false;
                    }
                }  
            }); 
            
            resultT.setOnClickListener(new View.OnClickListener() {  
                @Override
                public void onClick(View view) {
					getWindow().setWindowState(SmallAppWindow.WindowState.MINIMIZED);
					// NO_HISTORY keeps the search activity out of the back stack; the decoded text
					// is sent as the search query.
					Intent search = new Intent(Intent.ACTION_WEB_SEARCH).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					search.putExtra(SearchManager.QUERY, resultT.getText().toString());
					startActivity(search);
                }  
            }); 
            
            // Returning true consumes the long press, so the tap handler above does not also fire.
            // The text goes to Share under the "text" extra.
            resultT.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
					getWindow().setWindowState(SmallAppWindow.WindowState.MINIMIZED);
                    String contents = resultT.getText().toString();
					Intent s = new Intent(SmallMain.this, Share.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					s.putExtra("text",contents);
					startActivity(s);
                    return true;
                }
            });
	}
    
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {  
            public void onAutoFocus(boolean success, Camera camera) {
            	
            }  
        };
        
    /**
     * Y800 is 8-bit grayscale. In the default NV21 preview format, a frame begins with a
     * width×height luminance plane, so a 640×480 preview gives 307200 luminance bytes at the start
     * of data, and these are what the scanner reads.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {  
            public void onPreviewFrame(byte[] data, Camera camera) {  
                Camera.Parameters parameters = camera.getParameters();  
                Camera.Size size = parameters.getPreviewSize();  
      
                Image barcode = new Image(size.width, size.height, "Y800");  
                barcode.setData(data);  
      
                int result = scanner.scanImage(barcode);  
                  
                // scanImage returns the number of symbols found, so 0 means nothing was decoded.
                // The callback is cleared first so later frames cannot overwrite the shown result.
                // When several symbols are found, the loop leaves the last one's text on screen.
                if (result != 0) {  
                    previewing = false;  
                    mCamera.setPreviewCallback(null);  
                    mCamera.stopPreview();  
      
                    SymbolSet syms = scanner.getResults();  
                    for (Symbol sym : syms) {  
                        System.out.println("Result: " +  sym.getData());
						Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
						resultT.startAnimation(fade);
						resultT.setVisibility(View.VISIBLE);
                        resultT.setText(sym.getData());
						scan.startAnimation(fade);
                        scan.setVisibility(View.VISIBLE);
                        barcodeScanned = true;  
                    }  
                }
            }  
    };  
  
	@Override
	public void onStop() {

		// Release errors are swallowed so super.onStop always runs.
		try{
			releaseCamera();				
		}catch (RuntimeException e){
			
		}

		super.onStop();
	}
		
	@Override
	public void onDestroy() {
		
		// When onStop has already released the camera, mCamera is null and releaseCamera returns
		// without doing anything.
		try{
			releaseCamera();				
		}catch (RuntimeException e){
			
		}
			
		super.onDestroy();
	}
		
	/**
	 * Returns true only when the package manager knows the given package name; a failed lookup
	 * maps to false.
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
 	 * Sets a header view with an option button; each tap builds a new popup whose item ids 0 to 2
 	 * select the cases in the switch below.
 	 */
 	public void MenuMod() {
		View v = LayoutInflater.from(this).inflate(R.layout.header, null);
			final View optionMenu = v.findViewById(R.id.option_menu);

			optionMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v){
					PopupMenu popup = new PopupMenu(SmallMain.this, optionMenu);
					popup.getMenu().add(0, 0, 0, "Keep Note").setCheckable(true).setChecked(true);
					popup.getMenu().add(0, 1, 0, "CameraW+");
					popup.getMenu().add(0, 2, 0, "More");
					popup.show();

					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
								case 0 : {
									Intent on = new Intent (Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solvevik.keepnotexperia")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(on);
									break;
								}
								case 1 : {
									// The window finishes first, and ToCameraW starts 50 ms later
									// from a Handler bound to the calling thread's looper.
									final Intent i = new Intent(SmallMain.this, ToCameraW.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									finish();
									new Handler().postDelayed(new Runnable(){
										public void run(){
											startActivity(i);
										}
									}, 50);
									break;
								}
								case 2 : {
									// Starts the purchase screen, shows a toast, then closes the
									// window.
									final Intent p = new Intent (getApplicationContext(), PurchaseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(p);
									Toast.makeText(getApplicationContext(), "Thanks", Toast.LENGTH_SHORT).show();
									finish();
									break;
								}
							}
							return true;
						}
					});
				}
			});
		getWindow().setHeaderView(v);
	}
	
	/**
	 * Opens camera id 0; any failure, such as another app holding the camera, is printed and
	 * returned as null.
	 */
	public static Camera getCameraInstance(){  
    Camera c = null;  
    	try {  
        	c = Camera.open(0); 
    	}catch (Exception e){  

    		e.printStackTrace();
    	}  
    	return c; 
   	}  
	
	/**
	 * Sets auto focus and auto scene mode and locks auto white balance, then starts a single focus
	 * pass; the parameters are applied before autoFocus so that the focus mode is in effect.
	 * setParameters throws a RuntimeException if the camera rejects a value.
	 */
	public void autofeature(Camera camera)throws RuntimeException{
    	Camera.Parameters params = camera.getParameters();
    		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    		params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
    		params.setAutoWhiteBalanceLock(true);
    	camera.setParameters(params);
    	camera.autoFocus(autoFocusCB);
	}
	
	/**
	 * Read-modify-write of the camera parameters; setParameters throws a RuntimeException if the
	 * camera rejects the torch mode.
	 */
	public void flashTorch(Camera camera){
		Camera.Parameters params = camera.getParameters();
  			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
  		camera.setParameters(params);
	}
	
	public void flashOff(Camera camera){
		Camera.Parameters params = camera.getParameters();
  			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
  		camera.setParameters(params);
	}
		
	/**
	 * The callback is cleared and the preview stopped before release, so no frame arrives on a
	 * released camera. Nulling mCamera makes a second call a no-op.
	 */
	private void releaseCamera() throws RuntimeException{
    	if (mCamera != null) {  
			previewing = false;  
          		mCamera.setPreviewCallback(null);  
        		mCamera.stopPreview();  
        		mCamera.release();  
            	mCamera = null;  
        } 
    }
}
