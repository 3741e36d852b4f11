/*
 * Processes one posted payload for a REST collection as a Callable run on an executor. It looks up
 * the collection by path. Then, inside hubExecutor.executeUnsafe with a context built for that
 * collection, it checks the token and loads the collection's artifact model with comment,
 * attachment and test step fields removed. A transformation script may expand the payload into
 * several payloads, and each one is converted with retries and immediately raised as a new event.
 * The services are injected fields, not constructor arguments, so they must be set before call
 * runs.
 */
package com.selvovo.internal.hub.gateway.rest;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.executor.HubExecutorContextService;
import com.selvovo.hub.executor.RetryingExecutor;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.gateway.source.RestCollectionChangeDetectionService;
import com.selvovo.hub.gateway.source.RestCollectionService;
import com.selvovo.hub.scripting.PayloadTransformService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;

class ArtifactSubmitter implements Callable<Void> {
    @Autowired
    RestCollectionService restCollectionService;

    @Autowired
    ArtifactModelService artifactModelService;

    @Autowired
    LogicalArtifactConverter logicalArtifactConverter;

    @Autowired
    RestCollectionChangeDetectionService changeDetectionService;

    @Autowired
    HubExecutor hubExecutor;

    @Autowired
    HubContextService hubContextService;

    @Autowired
    PayloadTransformService transformService;

    @Autowired
    ScriptModelService scriptModelService;

    @Autowired
    RetryingExecutor retryingExecutor;

    @Autowired
    HubExecutorContextService hubExecutorContextService;

    private final String artifactSourcePath;
    private final Map<String, Object> payload;
    private final Optional<String> securityToken;
    private final ListMultimap<String, String> headers;
    private final ListMultimap<String, String> parameters;

    /**
     * Stores the request data as given; the service fields are not set here.
     */
    public ArtifactSubmitter(String artifactSourcePath, Optional<String> securityToken, Map<String, Object> payload,
            ListMultimap<String, String> parameters, ListMultimap<String, String> headers) {
        this.artifactSourcePath = artifactSourcePath;
        this.securityToken = securityToken;
        this.payload = payload;
        this.parameters = parameters;
        this.headers = headers;
    }

    @Override
    public Void call() {

        // Looked up outside executeUnsafe because the execution context passed to it is built from
        // this collection.
        RestCollection restCollection = restCollectionService.retrieveByPath(artifactSourcePath);

        hubExecutor.executeUnsafe(() -> {

            // Checked before the model id, so a wrong token gives the generic not-found message
            // even for a collection that has no model.
            verifySecurity(restCollection.getToken());

            String artifactModelId = restCollection.getArtifactModelId();
            if (artifactModelId == null) {
                throw new NotFoundException(
                        MessageFormat.format("A Model has not been configured for Gateway Collection \"{0}\"",
                                restCollection.getName()));
            }
            ArtifactModel artifactModel = filterUnsupportedFields(artifactModelService.retrieve(artifactModelId));
            publishEvents(restCollection, artifactModel);
        }, hubContextService.create(restCollection));

        return null;
    }

    private void publishEvents(RestCollection restCollection, ArtifactModel artifactModel) {
        // The stream is lazy, so each payload is converted and its event raised before the next
        // payload is converted. A failure midway leaves the earlier events already raised.
        Stream<LogicalArtifact> artifacts = createArtifactsFromPayload(restCollection, artifactModel);
        artifacts.forEach(artifact -> changeDetectionService.raiseNewEvent(restCollection, artifact));
    }

    private Stream<LogicalArtifact> createArtifactsFromPayload(RestCollection restCollection,
            ArtifactModel artifactModel) {
        String scriptId = restCollection.getPayloadTransformationScriptId();

        List<Map<String, Object>> payloads;
        // Without a script, the raw payload becomes the single item.
        if (scriptId == null) {
            payloads = ImmutableList.of(payload);
        } else {
            payloads = applyPayloadTransformationScript(scriptId);
        }

        // Each conversion is wrapped in its own retryingExecutor.call, so a retry covers one
        // payload rather than the whole list.
        return payloads
                .stream()
                .map(aPayload -> retryingExecutor.call(() -> {
                    return logicalArtifactConverter.createLogicalArtifact(artifactModel, restCollection, aPayload);
                }));
    }

    private List<Map<String, Object>> applyPayloadTransformationScript(String scriptId) {
        ScriptModel scriptModel = scriptModelService.retrieve(scriptId);

        try {
            // The script receives the original payload plus the request parameters and headers,
            // and returns the list of payloads to convert.
            return transformService.transform(scriptModel, payload, parameters, headers);
        } catch (Exception e) {
            // On failure, the script's context is added to the participant context before the same
            // exception is rethrown.
            hubExecutorContextService.expandParticipantContext(hubContextService.create(scriptModel));
            throw e;
        }
    }

    /**
     * Package-private. Returns a copy whose schema keeps every field except those of type Comment,
     * Attachment or TestStep. For example, fields summary, comments and attachments, of types
     * String, Comment and Attachment, leave only summary.
     */
    ArtifactModel filterUnsupportedFields(ArtifactModel model) {
        Schema schema = model.getArtifactSchemaModel().getSchema();
        return model
                .copy()
                .artifactSchema(
                        Schemas.schemaWithFields(schema
                                .getFields()
                                .stream()
                                .filter(FieldPredicates.ofType(Comment.class)
                                        .or(FieldPredicates.ofType(Attachment.class))
                                        .or(FieldPredicates.ofType(TestStep.class))
                                        .negate())
                                .collect(Collectors.toList())))
                .create();
    }

    private void verifySecurity(@Nullable String storedToken) {
        // Objects.equals means a collection with no stored token accepts only a request without a
        // token, and a stored token must be matched exactly. Any mismatch, including a token sent
        // to a token-less collection, raises NotFoundException.
        if (Objects.equals(storedToken, securityToken.orElse(null))) {
            return;
        }
        throw new NotFoundException("Gateway Collection not found");
    }
}
