/* Stand-in for ZBar's Java binding (Android-only JNI): a frame whose luminance (Y800) is scanned. */
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	byte[] data;

	/** Only the Y800 format is read: width * height luminance bytes, as NV21 starts with. */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
