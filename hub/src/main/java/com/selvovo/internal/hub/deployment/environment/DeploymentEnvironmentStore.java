/*
 * Holds at most one override of the deployment environment in an AtomicReference, where null means
 * no override; DefaultDeploymentEnvironmentService reads, sets and clears it.
 */
package com.selvovo.internal.hub.deployment.environment;

import com.google.common.base.Preconditions;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
class DeploymentEnvironmentStore {

    private final AtomicReference<DeploymentEnvironmentService.DeploymentEnvironment> deploymentEnvironment = new AtomicReference<>();

    public Optional<DeploymentEnvironmentService.DeploymentEnvironment> get() {
        return Optional.ofNullable(deploymentEnvironment.get());
    }

    public void override(DeploymentEnvironmentService.DeploymentEnvironment newDeploymentEnvironment) {
        // compareAndSet succeeds only from null, so a second override before clearOverride throws
        // IllegalStateException, even if it names the same environment.
        Preconditions.checkState(deploymentEnvironment.compareAndSet(null, newDeploymentEnvironment),
                "Deployment environment is already overridden");
    }

    public void clearOverride() {
        deploymentEnvironment.set(null);
    }
}
