/*
 * Serves REST endpoints under /api/rest-collections for listing, reading, creating, updating and
 * deleting REST collections. It also serves endpoint URLs, example payloads, delete consequences,
 * fresh tokens and the ids of collections in error. Collections come from RestCollectionService
 * and are translated to and from RestCollectionModel by RestCollectionModelConverter. Create and
 * update both check the token, fill a builder from the request model, build the collection,
 * persist it and return the model view of what was built. Endpoint URLs are derived from the
 * incoming request URL by cutting it at this controller's own path.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionErrorService;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.hub.gateway.rest.model.RestCollectionBaseEndpointDetails;
import com.selvovo.hub.gateway.rest.model.RestCollectionEndpointDetails;
import com.selvovo.hub.gateway.rest.model.RestCollectionModel;
import com.selvovo.hub.gateway.rest.model.RestCollectionToken;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionBuilder;
import com.selvovo.hub.gateway.source.RestCollectionService;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * WebService for {@link RestCollection}.
 */
@RestController
@RequestMapping(RestCollectionWebService.BASE_PATH)
public class RestCollectionWebService {

    /**
     * The URL builders look for these paths literally with lastIndexOf, so changing one changes
     * how the URL prefix is found.
     */
    static final String BASE_PATH = "/api/rest-collections";
    static final String ENDPOINT_DETAILS_PATH = "/api-endpoint-details";
    static final String DELETE_CONSEQUENCES_PATH = "/delete-consequences";
    static final String BASE_ENDPOINT_DETAILS_PATH = "/base-endpoint-details";
    static final String GENERATE_TOKEN_PATH = "/generate-token";
    static final String LIST_IDS_WITH_ERROR = "/list-ids-with-error";

    private final LogicalArtifactConverter logicalArtifactConverter;

    private final RestCollectionService restCollectionService;
    private final LogicalArtifactPopulator logicalArtifactPopulator;
    private final ArtifactModelService artifactModelService;
    private final ConfigurationConsequenceService consequenceService;
    private final DeploymentEnvironmentService deploymentEnvironmentService;
    private final CollectionErrorService collectionErrorService;

    private final RestCollectionModelConverter converter;

    @Inject
    RestCollectionWebService(RestCollectionService restCollectionService, ArtifactModelService artifactModelService,
            LogicalArtifactConverter logicalArtifactConverter, LogicalArtifactPopulator logicalArtifactPopulator,
            ConfigurationConsequenceService consequenceService,
            DeploymentEnvironmentService deploymentEnvironmentService, CollectionErrorService collectionErrorService,
            RestCollectionModelConverter restCollectionModelConverter) {
        this.restCollectionService = restCollectionService;
        this.artifactModelService = artifactModelService;
        this.logicalArtifactConverter = logicalArtifactConverter;
        this.logicalArtifactPopulator = logicalArtifactPopulator;
        this.consequenceService = consequenceService;
        this.deploymentEnvironmentService = deploymentEnvironmentService;
        this.collectionErrorService = collectionErrorService;
        this.converter = restCollectionModelConverter;
    }

    @GetMapping
    public List<RestCollectionModel> listRestCollections() {
        return restCollectionService.list().stream().map(c -> converter.toModelRestCollection(c))
                .collect(Collectors.toList());
    }

    @GetMapping("/{restCollectionId}")
    public RestCollectionModel getRestCollection(@PathVariable String restCollectionId) {
        return converter.toModelRestCollection(restCollectionService.retrieve(restCollectionId));
    }

    @GetMapping("/{restCollectionId}" + ENDPOINT_DETAILS_PATH)
    public RestCollectionEndpointDetails getRestCollectionEndpointDetails(@PathVariable String restCollectionId,
            HttpServletRequest request) {
        RestCollection restCollection = restCollectionService.retrieve(restCollectionId);

        String artifactModelId = restCollection.getArtifactModelId();

        Map<String, Object> examplePayload;
        // An example payload is built only when the collection names an artifact model and has no
        // payload transformation script; in every other case the payload is an empty map.
        if (artifactModelId != null && restCollection.getPayloadTransformationScriptId() == null) {
            // The example artifact is converted together with the collection's field repositories,
            // so relationship fields carry example linked values.
            LogicalArtifact exampleArtifact = logicalArtifactPopulator.createExampleArtifact(artifactModelService
                    .retrieve(artifactModelId));
            examplePayload = logicalArtifactConverter.createArtifactAttributes(exampleArtifact, restCollection);
        } else {
            examplePayload = Collections.emptyMap();
        }

        return new RestCollectionEndpointDetails(getEndpointApiUrl(restCollection, request), examplePayload);
    }

    /**
     * Cuts the request URL just before this endpoint's path and appends the public artifacts path.
     * For example, if the request URL is P + '/api/rest-collections/c1/api-endpoint-details', with
     * path 'orders' and token 'abc', the result is P + '/api/v1/artifacts/orders/abc'.
     */
    private String getEndpointApiUrl(RestCollection restCollection, HttpServletRequest endpingDetailsRequest) {
        String requestUrl = endpingDetailsRequest.getRequestURL().toString();
        int apiBaseEnd = requestUrl.lastIndexOf(BASE_PATH + "/" + restCollection.getId() + ENDPOINT_DETAILS_PATH);
        // The request must have reached this controller through its own path; otherwise
        // lastIndexOf returns -1 and checkState throws IllegalStateException.
        Preconditions.checkState(apiBaseEnd >= 0);
        String apiUrl = requestUrl.substring(0, apiBaseEnd);

        apiUrl = apiUrl + "/api/v1/artifacts/" + restCollection.getPath();

        // A null or empty token adds no segment, so the URL ends with the collection path.
        if (!Strings.isNullOrEmpty(restCollection.getToken())) {
            apiUrl = apiUrl + "/" + restCollection.getToken();
        }

        return apiUrl;
    }

    /**
     * Uses the same prefix cut as for a single collection, but the result ends in a trailing slash
     * and has no collection path or token.
     */
    @GetMapping(BASE_ENDPOINT_DETAILS_PATH)
    public RestCollectionBaseEndpointDetails getEndpointApiUrlBase(HttpServletRequest request) {
        String requestUrl = request.getRequestURL().toString();
        int apiBaseEnd = requestUrl.lastIndexOf(BASE_PATH + BASE_ENDPOINT_DETAILS_PATH);
        Preconditions.checkState(apiBaseEnd >= 0);
        String baseUrl = requestUrl.substring(0, apiBaseEnd);

        return new RestCollectionBaseEndpointDetails(baseUrl + "/api/v1/artifacts/");
    }

    /**
     * A body that already carries an id is rejected with a validation exception, so the client
     * never chooses the id on create.
     */
    @PostMapping
    public RestCollectionModel createRestCollection(@RequestBody RestCollectionModel restCollectionModel) {
        if (restCollectionModel.getId() != null) {
            throw ValidationStatus.builder().add("Id must not be set.").toException();
        }

        validateToken(restCollectionModel);

        RestCollectionBuilder restCollectionBuilder = restCollectionService.newRestCollectionBuilder();
        converter.marshallToRestCollection(restCollectionModel, restCollectionBuilder);
        RestCollection restCollection = restCollectionBuilder.create();

        // The returned model is built from the collection that was passed to create, not from a
        // fresh read.
        restCollectionService.create(restCollection);
        return converter.toModelRestCollection(restCollection);
    }

    @PostMapping("/{restCollectionId}")
    public RestCollectionModel updateRestCollection(@PathVariable String restCollectionId,
            @RequestBody RestCollectionModel restCollectionModel) {
        // The body id must be present and equal to the path id; checkNotNull and checkArgument
        // throw NullPointerException or IllegalArgumentException before anything is loaded or
        // changed.
        Preconditions.checkNotNull(restCollectionModel.getId(), "RestCollection must have an id.");
        Preconditions.checkArgument(restCollectionId.equals(restCollectionModel.getId()),
                "RestCollection Id and path Id must match.");

        validateToken(restCollectionModel);

        RestCollection restCollection = restCollectionService.retrieve(restCollectionId);

        // Starting from a copy of the stored collection keeps its id, which
        // marshallToRestCollection never sets.
        RestCollectionBuilder restCollectionBuilder = restCollection.copy();
        converter.marshallToRestCollection(restCollectionModel, restCollectionBuilder);
        RestCollection updatedRestCollection = restCollectionBuilder.create();

        restCollectionService.update(updatedRestCollection);
        return converter.toModelRestCollection(updatedRestCollection);
    }

    @DeleteMapping("/{restCollectionId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteRestCollection(@PathVariable String restCollectionId) {
        restCollectionService.delete(restCollectionId);
    }

    @GetMapping("/{restCollectionId}" + DELETE_CONSEQUENCES_PATH)
    public List<RestEditConsequence> listCollectionDeleteConsequences(@PathVariable String restCollectionId) {
        RestCollection collection = restCollectionService.retrieve(restCollectionId);
        return new DuplicateRemovingConsequenceConverter().toRestEditConsequences(consequenceService
                .getDeleteElementConsequences(collection));
    }

    @PutMapping(GENERATE_TOKEN_PATH)
    public RestCollectionToken generateToken() {
        // Nothing is stored here; the token only takes effect once it is sent as a collection's
        // token on create or update.
        UUID uuid = UUID.randomUUID();

        return new RestCollectionToken(uuid.toString());
    }

    @GetMapping(LIST_IDS_WITH_ERROR)
    public List<String> getCollectionIdsWithError() {
        // The error service can report other kinds of collection, so only REST collections are
        // kept.
        return collectionErrorService.getCollectionsWithError().stream().filter(RestCollection.class::isInstance)
                .map(Collection::getId).collect(Collectors.toList());
    }

    private void validateToken(RestCollectionModel restCollectionModel) {
        // In a hosted deployment a token is required and a missing one is rejected with the given
        // message; elsewhere a null token is accepted.
        if (deploymentEnvironmentService.get().isHosted()) {
            WebServicePreconditions.validateNotNull(restCollectionModel.getToken(),
                    "Token must be provided as part of your payload.");
        }
    }

}
