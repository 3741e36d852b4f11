/*
 * Stand-in for the loader of the Windows data protection API (DPAPI) native library, which no
 * registry serves for other systems. There is no library to load, so loading always fails.
 */
package com.selvovo.wdpapi;

public final class WindowsDataProtectionLoader {

	/**
	 * Always throws, so a component that needs the native library fails when it is created
	 * instead of when it first protects data.
	 */
	public static void loadLibrary() {
		throw new UnsupportedOperationException(WindowsDataProtection.NOT_AVAILABLE);
	}

	private WindowsDataProtectionLoader() {
	}
}
