/*
 * Copies a license's id, description, creation and expiry dates, issuer, licensee, user limit,
 * support expiry and type into a REST license, and a null license throws NullPointerException.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.License;
import com.selvovo.services.rest.model.RestLicense;

public class LicenseConverter {

    public RestLicense toModelLicense(License license) {
        Preconditions.checkNotNull(license);
        return new RestLicense(license.getId(), license.getDescription(),
                license.getCreated(), license.getIssuer(), license.getLicensee(),
                license.getExpiryDate(), license.getMaximumUsers(),
                license.getSupportExpiryDate(), license.getType());
    }
}
