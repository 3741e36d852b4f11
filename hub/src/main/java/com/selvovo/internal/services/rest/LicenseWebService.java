/*
 * A REST controller under /api/licenses that returns the current license, replaces it with new
 * license text, and lists licensed features. Replacing validates the request, deletes every
 * license the service lists, creates one from the posted text, and returns a fresh read of the
 * current license. Features are filtered by StandardLicensedFeaturesPredicate before conversion.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.internal.services.rest.converters.LicenseConverter;
import com.selvovo.internal.services.rest.converters.LicensedFeatureConverter;
import com.selvovo.internal.services.rest.filters.StandardLicensedFeaturesPredicate;
import com.selvovo.services.rest.model.RestLicense;
import com.selvovo.services.rest.model.RestLicensedFeature;
import com.selvovo.services.rest.model.RestNewLicense;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(LicenseWebService.BASE_PATH)
public class LicenseWebService {

    public static final String BASE_PATH = "/api/licenses";
    /**
     * These path constants hold the same values as the literals used in the mappings below.
     */
    static final String CURRENT_PATH = "/current";
    static final String LICENSED_FEATURES = "/features";

    private final LicenseService licenseService;
    /**
     * This converter is created directly rather than injected, unlike the feature converter.
     */
    private final LicenseConverter licenseConverter = new LicenseConverter();
    private final LicensedFeatureService licensedFeatureService;
    private final LicensedFeatureConverter licensedFeatureConverter;

    @Inject
    LicenseWebService(LicenseService licenseService, LicensedFeatureService licensedFeatureService,
            LicensedFeatureConverter licensedFeatureConverter) {
        super();
        // Null dependencies fail at construction instead of on the first request.
        this.licenseService = Preconditions.checkNotNull(licenseService);
        this.licensedFeatureService = Preconditions.checkNotNull(licensedFeatureService);
        this.licensedFeatureConverter = Preconditions.checkNotNull(licensedFeatureConverter);
    }

    @GetMapping("/current")
    public RestLicense retrieveCurrentLicense() {
        com.selvovo.hub.license.License license = licenseService.retrieve();
        return licenseConverter.toModelLicense(license);
    }

    @PostMapping("/current")
    public RestLicense updateCurrentLicense(@RequestBody RestNewLicense newLicense) {
        // Validation runs before deletion, so a request missing the body or the license text
        // leaves the existing licenses in place.
        validateNewLicense(newLicense);
        // All previously listed licenses are deleted before the new one is created.
        deleteExistingLicenses();
        licenseService.create(newLicense.getLicenseText());
        return retrieveCurrentLicense();
    }

    @GetMapping("/features")
    public List<RestLicensedFeature> retrieveCurrentLicensedFeatures() {
        // Only features accepted by the standard predicate are converted and returned.
        return licensedFeatureService.list().stream().filter(new StandardLicensedFeaturesPredicate())
                .map(licensedFeatureConverter::toRestLicensedFeature).collect(Collectors.toList());
    }

    private void validateNewLicense(RestNewLicense newLicense) {
        WebServicePreconditions.validateNotNull(newLicense, "Must provide a newLicense");
        WebServicePreconditions.validateNotNullOrEmpty(newLicense.getLicenseText(), "Must provide licenseText");
    }

    private void deleteExistingLicenses() {
        // Collects the ids first and deletes each in turn. An empty list deletes nothing.
        licenseService.list().stream().map(com.selvovo.hub.license.License::getId)
                .forEach(licenseService::delete);
    }
}
