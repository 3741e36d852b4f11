/*
 * Ties token handling to the hub's processing lifecycle: a start event makes the client acquire
 * tokens and a stop event makes it release them. The licensed-feature check runs on every event,
 * so while the token feature is unlicensed no token server call is made at all. Other event types
 * are ignored.
 */
package com.selvovo.internal.hub.license.flexlm;

import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.license.flexlm.FlexLMFeatures;
import com.selvovo.hub.lifecycle.ProcessingLifecycleListener;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStartEvent;
import com.selvovo.hub.lifecycle.events.ProcessingLifecycleStopEvent;

import org.springframework.stereotype.Component;

/**
 * Listens for processing lifecycle events and acquires/releases tokens accordingly.
 */
@Component
public class TokenManagerProcessingLifecycleListener implements ProcessingLifecycleListener<ProcessingLifecycleEvent> {

	private final FlexLMTokenClient tokenClient;
	private final LicensedFeatureService licensedFeatureService;

	/**
	 * Acquires tokens when processing starts and releases them when it stops.
	 */
	@Override
	public void onProcessingLifecycleEvent(ProcessingLifecycleEvent event) {

		// only talk to token server if enabled
		if (licensedFeatureService.isLicensed(FlexLMFeatures.FLEX_LM_TOKEN)) {

			if (event instanceof ProcessingLifecycleStartEvent) {
				// Exceptions from the client are not caught here and propagate to whatever
				// dispatched the event.
				tokenClient.acquireTokens();
			} else if (event instanceof ProcessingLifecycleStopEvent) {
				tokenClient.releaseTokens();
			}
		}

	}

	public TokenManagerProcessingLifecycleListener(FlexLMTokenClient tokenClient,
			LicensedFeatureService licensedFeatureService) {
		this.tokenClient = tokenClient;
		this.licensedFeatureService = licensedFeatureService;
	}
}
