/* Stand-in for ZBar's Java binding (Android-only JNI): one decoded barcode. */
package net.sourceforge.zbar;

public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
