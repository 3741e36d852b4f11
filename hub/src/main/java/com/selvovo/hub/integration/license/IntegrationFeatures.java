/*
 * Declares the licensed-feature key for endpoint restrictions, whose data is typed as
 * EndpointRestrictions and read by EndpointRestrictionService.
 */
package com.selvovo.hub.integration.license;

import com.selvovo.hub.license.LicensedFeature;

public class IntegrationFeatures {

    public static final LicensedFeature<EndpointRestrictions> ENDPOINT_RESTRICTIONS = LicensedFeature.create(
            "com.selvovo.services.endpoint.restrictions", "Endpoint Restrictions", EndpointRestrictions.class);

    private IntegrationFeatures() {
    }

}
