/* Stand-in for ZBar's Java binding (Android-only JNI): the scanner settings that this app uses. */
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
