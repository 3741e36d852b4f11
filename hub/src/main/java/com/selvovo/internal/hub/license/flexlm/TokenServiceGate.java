/*
 * Blocks hub processing until FlexLM tokens are held, but only while the token feature is
 * licensed; otherwise it always allows processing.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.google.inject.Inject;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.license.flexlm.FlexLMFeatures;
import com.selvovo.hub.lifecycle.ServiceGate;

import org.springframework.stereotype.Component;

@Component
class TokenServiceGate implements ServiceGate {

	private final FlexLMTokenClient tokenClient;
	private final LicensedFeatureService licensedFeatureService;

	/**
	 * Both collaborators are injected through the constructor and stored in final fields.
	 */
	@Inject
	TokenServiceGate(FlexLMTokenClient tokenClient, LicensedFeatureService licensedFeatureService) {
		this.tokenClient = tokenClient;
		this.licensedFeatureService = licensedFeatureService;
	}

	/**
	 * The context argument is not consulted, so the answer is the same for every hub context.
	 */
	@Override
	public boolean canProcess(HubContext context) {
		// When token licensing is enabled, only process once tokens have been acquired
		return licensedFeatureService.isLicensed(FlexLMFeatures.FLEX_LM_TOKEN) ? tokenClient.hasAcquiredTokens() : true;
	}

}
