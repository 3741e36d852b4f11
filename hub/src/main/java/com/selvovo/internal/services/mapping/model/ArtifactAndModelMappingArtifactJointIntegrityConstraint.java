/*
 * Connects the joint consequence computer to configuration change handling for artifact joints.
 * The preview methods turn a computed consequence into a single UPDATE consequence on the mapping,
 * whose message lists the field mappings that will be dropped. The entityUpdated and entityDeleted
 * callbacks compute the same consequence again and write the rebuilt mapping through the
 * persistence service, matched by mapping id. Elements that are not an ArtifactJoint produce no
 * consequence and no write, and creations are ignored.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.ArtifactJoint;
import com.selvovo.hub.configuration.ConfigurationKeyPredicate;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.change.ConfigurationChangeConsequence;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.internal.services.mapping.model.ArtifactAndModelMappingArtifactJointConsequenceComputer.MappingConsequence;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAndModelMappingArtifactJointIntegrityConstraint implements ConfigurationIntegrityConstraint {

    /**
     * The computer is obtained through the Provider on each evaluation instead of being held as a
     * direct reference.
     */
    private final Provider<ArtifactAndModelMappingArtifactJointConsequenceComputer> artifactAndModelMappingArtifactJointConsequenceComputer;
    private final LabelProvider labelProvider;


    @Inject
    ArtifactAndModelMappingArtifactJointIntegrityConstraint(
            Provider<ArtifactAndModelMappingArtifactJointConsequenceComputer> artifactAndModelMappingArtifactJointConsequenceComputer,
            LabelProvider labelProvider) {
        this.artifactAndModelMappingArtifactJointConsequenceComputer = artifactAndModelMappingArtifactJointConsequenceComputer;
        this.labelProvider = labelProvider;
    }

    @Override
    public void entityCreated(ConfigurationManagementService configurationManagementService, Object element) {
    }

    @Override
    public void entityUpdated(ConfigurationManagementService configurationManagementService, Object element,
            Object originalElement) {
        // originalElement is not consulted; the consequence is recomputed from the updated joint
        // and persisted only when some field mapping was removed.
        getMappingUpdateConsequence(element)
                .ifPresent(c -> persistConsequence(configurationManagementService, c));
    }

    @Override
    public void entityDeleted(ConfigurationManagementService configurationManagementService, Object element) {
        getMappingDeleteConsequence(element)
                .ifPresent(c -> persistConsequence(configurationManagementService, c));
    }

    @Override
    public List<ConfigurationChangeConsequence> getDeleteElementConsequences(
            ConfigurationManagementService configurationManagementService, Object element) {
        // When no field mapping would be removed, the preview reports an empty list rather than a
        // consequence with an empty message.
        return getMappingDeleteConsequence(element).map(this::toConsequences).orElseGet(ImmutableList::of);
    }

    @Override
    public List<ConfigurationChangeConsequence> getUpdateElementConsequences(
            ConfigurationManagementService configurationManagementService, Object updatedElement) {
        return getMappingUpdateConsequence(updatedElement).map(this::toConsequences).orElseGet(ImmutableList::of);
    }

    private Optional<MappingConsequence> getMappingUpdateConsequence(Object element) {
        // The Provider's get() runs when this method reference is created, so the computer is
        // looked up even if the element later turns out not to be an ArtifactJoint.
        Function<ArtifactJoint, Optional<MappingConsequence>> computeConsequenceFunction =
                artifactAndModelMappingArtifactJointConsequenceComputer.get()::computeMappingConsequenceForUpdatedArtifactJoint;

        return getMappingConsequence(element, computeConsequenceFunction);
    }

    private Optional<MappingConsequence> getMappingDeleteConsequence(Object element) {
        Function<ArtifactJoint, Optional<MappingConsequence>> computeConsequenceFunction =
                artifactAndModelMappingArtifactJointConsequenceComputer.get()::computeMappingConsequenceForDeletedArtifactJoint;

        return getMappingConsequence(element, computeConsequenceFunction);
    }

    private Optional<MappingConsequence> getMappingConsequence(Object element,
            Function<ArtifactJoint, Optional<MappingConsequence>> computeConsequenceFunction) {
        // Any element other than an ArtifactJoint, such as a mapping or a collection, leads to no
        // consequence from this constraint.
        if (element instanceof ArtifactJoint) {
            return computeConsequenceFunction.apply((ArtifactJoint) element);
        } else {
            return Optional.empty();
        }
    }

    private void persistConsequence(ConfigurationManagementService configurationManagementService,
            MappingConsequence mappingConsequence) {
        ArtifactAndModelMapping mapping = mappingConsequence.getUpdatedMapping();
        // The stored mapping is found by the updated mapping's own id and replaced with the
        // rebuilt version.
        configurationManagementService.getConfigurationPersistenceService(ArtifactAndModelMapping.class).update(
                mappingWithId(mapping), mapping);
    }

    private ConfigurationKeyPredicate<String, ArtifactAndModelMapping> mappingWithId(ArtifactAndModelMapping mapping) {
        // The description string labels the predicate, for example "Mapping with id m1" for a
        // mapping whose id is m1.
        return new ConfigurationKeyPredicate<String, ArtifactAndModelMapping>(mapping.getId(), MessageFormat.format(
                "Mapping with id {0}", mapping.getId())) {

            @Override
            protected String getKey(ArtifactAndModelMapping configuration) {
                return configuration.getId();
            }
        };
    }

    private List<ConfigurationChangeConsequence> toConsequences(MappingConsequence mappingConsequence) {
        // For one removed field mapping with sources a and b and target x, the message reads: The
        // following field mappings will be removed: "[a, b] -> [x]"; several entries are joined
        // with a comma and no space.
        String message = MessageFormat.format("The following field mappings will be removed: {0}",
                formatFieldMappings(mappingConsequence.getRemovedFieldMappings()));
        // The action is UPDATE even when the joint is being deleted, because the mapping itself
        // survives with fewer field mappings; the consequence names the updated mapping and uses
        // its label.
        ConfigurationChangeConsequence consequence = ConfigurationChangeConsequence.createWithMessage(
                mappingConsequence.getUpdatedMapping(),
                "Field Mappings",
                labelProvider.getLabel(mappingConsequence.getUpdatedMapping()),
                EntityAction.UPDATE, message);
        return ImmutableList.of(consequence);
    }

    private String formatFieldMappings(List<FieldMapping> fieldMappings) {
        return fieldMappings.stream()
                .map(f -> MessageFormat.format("\"{0} -> {1}\"", formatFields(f.getSources()),
                        formatFields(f.getTargets())))
                .collect(Collectors.joining(","));
    }

    private String formatFields(List<FieldDescriptor<?>> fields) {
        // Each field is rendered by its logIdentity, and List.toString wraps the result in
        // brackets with ", " between entries.
        return fields.stream().map(FieldDescriptor::logIdentity).collect(Collectors.toList()).toString();
    }
}
