/*
 * Hooks license initialization into the application service lifecycle: the LicenseInitializer is
 * fetched from its provider only when initialize is called, not at construction, and its
 * initialize method does the work.
 */
package com.selvovo.internal.services.license;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.license.LicenseInitializer;
import com.selvovo.hub.lifecycle.ApplicationServiceLifecycle;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class LicenseInitializerApplicationServiceLifecycle implements ApplicationServiceLifecycle {
    private final Provider<LicenseInitializer> licenseInitializer;

    @Inject
    public LicenseInitializerApplicationServiceLifecycle(Provider<LicenseInitializer> licenseInitializer) {
        this.licenseInitializer = checkNotNull(licenseInitializer);
    }

    @Override
    public void initialize() {
        licenseInitializer.get().initialize();
    }
}
