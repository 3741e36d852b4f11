package com.selvovo.internal.services.rest;

import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.lifecycle.SafeMode;
import com.selvovo.hub.storage.exceptions.DatabaseLockedException;
import com.selvovo.hub.version.HubVersion;
import com.selvovo.internal.services.rest.model.RestHubDetails;
import com.selvovo.services.rest.model.HubAvailability;
import com.selvovo.services.rest.model.RestDataSourceDescription;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Web service that returns the details of this hub.
 */
@RestController
@RequestMapping(HubDetailsWebService.BASE_PATH)
public class HubDetailsWebService {

    public static final String BASE_PATH = "/api/details";
    static final String PATH_VERSION = "version";
    static final String PATH_AVAILABILITY = "availability";
    static final String PATH_DATA_SOURCE = "data-source";
    static final String DEPLOYMENT_ENVIRONMENT = "deployment-environment";
    static final String IS_SAFE_MODE = "is-safe-mode";
    static final String IS_PENDO_ENABLED = "is-pendo-enabled";

    /**
     * Defaults to false when the property is not configured.
     */
    @Value("${hub.pendo.enabled:false}")
    private boolean pendoEnabled;

    private final HubDetailsService detailsService;
    private final DeploymentEnvironmentService deploymentEnvironmentService;
    private final SafeMode safeMode;

    @Inject
    HubDetailsWebService(HubDetailsService detailsService, DeploymentEnvironmentService deploymentEnvironmentService,
            SafeMode safeMode) {
        this.detailsService = detailsService;
        this.deploymentEnvironmentService = deploymentEnvironmentService;
        this.safeMode = safeMode;
    }

    /**
     * Retrieve the details of this hub.
     * 
     * @return the details of this hub.
     */
    @GetMapping
    public RestHubDetails retrieveDetails() {
        return detailsService.retrieve();
    }

    /**
     * Retrieve the full version of this hub.
     * 
     * @return the full version of this hub.
     */
    @GetMapping(PATH_VERSION)
    public HubVersion retrieveVersion() {
        // Builds the full details just to return the version.
        return detailsService.retrieve().getVersion();
    }

    /**
     * Retrieve the availability of this hub.
     * 
     * @return the availability of this hub.
     */
    @GetMapping(PATH_AVAILABILITY)
    public HubAvailability retrieveAvailability() {
        // A locked database is reported as unavailable rather than surfacing as an error.
        try {
            return detailsService.retrieve().getAvailability();
        } catch (DatabaseLockedException ex) {
            return HubAvailability.UNAVAILABLE;
        }
    }

    /**
     * Retrieve the {@link RestDataSourceDescription} of this hub.
     * 
     * @return the data source description of this hub.
     */
    @GetMapping(PATH_DATA_SOURCE)
    public RestDataSourceDescription retrieveDataSource() {
        return detailsService.retrieve().getDataSource();
    }

    /**
     * Retrieve the deployment environment, see {@link DeploymentEnvironmentService}
     * 
     * @return deployment environment
     */
    @GetMapping(DEPLOYMENT_ENVIRONMENT)
    public String retrieveDeploymentEnvironment() {
        return deploymentEnvironmentService.get().name();
    }

    /**
     * Override deployment environment to tweak behaviours; See: {@link DeploymentEnvironmentService#override}.
     *
     * @param deploymentEnvironment One of DeploymentEnvironmentService.DeploymentEnvironment
     */
    @PutMapping(DEPLOYMENT_ENVIRONMENT)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void overrideDeploymentEnvironment(@RequestBody String deploymentEnvironment) {
        // Matching is exact and case sensitive against the enum constant names.
        Optional<DeploymentEnvironmentService.DeploymentEnvironment> newEnvironment = Arrays.stream(DeploymentEnvironmentService.DeploymentEnvironment.values())
                .filter(env -> env.name().equals(deploymentEnvironment))
                .findFirst();
        // Rejects unknown names before the override, so newEnvironment.get() below cannot fail;
        // the message lists every valid name.
        WebServicePreconditions.validate(
                newEnvironment.isPresent(),
                "Invalid deployment environment ''{0},'' expected one of: {1}",
                deploymentEnvironment,
                Arrays.stream(DeploymentEnvironmentService.DeploymentEnvironment.values())
                        .map(DeploymentEnvironmentService.DeploymentEnvironment::name)
                        .collect(Collectors.joining(", ")));

        deploymentEnvironmentService.override(newEnvironment.get());
    }

    /**
     * Clear deployment environment override; See: {@link DeploymentEnvironmentService#clearOverride}.
     */
    @DeleteMapping(DEPLOYMENT_ENVIRONMENT)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void clearDeploymentEnvironmentOverride() {
        deploymentEnvironmentService.clearOverride();
    }

    /**
     * Returns whether hub is running in safe mode.
     */
    @GetMapping(IS_SAFE_MODE)
    public boolean isSafeMode() {
        return safeMode.get();
    }

    @GetMapping(IS_PENDO_ENABLED)
    public boolean isPendoEnabled() {
        return pendoEnabled;
    }
}
