/*
 * Creates artifact models only when the artifact model service lists none at all. It collects
 * models from licensed features whose data type is BuiltInArtifactModels, then appends the nine
 * default models. It creates all of them inside one call to runInTransaction.
 * ArtifactModelConfigurationChangeListener invokes it.
 */
package com.selvovo.internal.services.artifact.models;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.license.LicensedFeatureService;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Populates the built-in artifact models when no artifact models exist yet.
 */
@Component
public class BuiltInArtifactModelConfigurationInitializer {

    private final ArtifactModelService artifactModelService;
    private final LicensedFeatureService licensedFeatureService;
    private final ConfigurationTransactionService transactionService;

    @Inject
    BuiltInArtifactModelConfigurationInitializer(ArtifactModelService artifactModelService,
            LicensedFeatureService licensedFeatureService, ConfigurationTransactionService transactionService) {
        this.artifactModelService = artifactModelService;
        this.licensedFeatureService = licensedFeatureService;
        this.transactionService = transactionService;
    }

    public void initializeBuiltInArtifactModels() {
        // Any existing model, built-in or custom, suppresses seeding completely; nothing is merged
        // into a non-empty set.
        if (shouldPopulateDefaultModels()) {
            transactionService.runInTransaction(() -> {
                // Every create call runs inside the single transaction passed to runInTransaction,
                // in list order.
                getModelsToCreate().forEach(artifactModelService::create);
            });
        }
    }

    private boolean shouldPopulateDefaultModels() {
        return artifactModelService.list().isEmpty();
    }

    private List<ArtifactModel> getModelsToCreate() {
        Builder<ArtifactModel> models = ImmutableList.builder();
        // Keeps only features whose data type equals BuiltInArtifactModels.class exactly;
        // subclasses are not matched. Features without data yield empty Optionals, which
        // Optional::stream drops. Licensed models go into the list before the defaults.
        licensedFeatureService.list().stream().filter(f -> f.getDataType().equals(BuiltInArtifactModels.class))
                .map(licensedFeatureService::getLicensedFeatureData).flatMap(Optional::stream)
                .map(BuiltInArtifactModels.class::cast).map(BuiltInArtifactModels::getModels)
                .forEach(models::addAll);

        // The defaults are always appended. Models from features are not checked against them for
        // duplicate IDs.
        models.addAll(getDefaultBuiltInArtifactModels());
        return models.build();
    }

    private List<ArtifactModel> getDefaultBuiltInArtifactModels() {
        // Nine fixed models, each built by its class's static create().
        return ImmutableList.of(
                ArtifactArtifactModel.create(),
                FeatureEpicArtifactModel.create(),
                StoryArtifactModel.create(),
                RequirementArtifactModel.create(),
                TaskArtifactModel.create(),
                DefectArtifactModel.create(),
                TicketArtifactModel.create(),
                ChangeSetArtifactModel.create(),
                ContainerArtifactModel.create());
    }
}
