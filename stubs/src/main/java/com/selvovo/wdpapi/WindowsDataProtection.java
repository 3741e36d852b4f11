/*
 * Stand-in for the Windows data protection API (DPAPI), a native service of Windows that no
 * registry serves for other systems. It protects nothing: every call reports that the service is
 * not available.
 */
package com.selvovo.wdpapi;

public final class WindowsDataProtection {

	static final String NOT_AVAILABLE = "Windows data protection is not available on this system";

	/**
	 * Always throws: no data is ever encrypted by this stand-in.
	 */
	public static byte[] encrypt(byte[] data, byte[] entropy, boolean localMachine) {
		throw new UnsupportedOperationException(NOT_AVAILABLE);
	}

	/**
	 * Always throws: no data is ever decrypted by this stand-in.
	 */
	public static byte[] decrypt(byte[] data, byte[] entropy) {
		throw new UnsupportedOperationException(NOT_AVAILABLE);
	}

	private WindowsDataProtection() {
	}
}
