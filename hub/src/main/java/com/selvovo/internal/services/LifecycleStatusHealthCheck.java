/*
 * Health check that reports healthy while the lifecycle controller says it is running, and
 * unhealthy with a fixed message otherwise.
 */
package com.selvovo.internal.services;

import com.codahale.metrics.health.HealthCheck;
import com.google.common.base.Preconditions;
import com.selvovo.hub.health.NamedHealthCheck;
import com.selvovo.services.LifecycleController;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class LifecycleStatusHealthCheck extends NamedHealthCheck {

	private final LifecycleController lifecycleController;

	@Inject
	public LifecycleStatusHealthCheck(LifecycleController lifecycleController) {
		this.lifecycleController = Preconditions.checkNotNull(lifecycleController);
	}

	public String getName() {
		return "tasktopIsRunning";
	}

	/**
	 * Reads the controller's state on every call, so the result follows the lifecycle without
	 * caching.
	 */
	public HealthCheck.Result checkHealth() {
		if (lifecycleController.isRunning()) {
			return HealthCheck.Result.healthy();
		}
		return HealthCheck.Result.unhealthy("The hub lifecycle controller is not running.");
	}

	public boolean isDatabaseRequired() {
		return false;
	}
}
