/*
 * Configuration service for LicenseModel entities keyed by their id, built on the shared
 * configuration management service. Creation is refused while any license is already stored.
 */
package com.selvovo.internal.hub.license;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.exceptions.DuplicateEntityException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LicenseModelService extends AbstractConfigurationService<String, LicenseModel> {

    @Inject
    public LicenseModelService(ConfigurationManagementService configurationManagementService) {
        super(configurationManagementService, LicenseModel.class);
    }

    @Override
    protected String getId(LicenseModel licenseModel) {
        Preconditions.checkNotNull(licenseModel);
        return licenseModel.getId();
    }

    @Override
    public void create(LicenseModel licenseModel) throws DuplicateEntityException, ValidationException {
        // The check runs before the base create, so a second license is rejected as a duplicate
        // even when its id differs from the stored one.
        checkNoExistingLicenses();
        super.create(licenseModel);
    }

    private void checkNoExistingLicenses() {
        if (!list().isEmpty()) {
            throw new DuplicateEntityException("Cannot create license, another license is already present.");
        }
    }
}
