/*
 * Enables the processing status health check unconditionally: shouldRunHealthCheck returns true on
 * every call.
 */
package com.selvovo.internal.services.integration;

import com.selvovo.services.integration.ProcessingStatusHealthCheckService;

import org.springframework.stereotype.Component;

@Component
public class DefaultProcessingStatusHealthCheckService implements ProcessingStatusHealthCheckService {

	@Override
	public boolean shouldRunHealthCheck() {
		return true;
	}

}
