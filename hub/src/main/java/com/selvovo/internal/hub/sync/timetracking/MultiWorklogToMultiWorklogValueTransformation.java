/*
 * Copies a list of worklogs in one of two directions. The direction depends on whether the
 * transformation context's target carries a repository handle. Toward a repository, each input
 * worklog first becomes a logical worklog of the collection's artifact model. It is then mapped
 * onto a worklog builder, which reuses a matching original target worklog when the IDs agree. The
 * results are checked for required fields and grouped by the WorklogAggregator. Toward the model,
 * each worklog is mapped into a fresh logical worklog working copy and converted back, with no
 * validation or grouping, and services are fetched from their providers at each use.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalWorklog;
import com.selvovo.hub.artifactmodel.LogicalWorklogWorkingCopy;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.MutableEntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.integration.EntityFieldFlow;
import com.selvovo.services.integration.EntityFlowType;
import com.selvovo.services.mapping.EntityMappingContext;
import com.selvovo.services.mapping.EntityMappingService;
import com.selvovo.services.mapping.MappingSource;
import com.selvovo.services.mapping.MappingSources;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A transformation which copies worklogs between a repository and the artifact model using the collection's worklog
 * mapping.
 */
public class MultiWorklogToMultiWorklogValueTransformation extends
        AbstractValueTransformation<List<Worklog>, List<Worklog>> {
    /**
     * ID and LABEL are shared with the builder, which hands them to its superclass so both
     * describe the same transformation; LABEL also appears in the missing-collection message.
     */
    final static String ID = "copy-multi-worklog";
    final static String LABEL = "Copy";

    /**
     * Holds the collection ID that selects which repository collection, and therefore which
     * worklog mappings, transform works with.
     */
    private final ValueTransformationCollectionConfiguration configuration;
    private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;
    /**
     * Used only in the to-repository direction, to merge the mapped worklogs.
     */
    private final WorklogAggregator worklogAggregator;
    private final Provider<RepositoryCollectionService> repositoryCollectionServiceProvider;
    private final Provider<RepositoryCollectionArtifactAndModelMappingService> mappingModelServiceProvider;
    private final Provider<EntityMappingService> entityMappingServiceProvider;
    private final Provider<ArtifactModelService> artifactModelServiceProvider;

    MultiWorklogToMultiWorklogValueTransformation(ValueTransformationCollectionConfiguration configuration,
            Provider<ArtifactServiceLocator> artifactServiceLocatorProvider, WorklogAggregator worklogAggregator,
            Provider<RepositoryCollectionService> repositoryCollectionServiceProvider,
            Provider<RepositoryCollectionArtifactAndModelMappingService> mappingModelServiceProvider,
            Provider<EntityMappingService> entityMappingServiceProvider,
            Provider<ArtifactModelService> artifactModelServiceProvider) {
        super(ID, LABEL, ValueType.createMultiValueType(Worklog.class), ValueType.createMultiValueType(Worklog.class));
        this.configuration = Preconditions.checkNotNull(configuration);
        this.artifactServiceLocatorProvider = Preconditions.checkNotNull(artifactServiceLocatorProvider);
        this.worklogAggregator = Preconditions.checkNotNull(worklogAggregator);
        this.repositoryCollectionServiceProvider = Preconditions.checkNotNull(repositoryCollectionServiceProvider);
        this.mappingModelServiceProvider = Preconditions.checkNotNull(mappingModelServiceProvider);
        this.entityMappingServiceProvider = Preconditions.checkNotNull(entityMappingServiceProvider);
        this.artifactModelServiceProvider = Preconditions.checkNotNull(artifactModelServiceProvider);
    }

    @Override
    public @Nullable List<Worklog> transform(ValueTransformationContext context, @Nullable List<Worklog> input)
            throws ValidationException {
        // Null or empty input returns an empty immutable list before any service lookup, which
        // also guarantees that getMappedTargetFields sees at least one worklog.
        if (input == null || input.isEmpty()) {
            return ImmutableList.of();
        }

        RepositoryCollectionService collectionService = repositoryCollectionServiceProvider.get();
        RepositoryCollection collection = collectionService.retrieve(getCollectionId());

        // A target with a repository handle means the values are being written into a repository,
        // so the from-model mapping applies; otherwise they are headed into the artifact model.
        if (isTransformToRepository(context)) {
            ArtifactAndModelMapping mapping = getMappingFromModel(collection);
            EntityMappingContext parentContext = createParentContext(context);
            // Each worklog is mapped on its own and the list keeps input order and size, so three
            // inputs give three transformed worklogs before grouping.
            List<Worklog> transformedWorklogs = input.stream()
                    .map(applyMappingFromModel(context, parentContext, mapping)).collect(Collectors.toList());
            List<Field<?>> mappedTargetFields = getMappedTargetFields(mapping, transformedWorklogs);
            // Throws ValidationException naming missing required fields, so grouping only runs
            // when every transformed worklog is complete.
            validateWorklogs(transformedWorklogs);
            return group(transformedWorklogs, mappedTargetFields, context);
        } else {
            ArtifactAndModelMapping mapping = getMappingToModel(collection);
            EntityMappingContext parentContext = createParentContext(context);
            // No validation or grouping here; exactly one logical worklog comes out per input
            // worklog.
            return input.stream().map(applyMappingToModel(parentContext, mapping)).collect(Collectors.toList());
        }
    }

    @Override
    public ValueTransformationBuilder<ValueTransformationCollectionConfiguration, List<Worklog>, List<Worklog>> copy() {
        // Builds a fresh builder with the same dependencies and configures it with this instance's
        // configuration, so the copy reads the same collection.
        return new MultiWorklogToMultiWorklogValueTransformationBuilder(artifactServiceLocatorProvider,
                worklogAggregator, repositoryCollectionServiceProvider, mappingModelServiceProvider,
                entityMappingServiceProvider, artifactModelServiceProvider).configure(configuration);
    }

    public ValueTransformationCollectionConfiguration getConfiguration() {
        return configuration;
    }

    private String getCollectionId() {
        // Fails with IllegalStateException when the configuration holds no collection ID.
        return getConfiguration()
                .getCollectionId()
                .orElseThrow(
                        () -> new IllegalStateException(MessageFormat.format("No collection ID configured for {0}",
                                LABEL)));
    }

    private boolean isTransformToRepository(ValueTransformationContext context) {
        // Both a missing target and a target without a repository handle count as the to-model
        // direction.
        return context.getTarget().flatMap(EntityContext::getRepositoryHandle).isPresent();
    }

    private ArtifactAndModelMapping getMappingToModel(RepositoryCollection collection) {
        RepositoryCollectionArtifactAndModelMappingService mappingService = mappingModelServiceProvider.get();
        // The two mapping lookups differ only in direction; both fail with the same validation
        // error when the collection has no mapping.
        return mappingService.getMappingToModel(collection).orElseThrow(this::noMappingException);
    }

    private ArtifactAndModelMapping getMappingFromModel(RepositoryCollection collection) {
        RepositoryCollectionArtifactAndModelMappingService mappingService = mappingModelServiceProvider.get();
        return mappingService.getMappingFromModel(collection).orElseThrow(this::noMappingException);
    }

    private ValidationException noMappingException() {
        // The supplier throws the validation exception itself rather than returning one, and the
        // exception carries a single error message.
        throw ValidationStatus.builder()
                .add("Cannot transform worklogs because no worklog mapping was found.").toException();
    }

    private Function<Worklog, Worklog> applyMappingFromModel(ValueTransformationContext context,
            EntityMappingContext parentContext, ArtifactAndModelMapping mapping) {
        return inputWorklog -> {
            // The input is in repository form; copying it into a logical worklog first lets the
            // worklog mappings read model fields as their source.
            LogicalWorklog logicalWorklog = toLogicalWorklog(inputWorklog, mapping);
            // The builder may be a copy of an existing original worklog, so fields the mapping
            // does not touch keep their stored values.
            WorklogBuilder targetWorklog = newWorklogBuilder(context, inputWorklog);
            applyWorklogMapping(mapping, parentContext, logicalWorklog, targetWorklog);
            return targetWorklog.create();
        };
    }

    private Function<Worklog, Worklog> applyMappingToModel(EntityMappingContext parentContext,
            ArtifactAndModelMapping mapping) {
        return inputWorklog -> {
            // A new working copy is created per worklog, retrieving the artifact model by ID each
            // time.
            LogicalWorklogWorkingCopy targetLogicalWorklog = createLogicalWorklogWorkingCopy(mapping);
            applyWorklogMapping(mapping, parentContext, inputWorklog, targetLogicalWorklog);
            return targetLogicalWorklog.toLogicalWorklog().toWorklog();
        };
    }

    private void applyWorklogMapping(ArtifactAndModelMapping mapping, EntityMappingContext parentContext,
            Entity sourceWorklog, MutableEntity targetWorklog) {
        // Each worklog gets a child context under the shared parent, so the mapping sees this
        // worklog pair while the parent's source and target stay reachable.
        EntityMappingContext logicalWorklogToWorklogMappingContext = createChildMappingContext(parentContext,
                sourceWorklog, targetWorklog);
        EntityMappingService mappingService = entityMappingServiceProvider.get();
        // Only the worklog mappings of the overall mapping are applied, and they write directly
        // into targetWorklog.
        mappingService.applyMapping(mapping, mapping.getWorklogMappings(), logicalWorklogToWorklogMappingContext);
    }

    private LogicalWorklogWorkingCopy createLogicalWorklogWorkingCopy(ArtifactAndModelMapping artifactAndModelMapping) {
        String artifactModelId = artifactAndModelMapping.getArtifactModelId();
        ArtifactModel artifactModel = artifactModelServiceProvider.get().retrieve(artifactModelId);
        return artifactModel.createWorklogWorkingCopy();
    }

    private LogicalWorklog toLogicalWorklog(Worklog worklog, ArtifactAndModelMapping artifactAndModelMapping) {
        LogicalWorklogWorkingCopy logicalWorklogBuilder = createLogicalWorklogWorkingCopy(artifactAndModelMapping);
        // Only fields with an equivalent in the logical worklog are copied; fields the logical
        // worklog lacks are skipped instead of failing the copy.
        EntityAttributeCopier.from(worklog).to(logicalWorklogBuilder).equivalentFieldsOnly().skipMissingTargetFields()
                .copy();

        return logicalWorklogBuilder.toLogicalWorklog();
    }

    /**
     * Returns a new worklog builder. Looks for a worklog with a matching worklog ID among the target's original
     * worklogs and returns a copy of it if one is found.
     */
    WorklogBuilder newWorklogBuilder(ValueTransformationContext context, Worklog inputWorklog) {
        String inputId = inputWorklog.getAttribute(StandardFields.WORKLOG_ID, String.class);
        // A worklog without an ID is always built from a new builder.
        if (inputId != null) {
            List<Worklog> originalWorklogs = getOriginalWorklogs(context);
            // The first original whose ID text equals the input ID wins, so input ID "17" matches
            // an original whose ID attribute prints as "17".
            for (Worklog existingWorklog : originalWorklogs) {
                String existingId = existingWorklog.getAttributeChecked(StandardFields.WORKLOG_ID).toString();
                if (inputId.equals(existingId)) {
                    return existingWorklog.copy();
                }
            }
        }
        return newWorklogBuilder(context);
    }

    private List<Worklog> getOriginalWorklogs(ValueTransformationContext context) {
        // The target's original value is cast to a worklog list; when there is no target the list
        // is empty and nothing is reused.
        List<Worklog> originalWorklogs = (List<Worklog>) context.getTarget().map(EntityContext::getOriginalValue)
                .orElse(Collections.emptyList());
        return originalWorklogs;
    }

    private WorklogBuilder newWorklogBuilder(ValueTransformationContext context) {
        // Requires a present target whose entity is an ArtifactWorkingCopy and which has a
        // repository handle, otherwise the cast or Optional.get throws.
        ArtifactWorkingCopy targetWorkingCopy = ArtifactWorkingCopy.class.cast(context.getTarget().get().getEntity());
        ArtifactRepositoryHandle mappedRepositoryHandle = context.getTarget()
                .flatMap(EntityContext::getRepositoryHandle).get();
        ArtifactServiceLocator locator = artifactServiceLocatorProvider.get();
        ArtifactService artifactService = locator.getArtifactService(mappedRepositoryHandle);
        // The repository's own artifact service creates the builder, so the worklog schema is that
        // repository's.
        return artifactService.newWorklogBuilder(targetWorkingCopy);
    }

    private EntityMappingContext createParentContext(ValueTransformationContext context) {
        // Both source and target contexts must be present and the target must be a
        // MutableEntityContext, or this throws.
        EntityContext sourceEntityContext = context.getSource().get();
        MappingSource source = MappingSources.createFromContext(sourceEntityContext);
        MutableEntityContext targetEntityContext = MutableEntityContext.class.cast(context.getTarget().get());

        // Uses UPDATE flow, no optional value and a fresh field flow; the child contexts below
        // repeat the same settings.
        EntityMappingContext entityMappingContext = EntityMappingContext.create(source, targetEntityContext,
                Optional.empty(), EntityFlowType.UPDATE, EntityFieldFlow.create());
        return entityMappingContext;
    }

    private EntityMappingContext createChildMappingContext(EntityMappingContext parentContext, Entity sourceWorklog,
            MutableEntity targetWorklog) {
        MappingSource sourceForEntityMappingContext = MappingSources.createChildWithEntity(parentContext.getSource(),
                sourceWorklog);
        MutableEntityContext targetForEntityMappingContext = EntityContexts.createChildContext(
                parentContext.getTargetContext(), targetWorklog);
        EntityMappingContext entityMappingContext = EntityMappingContext.create(sourceForEntityMappingContext,
                targetForEntityMappingContext, Optional.empty(), EntityFlowType.UPDATE, EntityFieldFlow.create());
        return entityMappingContext;
    }

    private List<Field<?>> getMappedTargetFields(ArtifactAndModelMapping artifactAndModelMapping,
            List<Worklog> mappedWorklogs) {
        // The first worklog's schema stands for all of them; the early return in transform keeps
        // this list non-empty.
        List<Field<?>> mappedTargetFields = new ArrayList<Field<?>>(artifactAndModelMapping.getWorklogMappings()
                .getFieldMappings().stream()
                .flatMap(mapping -> mapping.getTargetsIn(mappedWorklogs.get(0).getSchema()).stream())
                .collect(Collectors.toList()));

        // Constant mappings add their target fields as well, so constant-filled fields take part
        // in grouping; duplicate fields are not removed.
        mappedTargetFields.addAll(artifactAndModelMapping.getWorklogMappings().getConstantMappings().stream()
                .flatMap(mapping -> mapping.getTargetsIn(mappedWorklogs.get(0).getSchema()).stream())
                .collect(Collectors.toList()));

        return mappedTargetFields;
    }

    private List<Worklog> group(List<Worklog> transformedValue, List<Field<?>> mappedTargetFields,
            ValueTransformationContext context) {
        // A builder is created here only to read the target repository's worklog schema.
        Schema schema = newWorklogBuilder(context).getSchema();
        boolean supportsImpersonation = supportsImpersonation(schema);
        // The aggregator receives a schema made of just the mapped target fields, plus whether the
        // worker can be set.
        return worklogAggregator.groupWorklogs(transformedValue, Schemas.schemaWithFields(mappedTargetFields),
                supportsImpersonation);
    }

    private boolean supportsImpersonation(Schema schema) {
        // Impersonation means the schema has a WORKER field that is writable; a read-only worker
        // counts as unsupported.
        return schema.hasField(WorklogFields.WORKER)
                && !schema.getFieldChecked(WorklogFields.WORKER).isReadOnly();
    }

    private void validateWorklogs(List<Worklog> worklogs) {
        List<StandardField> requiredFields = new ArrayList<StandardField>();
        // Duration and start are required for every worklog.
        requiredFields.addAll(ImmutableList.of(StandardFields.WORKLOG_DURATION, StandardFields.WORKLOG_START));
        ValidationStatus status = new ValidationStatus();
        worklogs.stream().forEach(
                worklog -> {
                    // Once any worklog's schema supports impersonation, worker joins the shared
                    // list and stays required for each later worklog; the contains check stops it
                    // being added twice.
                    if (supportsImpersonation(worklog.getSchema())
                            && !requiredFields.contains(StandardFields.WORKLOG_WORKER)) {
                        requiredFields.add(StandardFields.WORKLOG_WORKER);
                    }

                    List<StandardField> missingFields = requiredFields.stream()
                            .filter(field -> !worklog.getSchema().hasField(field) || worklog.isAttributeEmpty(field))
                            .collect(Collectors.toList());

                    if (!missingFields.isEmpty()) {
                        // One error is added per failing worklog, naming that worklog's missing
                        // fields.
                        status.addError(
                                MessageFormat
                                        .format("Worklogs are either missing the following fields or missing a value for the following fields: {0}. Please ensure that these fields are mapped.",
                                                missingFields));
                    }
                });
        // Throws only after every worklog has been checked, so one exception reports all failures
        // together.
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }
}
