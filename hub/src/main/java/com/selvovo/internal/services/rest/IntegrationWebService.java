/*
 * A REST controller under /api/integrations that reads, updates and deletes integrations and
 * answers read-only questions about one integration. Nearly every handler loads the integration
 * named in the path through IntegrationService. It then hands the integration to a converter,
 * validator or determiner and returns a REST model. An update first enables field synchronization
 * on the incoming model, converts it, and puts back the stored behaviour overrides before
 * persisting. The can-process check runs on the processing executor through the nested Callable
 * while the request thread waits for its answer. The fields are final dependencies set once by the
 * constructor, so no mutable state is shared between requests.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.change.ConfigurationConsequenceService;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBehaviourOverride;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.lifecycle.ProcessingServiceExecutorService;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.internal.services.rest.controllers.IntegrationFieldsController;
import com.selvovo.internal.services.rest.controllers.RepositoryCollectionMappedContainmentFieldDeterminer;
import com.selvovo.internal.services.rest.converters.ArtifactModelConverter;
import com.selvovo.internal.services.rest.converters.FieldFlowConverter;
import com.selvovo.internal.services.rest.converters.IntegrationConverter;
import com.selvovo.services.collection.CollectionChangeDetectionSupportService;
import com.selvovo.services.integration.FieldFlowValidator;
import com.selvovo.services.rest.model.RestArtifactModel;
import com.selvovo.services.rest.model.RestChangeDetectionFields;
import com.selvovo.services.rest.model.RestEditConsequence;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestFieldFlow;
import com.selvovo.services.rest.model.RestIntegration;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.DuplicateRemovingConsequenceConverter;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.inject.Inject;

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
 * Provides rest endpoints for managing integrations.
 */
@RestController
@RequestMapping(IntegrationWebService.BASE_PATH)
public class IntegrationWebService {
    final static String BASE_PATH = "/api/integrations";
    private final ConfigurationConsequenceService consequenceService;
    private final IntegrationService integrationService;
    private final IntegrationConverter integrationConverter;
    private final ContainerHierarchyFieldValidator containerParentFieldValidator;
    private final IntegrationFieldsController integrationFieldsController;
    private final CollectionService collectionService;
    private final ArtifactModelService artifactModelService;
    private final ArtifactModelConverter artifactModelConverter;
    private final CollectionChangeDetectionSupportService changeDetectionService;
    private final RepositoryCollectionService repositoryCollectionService;
    private final CollectionPartitionService collectionPartitionService;
    private final RepositoryCollectionMappedContainmentFieldDeterminer containmentMappedFieldDeterminer;
    private final ProcessingServiceExecutorService processingServiceExecutorService;
    private final FieldFlowConverter fieldFlowConverter;
    private final FieldFlowValidator fieldFlowValidator;

    private static class IntegrationCanProcessCallable implements Callable<Boolean> {
        @Inject
        HubContextService hubContextService;
        @Inject
        ServiceGate serviceGate;
        private final Integration integration;

        IntegrationCanProcessCallable(Integration integration) {
            // Rejecting null here fails on the request thread at construction, instead of later
            // inside call() on an executor thread.
            this.integration = Preconditions.checkNotNull(integration);
        }

        @Override
        public Boolean call() throws Exception {
            // Builds a hub context for the captured integration and asks the gate about it. The
            // Boolean comes back to the caller through the submitted Future.
            return serviceGate.canProcess(hubContextService.create(integration));
        }
    }

    @Inject
    IntegrationWebService(ConfigurationConsequenceService consequenceService,
            IntegrationService integrationService, IntegrationConverter integrationConverter,
            IntegrationFieldsController integrationFieldsController,
            ContainerHierarchyFieldValidator containerParentFieldValidator, CollectionService collectionService,
            ArtifactModelService artifactModelService, ArtifactModelConverter artifactModelConverter,
            CollectionChangeDetectionSupportService changeDetectionService,
            RepositoryCollectionService repositoryCollectionService,
            CollectionPartitionService collectionPartitionService,
            RepositoryCollectionMappedContainmentFieldDeterminer containmentMappedFieldDeterminer,
            ProcessingServiceExecutorService processingServiceExecutorService, FieldFlowConverter fieldFlowConverter,
            FieldFlowValidator fieldFlowValidator) {
        this.consequenceService = consequenceService;
        this.integrationService = integrationService;
        this.integrationConverter = integrationConverter;
        this.integrationFieldsController = integrationFieldsController;
        this.containerParentFieldValidator = containerParentFieldValidator;
        this.collectionService = collectionService;
        this.artifactModelService = artifactModelService;
        this.artifactModelConverter = artifactModelConverter;
        this.changeDetectionService = changeDetectionService;
        this.repositoryCollectionService = repositoryCollectionService;
        this.collectionPartitionService = collectionPartitionService;
        this.containmentMappedFieldDeterminer = containmentMappedFieldDeterminer;
        this.processingServiceExecutorService = processingServiceExecutorService;
        this.fieldFlowConverter = fieldFlowConverter;
        this.fieldFlowValidator = fieldFlowValidator;
    }

    @GetMapping("/{integrationId}")
    public RestIntegration retrieveIntegration(@PathVariable String integrationId) {
        // Unlike the other handlers, the id is passed to the service without the null/empty check.
        // What happens for an unknown id is decided by IntegrationService.retrieve.
        return integrationConverter.toRestIntegration(integrationService.retrieve(integrationId));
    }

    @PostMapping("/{integrationId}")
    public RestIntegration updateIntegration(@PathVariable String integrationId, @RequestBody RestIntegration restIntegration) {
        // The path id, the body id and their equality are all checked before anything is converted
        // or stored, so a mismatched body never reaches the service.
        validateIntegrationId(integrationId);
        WebServicePreconditions.validateNotNull(restIntegration.getId(), "Integration Id must be provided.");
        WebServicePreconditions.validateEquals(integrationId, restIntegration.getId(),
                "Integration Id and path Id must match.");

        // Runs on the REST model before conversion, so any field-synchronization settings it
        // enables are carried into the converted Integration.
        integrationFieldsController.enableFieldSynchronizationConfiguration(restIntegration);

        Integration integration = integrationConverter.toIntegration(restIntegration);
        // Overrides sent by the client are discarded in favour of the stored ones, so this
        // endpoint cannot change them.
        integration = ensureBehaviourOverridesUnchanged(integration);
        integrationService.update(integration);
        // Converts the object that was passed to update rather than re-reading it from the
        // service.
        return integrationConverter.toRestIntegration(integration);
    }

    @DeleteMapping("/{integrationId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteIntegration(@PathVariable String integrationId) {
        validateIntegrationId(integrationId);
        integrationService.delete(integrationId);
    }

    @GetMapping("/{integrationId}/delete-consequences")
    public List<RestEditConsequence> listIntegrationDeleteConsequences(@PathVariable String integrationId) {
        validateIntegrationId(integrationId);
        Integration integration = integrationService.retrieve(integrationId);
        // Asks what else would be affected by deleting this integration. A fresh converter per
        // call drops duplicate consequences before they are returned.
        return (new DuplicateRemovingConsequenceConverter()).toRestEditConsequences(consequenceService
                .getDeleteElementConsequences(integration));
    }

    @PutMapping("/{integrationId}/processing-enabled")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void putProcessingEnabled(@PathVariable String integrationId, @RequestBody Boolean processingEnabled) {
        validateIntegrationId(integrationId);
        // A JSON body of true or false is required. A null body is rejected before the integration
        // is loaded.
        WebServicePreconditions.validateNotNull(processingEnabled, "Must provide processingEnabled.");
        Integration integration = integrationService.retrieve(integrationId);
        // Builds a changed copy rather than mutating the loaded integration. For example, a body
        // of false yields a copy with processing disabled, and its collection pairs are
        // regenerated before create().
        integrationService.update(integration.copy().processingEnabled(processingEnabled).generateCollectionPairs().create());
    }

    @GetMapping("/{integrationId}/validate-container-parent-field")
    public boolean validateParentFieldMapping(@PathVariable String integrationId) {
        Integration integration = integrationService.retrieve(integrationId);
        return containerParentFieldValidator.isHieararchyFieldMappingValid(integration);
    }

    @GetMapping("/{integrationId}/model")
    public RestArtifactModel retrieveIntegrationArtifactModel(@PathVariable String integrationId) {
        validateIntegrationId(integrationId);
        Integration integration = integrationService.retrieve(integrationId);
        // Maps each collection id to its collection and then to its model id. The peek validates
        // each model id as the stream pulls it, before distinct() collapses repeats. For example,
        // collections with models m1, m1, m1 give [m1].
        List<String> artifactModelIds = integration.getCollectionIds().stream().map(collectionService::retrieve)
                .map(c -> c.getArtifactModelId())
                .peek(a -> WebServicePreconditions.validateNotNullOrEmpty(a, "All collections must have a model."))
                .distinct().collect(Collectors.toList());
        // Exactly one distinct model is required. Models m1 and m2 give size 2 and are rejected,
        // and an integration with no collections gives size 0, which is also rejected.
        WebServicePreconditions.validateEquals(artifactModelIds.size(), 1, "Collections must have the same model.");
        // All three option strategies are set to without options, so the returned model carries no
        // option values.
        return artifactModelConverter.toRestArtifactModel(artifactModelService.retrieve(artifactModelIds.get(0)),
                OptionsStrategy.withoutOptions(), OptionsStrategy.withoutOptions(), OptionsStrategy.withoutOptions());
    }

    @GetMapping("/{integrationId}/{collectionId}/change-detection-fields")
    public RestChangeDetectionFields retrieveChangeDetectionFields(@PathVariable final String integrationId,
            @PathVariable final String collectionId) {
        RepositoryCollection collection = repositoryCollectionService.retrieve(collectionId);
        // Field support is judged on the collection's exemplar partition, not on every partition.
        CollectionPartition partition = collectionPartitionService.getExemplarCollectionPartition(collection);
        Integration integration = integrationService.retrieve(integrationId);
        List<Field<?>> flowingFields = changeDetectionService.getFlowingFieldsWithoutChangeDetectionSupport(partition, integration);
        List<RestField> restFlowingFields = flowingFields.stream()
                .map(f -> new RestField(f.getIdentity(), f.getLabel())).collect(Collectors.toList());
        // Splits unsupported fields into flowing and non-flowing parts using equals through
        // contains. For example, unsupported {a, b, c} with flowing {a} gives flowing [a] and
        // non-flowing [b, c].
        List<RestField> restNonFlowingFields = changeDetectionService.getFieldsWithoutChangeDetectionSupport(partition)
                .stream().filter(f -> !flowingFields.contains(f))
                .map(f -> new RestField(f.getIdentity(), f.getLabel())).collect(Collectors.toList());
        return new RestChangeDetectionFields(restFlowingFields, restNonFlowingFields);
    }

    @GetMapping("/{integrationId}/all-required-routing-fields-mapped")
    public Map<String, Boolean> allRequiredRoutingFieldsMapped(@PathVariable String integrationId) {
        Integration integration = integrationService.retrieve(integrationId);
        // Left and right collection ids are checked separately, so each side reports its own
        // result.
        Boolean leftRequiredContainmentFieldsMapped = containmentMappedFieldDeterminer
                .allRequiredContainmentFieldsMapped(integration.getLeftCollectionIds());
        Boolean rightRequiredContainmentFieldsMapped = containmentMappedFieldDeterminer
                .allRequiredContainmentFieldsMapped(integration.getRightCollectionIds());
        // The response JSON uses exactly these two key names, which say Container while the local
        // variables say Containment.
        Map<String, Boolean> requiredFieldsMappedMap = new HashMap<>();
        requiredFieldsMappedMap.put("leftRequiredContainerFieldsMapped", leftRequiredContainmentFieldsMapped);
        requiredFieldsMappedMap.put("rightRequiredContainerFieldsMapped", rightRequiredContainmentFieldsMapped);
        return requiredFieldsMappedMap;
    }

    @GetMapping("/{integrationId}/invalid-field-flows")
    public List<RestFieldFlow> getInvalidFieldFlows(@PathVariable String integrationId) {
        Integration integration = integrationService.retrieve(integrationId);
        // The validator's result is walked through entries(). Only the values are kept, so each
        // invalid flow appears once per entry, and each is converted with true as the second
        // argument.
        return fieldFlowValidator.getInvalidFieldFlows(integration).entries().stream().map(e -> e.getValue())
                .map(fieldFlow -> fieldFlowConverter.toIndexedRestFieldFlow(fieldFlow, true))
                .collect(Collectors.toList());
    }

    @GetMapping("/{integrationId}/can-process")
    public boolean canProcess(@PathVariable String integrationId) {
        Integration integration = integrationService.retrieve(integrationId);
        // The lambda may throw the checked exceptions of Future.get. The request thread blocks on
        // get until the executor has run the gate check, and CheckedExecutor.call decides how
        // failures surface.
        return CheckedExecutor.call(() -> {
            return processingServiceExecutorService.submit(new IntegrationCanProcessCallable(integration)).get();
        });
    }

    /**
     * Re-reads the stored integration by id and compares override sets. When they are equal, the
     * input is returned as is. Otherwise a copy carrying the stored set is built: stored {X} with
     * incoming {} yields {X}.
     */
    private Integration ensureBehaviourOverridesUnchanged(Integration integration) {
        Set<IntegrationBehaviourOverride> overrides = integrationService.retrieve(integration.getId())
                .getBehaviourOverrides();
        if (overrides.equals(integration.getBehaviourOverrides())) {
            return integration;
        }
        return integration.copy().behaviourOverrides(overrides).create();
    }

    private void validateIntegrationId(String integrationId) {
        // Rejects both a null and an empty id.
        WebServicePreconditions.validateNotNullOrEmpty(integrationId, "Must provide an integrationId.");
    }

}
