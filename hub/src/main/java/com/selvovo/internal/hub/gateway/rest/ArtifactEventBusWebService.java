/*
 * Receives artifact payloads posted over HTTP and hands each one to an ArtifactSubmitter run on
 * the processing executor. Both POST endpoints, with and without a token path segment, lead into
 * one method. That method checks the license, validates inputs, turns query parameters and headers
 * into immutable multimaps, and then waits for the submitter to finish. A request therefore gets
 * 202 Accepted only after processing has completed without error, and failures from the task
 * surface as exceptions from the request.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.gateway.LinkFeatures;
import com.selvovo.hub.gateway.source.EventPublishingException;
import com.selvovo.hub.license.LicenseValidationService;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.inject.Inject;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(LinkPublicApiRestPaths.BASE_PATH_ARTIFACTS)
public class ArtifactEventBusWebService {

    private final LicensedFeatureService licensedFeatureService;
    private final ProcessingServiceExecutorService executorService;
    private final LicenseValidationService licenseValidationService;

    @Inject
    ArtifactEventBusWebService(LicensedFeatureService licensedFeatureService,
            ProcessingServiceExecutorService executorService, LicenseValidationService licenseValidationService) {
        this.licensedFeatureService = licensedFeatureService;
        this.executorService = executorService;
        this.licenseValidationService = licenseValidationService;
    }

    /**
     * Route for collections with no token in the path. The submitter then compares the stored
     * token against an absent one.
     */
    @PostMapping("/{artifactSourcePath}")
    public ResponseEntity<String> publishArtifact(@PathVariable String artifactSourcePath,
            @RequestBody Map<String, Object> artifactAttributes, @RequestParam MultiValueMap<String, String> parameters,
            @RequestHeader MultiValueMap<String, String> headers) {
        return executePublishArtifact(artifactSourcePath, Optional.empty(), artifactAttributes, parameters, headers);
    }

    /**
     * Route carrying a token as the second path segment. The token is wrapped as a present
     * Optional for the submitter's comparison.
     */
    @PostMapping("/{artifactSourcePath}/{securityToken}")
    public ResponseEntity<String> publishArtifact(@PathVariable String artifactSourcePath,
            @PathVariable(required = false) String securityToken, @RequestBody Map<String, Object> artifactAttributes,
            @RequestParam MultiValueMap<String, String> parameters,
            @RequestHeader MultiValueMap<String, String> headers) {
        return executePublishArtifact(artifactSourcePath, Optional.of(securityToken), artifactAttributes, parameters,
                headers);
    }

    private ResponseEntity<String> executePublishArtifact(String artifactSourcePath, Optional<String> securityToken,
            Map<String, Object> artifactAttributes, MultiValueMap<String, String> parameters,
            MultiValueMap<String, String> headers) {
        // Runs before the feature check. The path and attributes are validated only after both
        // checks pass.
        licenseValidationService.validateLicense();

        // If the REST collection feature is unlicensed, the response is 403 Forbidden with no
        // body, before any input is examined.
        if (!isLicensed()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).build();
        }
        WebServicePreconditions.validateNotNull(artifactSourcePath, "Must provide an artifactSourcePath");
        WebServicePreconditions.validateNotNull(artifactAttributes, "Must provide an artifact");
        try {
            // Parameters keep every key. Headers drop Authorization, in any letter case, before
            // reaching the submitter and any transformation script.
            Future<Void> future = executorService.submit(new ArtifactSubmitter(artifactSourcePath, securityToken,
                    artifactAttributes, toMultimap(parameters), toMultimap(headers, HttpHeaders.AUTHORIZATION)));
            // Blocks until the task finishes, so the 202 below means the artifacts were processed,
            // not merely queued.
            future.get();
        } catch (InterruptedException | CancellationException e) {
            // If this thread is interrupted or the task is cancelled, the failure becomes an
            // EventPublishingException.
            throw new EventPublishingException(e);
        } catch (ExecutionException e) {
            // Unwraps the task's own failure and throws whatever CheckedExecutor.propagate returns
            // for it.
            throw CheckedExecutor.propagate(e.getCause());
        }
        return ResponseEntity.accepted().build();
    }

    /**
     * Flattens the Spring map into an immutable multimap, keeping every value of each key in
     * order; excluded keys are removed ignoring case.
     */
    private ListMultimap<String, String> toMultimap(MultiValueMap<String, String> multiValueMap,
            String... excludedKeys) {
        // With no excluded keys the set is empty, so every entry passes the filter.
        ImmutableSet<String> keysToExclude = ImmutableSet.copyOf(excludedKeys);

        // Example: {Accept: [a, b], authorization: [x]} with AUTHORIZATION excluded gives
        // Accept→a, Accept→b. The lowercase key is still dropped because the match ignores case.
        return multiValueMap.entrySet().stream()
                .filter(e -> keysToExclude.stream().noneMatch(k -> k.equalsIgnoreCase(e.getKey())))
                .collect(ImmutableListMultimap.flatteningToImmutableListMultimap(Map.Entry::getKey,
                        e -> e.getValue().stream()));
    }

    private boolean isLicensed() {
        return licensedFeatureService.isLicensed(LinkFeatures.REST_COLLECTION_FEATURE);
    }
}
