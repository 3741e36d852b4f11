/*
 * Installs a license file placed in the hub workspace, replacing every stored license. initialize
 * acts only when security is initialized and hub.license in the workspace is a regular file.
 * Inside one configuration transaction it deletes each listed license, creates a new one from the
 * file's UTF-8 text, and then deletes the file. When either condition fails, nothing is logged or
 * changed.
 */
package com.selvovo.internal.hub.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.HubConstants;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.license.LicenseInitializer;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.security.SecurityService;
import com.selvovo.hub.systemproperties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultLicenseInitializer implements LicenseInitializer {

	private static final String LICENSE_FILENAME = "hub.license";

	private final SystemProperties systemProperties;

	private final LicenseService licenseService;

	private final ConfigurationTransactionService transactionService;

	private final Logger logger;

	private final SecurityService securityService;

	@Inject
	public DefaultLicenseInitializer(SystemProperties systemProperties, LicenseService licenseService,
			ConfigurationTransactionService transactionService, SecurityService securityService) {
		// Supplies the class logger; the package-private constructor accepts any Logger instead.
		this(systemProperties, licenseService, transactionService, securityService, LoggerFactory.getLogger(DefaultLicenseInitializer.class));
	}

	DefaultLicenseInitializer(SystemProperties systemProperties, LicenseService licenseService,
			ConfigurationTransactionService transactionService, SecurityService securityService, Logger logger) {
		this.systemProperties = checkNotNull(systemProperties);
		this.licenseService = checkNotNull(licenseService);
		this.transactionService = checkNotNull(transactionService);
		this.securityService = checkNotNull(securityService);
		this.logger = checkNotNull(logger);
	}

	@Override
	public void initialize() {
		if (securityService.isInitialized()) {
			File licenseFile = new File(systemProperties.getPropertyChecked(HubConstants.HUB_WORKSPACE_PROPERTY_KEY), LICENSE_FILENAME);
			// isFile is false both for a missing path and for a directory, so either case skips
			// loading without any log entry.
			if (licenseFile.isFile()) {
				logger.info("Loading license from {}", licenseFile);
				transactionService.runInTransaction(() -> {
					updateLicense(licenseFile);
				});
			}
		}
	}

	private void updateLicense(File licenseFile) {
		// Deleting first means that, once create succeeds, the file's license takes the place of
		// whatever was stored.
		deleteExistingLicenses();
		// The lambda may throw the IOException from reading the file, which is why it goes through
		// CheckedExecutor.run rather than being called directly.
		CheckedExecutor.run(() -> licenseService.create(readFileContents(licenseFile)));
		// Runs only after create has returned, so if create throws, the file stays in place.
		licenseFile.delete();
	}

	private void deleteExistingLicenses() {
		licenseService.list().stream().map(l -> l.getId())
			.forEach(licenseService::delete);
	}

	private String readFileContents(File licenseFile) throws IOException {
		return new String(Files.readAllBytes(licenseFile.toPath()), StandardCharsets.UTF_8);
	}

}
