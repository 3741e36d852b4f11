/*
 * Reports one error when a REST collection is bound to a model whose schema has a link-typed field
 * with no matching modelFieldRepositories entry. The check retrieves the model, keeps the fields
 * that hold artifact links, and looks for any of them whose identity matches no entry's field id.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.gateway.source.RestCollection;

import java.util.List;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ModelFieldRepositoryValidationRule extends ValidationRule<RestCollection> {
    private final ArtifactModelService artifactModelService;
    private final HubContextService contextService;

    @Inject
    ModelFieldRepositoryValidationRule(ArtifactModelService artifactModelService, HubContextService contextService) {
        Preconditions.checkNotNull(this.artifactModelService = artifactModelService);
        Preconditions.checkNotNull(this.contextService = contextService);
    }

    @Override
    public List<ApplicationError> validate(RestCollection model) {
        ImmutableList.Builder<ApplicationError> errors = ImmutableList.builder();
        // At most one error is added, however many link fields lack an entry; its cause context is
        // built from the collection.
        if (isMissingConfiguration(model)) {
            errors.add(ApplicationError.builder(LinkErrorType.REST_COLLECTION_MUST_CONFIGURE_RELATIONSHIP_FIELDS)
                    .causeContext(contextService.create(model)).create());
        }
        return errors.build();
    }

    private boolean isMissingConfiguration(RestCollection collection) {
        String artifactModelId = collection.getArtifactModelId();
        // A collection without a model has nothing to configure and passes.
        if (artifactModelId == null) {
            return false;
        }
        ArtifactModel model = artifactModelService.retrieve(artifactModelId);
        return model.getArtifactSchemaModel().getSchema().getFields().stream().filter(this::needsConfig)
                .filter(hasConfigPredicate(collection).negate()).findAny().isPresent();
    }

    private boolean needsConfig(Field<?> field) {
        // True for a single ArtifactLink field or one whose component type is ArtifactLink.
        // Writing ArtifactLink.class.equals means a null component type gives false.
        return field.getType().equals(ArtifactLink.class) || ArtifactLink.class.equals(field.getComponentType());
    }

    private Predicate<Field<?>> hasConfigPredicate(final RestCollection collection) {
        return new Predicate<Field<?>>() {

            @Override
            public boolean test(final Field<?> field) {
                // Example: link fields X and Y with an entry only for X leave Y unmatched, so
                // isMissingConfiguration returns true.
                return collection.getModelFieldRepositories().stream()
                        .anyMatch(mfr -> mfr.getFieldId().equals(field.getIdentity()));
            }

        };
    }

}
