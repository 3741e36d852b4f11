/*
 * Spring component that creates the worklog copy transformation. Dependency injection supplies the
 * providers and the aggregator once, and each create or newUnconfiguredBuilder call passes those
 * same instances on. As a result, every transformation and every copied builder shares them. The
 * transformation's copy method builds one of these and configures it, which leads to create with
 * the stored configuration.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationCollectionConfiguration;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.mapping.EntityMappingService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Builder for {@link MultiWorklogToMultiWorklogValueTransformation} objects.
 */
@Component
public class MultiWorklogToMultiWorklogValueTransformationBuilder
        extends
        ValueTransformationBuilder<ValueTransformationCollectionConfiguration, List<Worklog>, List<Worklog>> {
    /**
     * These mirror the transformation's constructor parameters one for one, except the
     * configuration, which arrives only through create.
     */
    private final Provider<ArtifactServiceLocator> artifactServiceLocatorProvider;
    private final WorklogAggregator worklogAggregator;
    private final Provider<RepositoryCollectionService> repositoryCollectionServiceProvider;
    private final Provider<RepositoryCollectionArtifactAndModelMappingService> mappingModelServiceProvider;
    private final Provider<EntityMappingService> entityMappingServiceProvider;
    private final Provider<ArtifactModelService> artifactModelServiceProvider;

    @Inject
    MultiWorklogToMultiWorklogValueTransformationBuilder(Provider<ArtifactServiceLocator> artifactServiceLocatorProvider,
            WorklogAggregator worklogAggregator,
            Provider<RepositoryCollectionService> repositoryCollectionServiceProvider,
            Provider<RepositoryCollectionArtifactAndModelMappingService> mappingModelServiceProvider,
            Provider<EntityMappingService> entityMappingServiceProvider,
            Provider<ArtifactModelService> artifactModelServiceProvider) {
        // Registers the transformation's ID, label and multi-worklog input and output types with
        // the base builder.
        super(ValueTransformationCollectionConfiguration.class, MultiWorklogToMultiWorklogValueTransformation.ID,
                MultiWorklogToMultiWorklogValueTransformation.LABEL, ValueType.createMultiValueType(Worklog.class),
                ValueType.createMultiValueType(Worklog.class));
        // A null dependency fails here with NullPointerException at construction instead of later
        // inside transform.
        this.artifactServiceLocatorProvider = Preconditions.checkNotNull(artifactServiceLocatorProvider);
        this.worklogAggregator = Preconditions.checkNotNull(worklogAggregator);
        this.repositoryCollectionServiceProvider = Preconditions.checkNotNull(repositoryCollectionServiceProvider);
        this.mappingModelServiceProvider = Preconditions.checkNotNull(mappingModelServiceProvider);
        this.entityMappingServiceProvider = Preconditions.checkNotNull(entityMappingServiceProvider);
        this.artifactModelServiceProvider = Preconditions.checkNotNull(artifactModelServiceProvider);
    }

    @Override
    protected MultiWorklogToMultiWorklogValueTransformation create(
            @Nullable ValueTransformationCollectionConfiguration configuration) {
        // A null configuration is replaced by one built with a null collection ID, so a
        // transformation is still created; transform later throws from getCollectionId if that
        // configuration yields no ID.
        ValueTransformationCollectionConfiguration collectionConfig = Optional.ofNullable(configuration).orElse(
                new ValueTransformationCollectionConfiguration(null));
        return new MultiWorklogToMultiWorklogValueTransformation(collectionConfig, artifactServiceLocatorProvider,
                worklogAggregator, repositoryCollectionServiceProvider, mappingModelServiceProvider,
                entityMappingServiceProvider, artifactModelServiceProvider);
    }

    @Override
    public ValidationStatus validate() {
        // Returns a new status with nothing added, so this builder reports no configuration errors
        // itself; a missing collection ID only surfaces when transform runs.
        return new ValidationStatus();
    }

    @Override
    protected ValueTransformationBuilder<ValueTransformationCollectionConfiguration, List<Worklog>, List<Worklog>> newUnconfiguredBuilder() {
        // Produces a builder with the same shared dependencies and no configuration, ready for the
        // base class to configure.
        return new MultiWorklogToMultiWorklogValueTransformationBuilder(artifactServiceLocatorProvider,
                worklogAggregator, repositoryCollectionServiceProvider, mappingModelServiceProvider,
                entityMappingServiceProvider, artifactModelServiceProvider);
    }

}
