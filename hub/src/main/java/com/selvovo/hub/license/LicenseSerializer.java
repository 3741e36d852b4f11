/*
 * Abstract pair that converts a License to a string and back.
 */
package com.selvovo.hub.license;

public abstract class LicenseSerializer {
	public abstract String serialize(License license);

	public abstract License deserialize(String serializedLicense);
}
