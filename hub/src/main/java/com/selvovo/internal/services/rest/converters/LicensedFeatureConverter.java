/*
 * Turns a licensed feature into its REST form by asking the injected licensing service whether it
 * is licensed and copying the feature's id and label.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.services.rest.model.RestLicensedFeature;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LicensedFeatureConverter {
	private final LicensedFeatureService licensedFeatureService;

	@Inject
	LicensedFeatureConverter(LicensedFeatureService licensedFeatureService) {
		this.licensedFeatureService = Preconditions.checkNotNull(licensedFeatureService);
	}

	public RestLicensedFeature toRestLicensedFeature(LicensedFeature<?> input) {
		LicensedFeature<?> feature = Preconditions.checkNotNull(input);
		// The licensed flag is looked up when each conversion runs, so the REST object reflects
		// the licence state at the time of the call.
		boolean licensed = licensedFeatureService.isLicensed(feature);
		return new RestLicensedFeature(feature.getId(), feature.getLabel(), licensed);
	}

}
