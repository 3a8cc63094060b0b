/*
 * Stand-in for ZBar's Java binding (Android-only JNI): scans a Y800 frame by handing its
 * luminance to ZXing, which finds every barcode it can read in it.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {
	private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

	/** ZXing has no scan density, so the settings are not used. */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Returns how many barcodes were found; getResults() then holds them. */
	public int scanImage(Image image) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		List<Symbol> found = new ArrayList<Symbol>();
		try {
			for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader())
					.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)))) {
				found.add(new Symbol(result.getText()));
			}
		} catch (NotFoundException e) {
			// No barcode in this frame.
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
