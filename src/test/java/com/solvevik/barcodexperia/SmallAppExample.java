/*
 * Drives SmallMain under Robolectric without the device framework, and SmallMainTest reuses its
 * three helpers. start() runs the host's attach, create and start calls in that order. camera()
 * reaches the private camera field that SmallMain opened. playFrame() pushes a grey NV21 frame
 * through that camera's preview callback, so the app scans it as if the preview had produced it.
 * run() prints the window setup, converts each listed image to luminance, plays it, prints what
 * was found and presses scan again, then stops and destroys the app.
 */
package com.solvevik.barcodexperia;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.sony.smallapp.SmallAppWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Starts the small app as the framework does and shows it barcode images as camera frames:
 * mvn -q test -Dtest=SmallAppExample -Dimages=a.png,b.png
 */
@RunWith(RobolectricTestRunner.class)
public class SmallAppExample {

	@Test
	public void run() throws Exception {
		SmallMain main = start();
		SmallAppWindow.Attributes attr = main.getWindow().getAttributes();
		System.out.println("Window " + attr.width + "x" + attr.height + " px, header: "
				+ ((TextView) main.getWindow().getHeaderView()).getText() + ", buttons: " + main.torch.getText());
		// An unset property gives an empty string, and empty entries from it or from stray commas
		// are skipped; with no images the run only prints the window line.
		for (String path : System.getProperty("images", "").split(",")) {
			if (path.isEmpty()) {
				continue;
			}
			BufferedImage image = ImageIO.read(new File(path));
			int width = image.getWidth();
			int height = image.getHeight();
			byte[] luminance = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int rgb = image.getRGB(x, y);
					// This is integer luma with 0.299/0.587/0.114 weights in thousandths. Pure red
					// gives 299*255/1000 = 76, and white gives 1000*255/1000 = 255. Values above
					// 127 become negative bytes but keep their unsigned bits, as NV21 expects, and
					// the masks drop alpha.
					luminance[y * width + x] = (byte) ((299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000);
				}
			}
			playFrame(camera(main), width, height, luminance);
			System.out.println(path + ": " + (main.resultT.getVisibility() == View.VISIBLE ? main.resultT.getText() : "no barcode found"));
			// After a hit the preview stops and later frames leave the result unchanged, as
			// SmallMainTest shows. Pressing scan hides the result and restarts the preview, so the
			// next image is scanned too.
			main.scan.performClick();
		}
		main.onStop();
		main.onDestroy();
	}

	/** Creates the small app, gives it the application Context and opens its window. */
	static SmallMain start() {
		SmallMain main = new SmallMain();
		// attach must come before onCreate, because the SmallApplication here starts with a null
		// base Context, and inflating layouts or reading resources needs that base.
		main.attach(RuntimeEnvironment.getApplication());
		main.onCreate();
		main.onStart();
		return main;
	}

	/** The camera that the window opened. */
	static Camera camera(SmallMain main) throws ReflectiveOperationException {
		// The field is found by its name at run time, so renaming mCamera in SmallMain makes this
		// throw NoSuchFieldException rather than fail to compile.
		java.lang.reflect.Field field = SmallMain.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		return (Camera) field.get(main);
	}

	/** Hands the camera a preview frame of this size, in NV21: the luminance, then neutral colour. */
	static void playFrame(Camera camera, int width, int height, byte[] luminance) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(width, height);
		camera.setParameters(parameters);
		// NV21 is the full Y plane followed by interleaved chroma at half resolution in both
		// directions, width*height/2 bytes. For 640x300 that is 192000 + 96000 = 288000 bytes.
		byte[] nv21 = Arrays.copyOf(luminance, width * height * 3 / 2);
		// 128 is the zero point of the chroma bytes, so every pixel gets no colour and only the
		// luminance carries the picture.
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		// The shadow calls the registered preview callback synchronously with this buffer, so the
		// result can be read right after. With no callback set, nothing is called.
		shadowOf(camera).invokePreviewCallback(nv21);
	}
}
