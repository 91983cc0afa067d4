/*
 * Logging methods, one per level plus syso, whose bodies are empty, so every call does nothing.
 */
package com.sydevia.utils;

public class Debug {

	public static void D(String TAG, String m) {
	}

	public static void W(String TAG, String m) {
	}

	public static void I(String TAG, String m) {
	}

	public static void E(String TAG, String m) {
	}

	public static void V(String TAG, String m) {
	}

	public static void syso(String m) {
	}

}
