/*
 * Rejects a repository collection whose model mapping reads from an artifact joint when the
 * artifact joints feature is not licensed. validate checks the license, then looks up the
 * collection's mapping to its model and scans every source field descriptor of its field mappings
 * for a joint id. The result is an empty list when nothing is wrong. Otherwise it is a list with
 * exactly one error, carrying a message built from the collection's label and a context created
 * from the collection.
 */
package com.selvovo.internal.services.collection;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.CollectionFeatures;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class CollectionLicensedArtifactJointValidationRule extends ValidationRule<RepositoryCollection> {

    private final LicensedFeatureService licensedFeatureService;
    private final RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService;
    private final HubContextService hubContextService;
    private final LabelProvider labelProvider;

    @Inject
    CollectionLicensedArtifactJointValidationRule(LicensedFeatureService licenseFeatureService,
            RepositoryCollectionArtifactAndModelMappingService repositoryCollectionArtifactAndModelMappingService,
            HubContextService hubContextService,
            LabelProvider labelProvider) {
        this.licensedFeatureService = licenseFeatureService;
        this.repositoryCollectionArtifactAndModelMappingService = repositoryCollectionArtifactAndModelMappingService;
        this.hubContextService = hubContextService;
        this.labelProvider = labelProvider;
    }

    @Override
    public List<ApplicationError> validate(RepositoryCollection collection) {
        // The license check runs first, so the mapping lookup and scan happen only when the
        // feature is unlicensed. With a license the rule always passes, whatever the mappings
        // hold.
        if (!licensedFeatureService.isLicensed(CollectionFeatures.ARTIFACT_JOINTS)
                && collectionHasMappingFromArtifactJoint(collection)) {
            return ImmutableList.of(createUnlicensedArtifactJointMappingError(collection));
        }
        return ImmutableList.of();
    }

    private boolean collectionHasMappingFromArtifactJoint(RepositoryCollection collection) {
        // A collection without a mapping to its model yields an empty Optional and counts as
        // having no joint-sourced field.
        return repositoryCollectionArtifactAndModelMappingService.getMappingToModel(collection)
                .map(this::hasFieldMappingFromArtifactJoint).orElse(false);
    }

    private boolean hasFieldMappingFromArtifactJoint(ArtifactAndModelMapping mapping) {
        // Flattens the sources of every field mapping into one stream and stops at the first
        // descriptor whose origin location has a joint id. For example, mappings with sources [a]
        // and [b, c], where only c comes from a joint, give true.
        return mapping.getMappings().getFieldMappings().stream()
                .map(FieldMapping::getSources)
                .flatMap(Collection::stream)
                .map(FieldDescriptor::getOrigin)
                .map(FieldDescriptor.Origin::getEntityLocation)
                .map(FieldDescriptor.Origin.EntityLocation::getJointId)
                .anyMatch(Optional::isPresent);
    }

    private ApplicationError createUnlicensedArtifactJointMappingError(RepositoryCollection collection) {
        // The label provider names the collection in the message, and the cause context is created
        // from the same collection so the error points back to it.
        return ApplicationError.builder(ApplicationErrorType.ARTIFACT_JOINT_NOT_LICENSED)
                .detailMessage(MessageFormat
                        .format("Collection \"{0}\" has a mapping using a field from an artifact union.",
                                labelProvider.getLabel(collection)))
                .causeContext(hubContextService.create(collection)).create();
    }
}
