/*
 * Scheduled validation rule for stored license models. It decodes each model's encoded license
 * with the license serializer and reports a LICENSE_EXPIRED error when that license has expired.
 * The error carries the expiry date in its detail message, raises the impact to BLOCKS_SERVICES
 * and attaches a context built from the license and the model. getResolvedErrorTypes declares
 * LICENSE_EXPIRED as the type this rule resolves.
 */
package com.selvovo.internal.hub.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.validation.Scheduled;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.error.ErrorType;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseSerializer;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@Scheduled
class LicenseValidationRule extends ValidationRule<LicenseModel> {
    private final HubContextService contextService;
    private final LicenseSerializer licenseSerializer;

    @Inject
    LicenseValidationRule(HubContextService contextService, LicenseSerializer licenseSerializer) {
        this.contextService = Preconditions.checkNotNull(contextService);
        this.licenseSerializer = Preconditions.checkNotNull(licenseSerializer);
    }

    @Override
    public List<ApplicationError> validate(LicenseModel licenseModel) {
        Preconditions.checkNotNull(licenseModel);
        // Decoding runs on every validation, and no exception from the serializer is caught here,
        // so any failure it raises propagates to the caller.
        License license = licenseSerializer.deserialize(licenseModel.getEncodedLicense());
        return validateLicense(license, licenseModel);
    }

    /**
     * Takes an already decoded license and returns at most one error; an unexpired license yields
     * an empty list, never null.
     */
    List<ApplicationError> validateLicense(License license, LicenseModel licenseModel) {
        if (license.isExpired()) {
            return Collections.singletonList(ApplicationError.builder(LicenseErrorType.LICENSE_EXPIRED)
                    .detailMessage(MessageFormat.format("License expiry date is {0}.", license.getExpiryDate()))
                    .impact(ErrorImpact.BLOCKS_SERVICES).causeContext(contextService.create(license, licenseModel))
                    .create());
        }
        return Collections.emptyList();
    }

    @Override
    public Set<ErrorType> getResolvedErrorTypes() {
        return ImmutableSet.of(LicenseErrorType.LICENSE_EXPIRED);
    }
}
