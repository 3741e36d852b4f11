/*
 * Works out the running deployment environment. An override held in a DeploymentEnvironmentStore
 * wins. Otherwise the hub.deploymentEnvironment system property is parsed as a
 * DeploymentEnvironment constant name, falling back to ON_PREMISE when the property is absent or
 * holds an unknown name. Override and clear calls go straight to the store, which accepts only one
 * override until it is cleared.
 */
package com.selvovo.internal.hub.deployment.environment;

import com.google.common.base.Enums;
import com.google.common.base.Preconditions;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DefaultDeploymentEnvironmentService implements DeploymentEnvironmentService {
    /**
     * Used both when the property is unset and when its value matches no constant.
     */
    public static final DeploymentEnvironment DEFAULT_DEPLOYMENT_ENVIRONMENT = DeploymentEnvironment.ON_PREMISE;

    private static final SystemPropertyKey<String> HUB_ENVIRONMENT = SystemPropertyKey
            .stringProperty("hub.deploymentEnvironment");

    private final DeploymentEnvironmentStore store;
    private final Logger logger;
    private final SystemProperties systemProperties;

    @Autowired
    public DefaultDeploymentEnvironmentService(SystemProperties systemProperties) {
        this(new DeploymentEnvironmentStore(), systemProperties,
                LoggerFactory.getLogger(DefaultDeploymentEnvironmentService.class));
    }

    DefaultDeploymentEnvironmentService(DeploymentEnvironmentStore store, SystemProperties systemProperties,
            Logger logger) {
        this.store = Preconditions.checkNotNull(store);
        this.systemProperties = Preconditions.checkNotNull(systemProperties);
        this.logger = Preconditions.checkNotNull(logger);
    }

    @Override
    public DeploymentEnvironment get() {
        // orElse evaluates its argument first, so on every call the system property is read, and a
        // bad value logged, even while an override is set.
        return store.get().orElse(getFromSystemProperty());
    }

    @Override
    public void override(DeploymentEnvironment deploymentEnvironment) {
        Preconditions.checkNotNull(deploymentEnvironment);
        store.override(deploymentEnvironment);
    }

    @Override
    public void clearOverride() {
        store.clearOverride();
    }

    @Override
    public boolean isOverridden() {
        return store.get().isPresent();
    }

    private DeploymentEnvironment getFromSystemProperty() {
        String environment = getDeploymentEnvironmentAtStartupName();
        // Example: a value of "hosted" matches no constant because the name lookup is
        // case-sensitive, so a warning is logged and ON_PREMISE is returned.
        return Enums.getIfPresent(DeploymentEnvironment.class, environment).or(() -> {
            logger.warn("Invalid deployment environment, expected one of {} but got {}",
                    DeploymentEnvironment.values(), environment);
            return DEFAULT_DEPLOYMENT_ENVIRONMENT;
        });
    }

    private String getDeploymentEnvironmentAtStartupName() {
        return systemProperties.getProperty(HUB_ENVIRONMENT).orElse(DEFAULT_DEPLOYMENT_ENVIRONMENT.name());
    }

}
