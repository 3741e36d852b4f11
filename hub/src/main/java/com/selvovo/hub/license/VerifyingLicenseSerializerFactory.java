package com.selvovo.hub.license;

import java.security.KeyPair;

/**
 * Builds serializers that check license signatures against a key pair.
 */
public abstract class VerifyingLicenseSerializerFactory {

	/**
	 * Obtain a license serializer that verifies using the given key pair
	 * 
	 * @param keyPair The key used to verify the signature.
	 * 
	 * @return license serializer
	 */
	public abstract LicenseSerializer getVerifyingLicenseSerializer(KeyPair keyPair);
}
