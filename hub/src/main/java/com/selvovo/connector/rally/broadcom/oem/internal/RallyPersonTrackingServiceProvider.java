/*
 * Names RallyDefaultPersonTrackingService as the service to build and registers a list of
 * RallyPersonTrackingHeader as a parameter type. This lets the service bind the header list and
 * the operation inject it.
 */
package com.selvovo.connector.rally.broadcom.oem.internal;

import com.selvovo.artifacts.spi.extension.ContributedOperationParameterTypes;
import com.selvovo.artifacts.spi.extension.ContributedServiceProvider;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingHeader;

public class RallyPersonTrackingServiceProvider extends ContributedServiceProvider<RallyDefaultPersonTrackingService> {

	@Override
	public Class<RallyDefaultPersonTrackingService> getContributedServiceClass() {
		return RallyDefaultPersonTrackingService.class;
	}

	@Override
	public void bindContributedOperationParameterTypes(ContributedOperationParameterTypes parameterTypes) {
		parameterTypes.bindListOfType(RallyPersonTrackingHeader.class);
	}
}
