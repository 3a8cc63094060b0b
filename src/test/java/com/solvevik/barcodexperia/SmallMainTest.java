/*
 * Checks SmallMain end to end under Robolectric. Each test starts the app as SmallAppExample does
 * and reaches its private camera, and setUp leaves the window created and started while the
 * preview surface is still uncreated. Barcodes are drawn with ZXing's writer into a white 640x300
 * luminance frame and played through the preview callback, where the ImageScanner used in tests
 * decodes them again. Options are reached by clicking the header button and firing the latest
 * popup's listener. Intents the app starts are read back, in start order, from the application
 * shadow.
 */
package com.solvevik.barcodexperia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.sony.smallapp.SmallAppWindow;

import net.sourceforge.zbar.Symbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmallMainTest {
	/**
	 * The frame size for every showCodes call. With a QR code then a Code 128 code, the QR covers
	 * columns 20 to 269 and the Code 128 covers 290 to 589, inside 640. Both start at row 20, and
	 * the 250-row QR ends at row 269, inside 300.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 300;

	private SmallMain main;
	private Camera camera;
	private FrameLayout previewFrame;
	/**
	 * SmallMain's base Context is this application, so the activities it starts are queued on this
	 * shadow.
	 */
	private ShadowApplication application;

	@Before
	public void setUp() throws Exception {
		main = SmallAppExample.start();
		// This is null when opening the camera failed, as in the busy-camera test, whose shadow is
		// already active while setUp runs.
		camera = SmallAppExample.camera(main);
		previewFrame = (FrameLayout) main.findViewById(R.id.previewFrame);
		application = shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Hands the camera a frame with the given codes side by side on white. */
	private void showCodes(BitMatrix... codes) throws Exception {
		byte[] luminance = new byte[WIDTH * HEIGHT];
		Arrays.fill(luminance, (byte) 255);
		int left = 20;
		for (BitMatrix code : codes) {
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Each dark module is written 20 rows down and left columns in. The first
						// code's pixel (0,0) lands at 20*640 + 20 = 12820. With no codes the frame
						// stays plain white.
						luminance[(20 + y) * WIDTH + left + x] = 0;
					}
				}
			}
			left += code.getWidth() + 20;
		}
		SmallAppExample.playFrame(camera, WIDTH, HEIGHT, luminance);
	}

	private static BitMatrix qr(String text) throws Exception {
		return new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 250, 250);
	}

	private static BitMatrix code128(String text) throws Exception {
		return new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 300, 120);
	}

	/**
	 * The number is used as a menu item id, because findItem looks items up by id. So 0, 1 and 2
	 * must be the ids SmallMain gives its three options. The popup read is the one the header
	 * click just built.
	 */
	private void pickOption(int id) {
		main.getWindow().getHeaderView().findViewById(R.id.option_menu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
	}

	@Test
	public void opensTheWindowWithTheCameraPreview() {
		SmallAppWindow.Attributes attr = main.getWindow().getAttributes();
		assertEquals(main.getResources().getDimensionPixelSize(R.dimen.width), attr.width);
		assertEquals(main.getResources().getDimensionPixelSize(R.dimen.min_height), attr.minHeight);
		assertEquals(7, attr.flags);
		assertTrue(main.getWindow().getHeaderView().findViewById(R.id.option_menu).hasOnClickListeners());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		CameraPreview preview = (CameraPreview) previewFrame.getChildAt(0);

		// Robolectric never creates the surface on its own, so the test calls each registered
		// callback by hand; CameraPreview added itself as one in its constructor.
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertSame(holder, shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());
		// No focus request on surface creation shows the preview was built without an autofocus
		// callback.
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	/** A camera that another app holds: opening it fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aBusyCameraShowsAnErrorInsteadOfAPreview() {
		assertNull(camera);
		assertEquals("Camera Not Available", ShadowToast.getTextOfLatestToast());
		assertEquals(0, previewFrame.getChildCount());
		// Stopping and destroying must still pass when no camera was ever opened.
		main.onStop();
		main.onDestroy();
	}

	@Test
	public void scansABarcodeAndStopsThePreview() throws Exception {
		// The preview is started by hand because no surface was created, so the later isPreviewing
		// check shows that the scan itself stopped it.
		camera.startPreview();
		showCodes(qr("first"));
		assertEquals(View.VISIBLE, main.resultT.getVisibility());
		assertEquals("first", main.resultT.getText().toString());
		assertNotNull(main.resultT.getAnimation());
		assertEquals(View.VISIBLE, main.scan.getVisibility());
		assertFalse(shadowOf(camera).isPreviewing());

		// The frame still reaches the callback, but after a hit the shown result does not change
		// until scan is pressed.
		showCodes(qr("second"));
		assertEquals("first", main.resultT.getText().toString());
	}

	@Test
	public void aFrameWithoutBarcodeChangesNothing() throws Exception {
		// An empty frame must leave both the result and the scan button hidden, and must not stop
		// the next frame from being read.
		showCodes();
		assertEquals(View.GONE, main.resultT.getVisibility());
		assertEquals(View.GONE, main.scan.getVisibility());

		// A Code 128 code is read as well, so scanning is not limited to QR.
		showCodes(code128("ABC-123"));
		assertEquals("ABC-123", main.resultT.getText().toString());
	}

	@Test
	public void theLastOfSeveralBarcodesStays() throws Exception {
		showCodes(qr("square"), code128("line"));
		String last = null;
		int count = 0;
		// The result must show the last symbol in the scanner's own iteration order, which this
		// loop reads back, rather than a symbol of a fixed format.
		for (Symbol symbol : main.scanner.getResults()) {
			last = symbol.getData();
			count++;
		}
		assertEquals(2, count);
		assertEquals(last, main.resultT.getText().toString());
	}

	@Test
	public void scanAgainHidesTheResultAndScansTheNextFrame() throws Exception {
		showCodes(qr("first"));
		main.scan.performClick();
		assertEquals(View.GONE, main.resultT.getVisibility());
		assertEquals(View.GONE, main.scan.getVisibility());
		// Pressing scan restarts the preview, which the following frame needs in order to be read.
		assertTrue(shadowOf(camera).isPreviewing());

		showCodes(qr("second"));
		assertEquals("second", main.resultT.getText().toString());
	}

	@Test
	public void torchTurnsOnThenOff() {
		main.torch.performClick();
		// Each click flips the flash mode that SmallMain writes into the camera parameters: the
		// first click gives torch, the second gives off.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		main.torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void tapOnThePreviewFocuses() {
		// A tap on the frame sets auto focus and auto scene, locks white balance and then requests
		// autofocus.
		previewFrame.performClick();
		Camera.Parameters parameters = camera.getParameters();
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getFocusMode());
		assertEquals(Camera.Parameters.SCENE_MODE_AUTO, parameters.getSceneMode());
		assertTrue(parameters.getAutoWhiteBalanceLock());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void tapOnTheResultSearchesIt() throws Exception {
		showCodes(qr("find me"));
		main.resultT.performClick();
		// The window is minimized before the search starts, so the browser is not hidden behind
		// it.
		assertEquals(SmallAppWindow.WindowState.MINIMIZED, main.getWindow().getWindowState());
		Intent search = application.getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals("find me", search.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void longPressOnTheResultSharesIt() throws Exception {
		showCodes(qr("share me"));
		// performLongClick returns true only when the long-click listener reports the event
		// handled.
		assertTrue(main.resultT.performLongClick());
		assertEquals(SmallAppWindow.WindowState.MINIMIZED, main.getWindow().getWindowState());
		Share share = Robolectric.buildActivity(Share.class, application.getNextStartedActivity()).create().get();
		// createChooser puts the send intent in EXTRA_INTENT of the chooser intent, so it is read
		// from there.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.isFinishing());
	}

	@Test
	public void keepNoteOpensItsStorePage() {
		pickOption(0);
		Intent view = application.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.solvevik.keepnotexperia", view.getDataString());
	}

	@Test
	public void cameraWPlusClosesTheWindowThenStartsToCameraW() {
		pickOption(1);
		// The window is closed at once, which releases the camera. The handover is posted rather
		// than started directly: nothing is queued yet, and it appears once the looper has run 50
		// ms.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(application.getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(ToCameraW.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreStartsPurchaseActivityAndClosesTheWindow() {
		pickOption(2);
		// Choosing this option also closes the window and releases the camera, before the
		// thank-you toast and the purchase page.
		assertTrue(shadowOf(camera).isReleased());
		assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
		Intent purchase = application.getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());

		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, purchase).create().get();
		assertEquals("https://play.google.com/store/apps/developer?id=Geeks+Empire",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void minimizingTakesThePreviewOutAndRestoringPutsItBack() {
		// The window's setWindowState calls SmallMain's listener right away. So minimizing removes
		// the preview view at once, and NORMAL or FITTED puts back exactly one view.
		main.getWindow().setWindowState(SmallAppWindow.WindowState.MINIMIZED);
		assertEquals(0, previewFrame.getChildCount());
		main.getWindow().setWindowState(SmallAppWindow.WindowState.NORMAL);
		assertEquals(1, previewFrame.getChildCount());
		main.getWindow().setWindowState(SmallAppWindow.WindowState.MINIMIZED);
		main.getWindow().setWindowState(SmallAppWindow.WindowState.FITTED);
		assertEquals(1, previewFrame.getChildCount());
	}

	@Test
	public void stopReleasesTheCameraOnceAndTapsThenOnlyPrint() throws Exception {
		camera.startPreview();
		// onStop must both stop the preview and release the camera. A frame after that must not
		// show a result, and after onDestroy a tap on the frame must not request autofocus.
		main.onStop();
		assertFalse(shadowOf(camera).isPreviewing());
		assertTrue(shadowOf(camera).isReleased());
		showCodes(qr("late"));
		assertEquals(View.GONE, main.resultT.getVisibility());
		main.onDestroy();

		previewFrame.performClick();
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}
}
