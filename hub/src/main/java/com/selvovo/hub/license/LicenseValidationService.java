/*
 * Checks that a license is configured and not expired, and reports either problem as an exception
 * instance. validateLicense passes that exception to CheckedExecutor.propagate, while
 * isLicenseValid only reports whether any problem was found.
 */
package com.selvovo.hub.license;

import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LicenseValidationService {

	private final LicenseService licenseService;

	@Inject
	LicenseValidationService(LicenseService licenseService) {
		this.licenseService = licenseService;
	}

	public void validateLicense() throws LicenseExpiredException, NoLicenseConfiguredException {
		validateLicenseExpiry().ifPresent(CheckedExecutor::propagate);
	}

	public boolean isLicenseValid() {
		return !validateLicenseExpiry().isPresent();
	}

	private Optional<? extends RuntimeException> validateLicenseExpiry() {

		// This runs first so that retrieve, which throws NotFoundException when no license exists,
		// is only called once something is configured.
		if (licenseService.list().isEmpty()) {
			return Optional.of(new NoLicenseConfiguredException());
		}

		if (licenseService.retrieve().isExpired()) {
			return Optional.of(new LicenseExpiredException());
		}

		return Optional.empty();
	}
}
