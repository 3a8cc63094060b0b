/* Stand-in for ZBar's Java binding (Android-only JNI): one decoded barcode. */
package net.sourceforge.zbar;

public class Symbol {
	/** Symbol type that stands for all of them in scanner settings. */
	public static final int NONE = 0;

	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
