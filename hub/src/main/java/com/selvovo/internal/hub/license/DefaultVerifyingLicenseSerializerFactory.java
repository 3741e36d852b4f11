/*
 * Builds verifying license serializers on demand by wrapping the @NonVerifying serializer bean,
 * here DefaultLicenseSerializer, together with a given key pair.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.license.LicenseSerializer;
import com.selvovo.hub.license.NonVerifying;
import com.selvovo.hub.license.VerifyingLicenseSerializerFactory;

import java.security.KeyPair;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultVerifyingLicenseSerializerFactory extends VerifyingLicenseSerializerFactory {

	private final LicenseSerializer nonVerifyingLicenseSerializer;
	
	@Inject
	public DefaultVerifyingLicenseSerializerFactory(@NonVerifying LicenseSerializer nonVerifyingLicenseSerializer) {
		this.nonVerifyingLicenseSerializer = checkNotNull(nonVerifyingLicenseSerializer);
	}

	@Override
	public LicenseSerializer getVerifyingLicenseSerializer(KeyPair keyPair) {
		// Each call creates a new wrapper, while the single base serializer is shared by all of
		// them.
		return new VerifyingLicenseSerializer(nonVerifyingLicenseSerializer, keyPair);
	}

}
