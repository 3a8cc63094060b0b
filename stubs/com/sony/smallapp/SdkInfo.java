/*
 * Stand-in for the Sony small app framework's SdkInfo, which exists only on Xperia devices. The
 * level is not final, so that code reads it at run time.
 */
package com.sony.smallapp;

public class SdkInfo {
	public static class VERSION {
		public static int API_LEVEL = 2;
	}
}
