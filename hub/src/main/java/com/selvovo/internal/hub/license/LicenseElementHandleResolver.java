/*
 * Turns an element handle back into a License by passing the handle's id, converted with toString,
 * to the license service.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LicenseElementHandleResolver extends ElementHandleResolver<License> {

	private final LicenseService licenseService;

	@Inject
	LicenseElementHandleResolver(LicenseService licenseService) {
		super(License.class);
		this.licenseService = checkNotNull(licenseService);
	}

	@Override
	public License resolve(ElementHandle handle) throws NotFoundException {
		// A missing id surfaces as the NotFoundException declared by retrieve; with
		// DefaultLicenseService, stored text that fails to parse throws its ValidationException
		// instead.
		return licenseService.retrieve(handle.getId().toString());
	}
}
