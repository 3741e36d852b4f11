/*
 * Builds the change description for an ArtifactAndModelMapping delta by taking the
 * reflection-based description and appending change entries for its entity mappings. For each
 * EntityType constant, the current mappings are filtered to that type. When an original element
 * exists, its mappings are filtered the same way. Both are handed to
 * EntityMappingDeltaDescriptionComputer together with a readable label built from the constant's
 * name. isApplicable limits this computer to ArtifactAndModelMapping and its subclasses.
 */
package com.selvovo.internal.hub.mapping;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.spi.ConfigurationElementDelta;
import com.selvovo.hub.configuration.spi.ConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.configuration.spi.ReflectiveConfigurationElementDeltaDescriptionComputer;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.EntityMappings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Description computer for {@link ArtifactAndModelMapping} that augments the reflection-based description by including
 * structured information about mappings and their transformations, which can be complex.
 */
@Component
public class ArtifactAndModelMappingDeltaDescriptionComputer implements ConfigurationElementDeltaDescriptionComputer {

    /**
     * Supplies the element descriptor and the generic field-level changes that the mapping entries
     * are appended to.
     */
    private final ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer;
    /**
     * Produces the per-entity-type mapping entries, either as a plain listing or as a diff against
     * the original.
     */
    private final EntityMappingDeltaDescriptionComputer entityMappingDeltaDescriptionComputer;

    @Inject
    ArtifactAndModelMappingDeltaDescriptionComputer(
            ReflectiveConfigurationElementDeltaDescriptionComputer reflectiveConfigurationElementDeltaDescriptionComputer,
            EntityMappingDeltaDescriptionComputer entityMappingDeltaDescriptionComputer) {
        this.reflectiveConfigurationElementDeltaDescriptionComputer = reflectiveConfigurationElementDeltaDescriptionComputer;
        this.entityMappingDeltaDescriptionComputer = entityMappingDeltaDescriptionComputer;
    }

    @Override
    public ConfigurationElementDeltaDescription toDescription(
            ConfigurationElementDelta delta,
            Map<Object, String> elementIdToLabelMap) {
        // The reflective pass runs first, so its generic changes come before every mapping entry
        // in the result.
        ConfigurationElementDeltaDescription reflectiveDescription = reflectiveConfigurationElementDeltaDescriptionComputer
                .toDescription(delta, elementIdToLabelMap);

        // The changes are copied into a new ArrayList so the mapping entries can be appended
        // without altering the reflective description's own list.
        List<ConfigurationElementDeltaChangeDescription> changes = new ArrayList<>(reflectiveDescription.getChanges());
        changes.addAll(computeMappingChanges(delta));

        // The result keeps the reflective element descriptor and the delta's own type; only the
        // change list is extended.
        return new ConfigurationElementDeltaDescription(reflectiveDescription.getElementDescriptor(), changes,
                delta.getType());
    }

    @Override
    public boolean isApplicable(Class<?> configurationClass) {
        return ArtifactAndModelMapping.class.isAssignableFrom(configurationClass);
    }

    private List<ConfigurationElementDeltaChangeDescription> computeMappingChanges(ConfigurationElementDelta delta) {
        // The cast relies on isApplicable having restricted this computer to
        // ArtifactAndModelMapping elements. The original element is absent when the delta has no
        // earlier version to compare with.
        EntityMappings mappings = ArtifactAndModelMapping.class.cast(delta.getElement()).getMappings();
        Optional<EntityMappings> original = delta.getOriginalElement().map(ArtifactAndModelMapping.class::cast)
                .map(ArtifactAndModelMapping::getMappings);

        // Entity types are visited in enum declaration order, so the output is grouped by type in
        // that order.
        return Arrays.stream(FieldDescriptor.Origin.EntityType.values())
                .map(t -> computeChangesForMappingOfType(mappings, original, t)).flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    private List<ConfigurationElementDeltaChangeDescription> computeChangesForMappingOfType(EntityMappings mappings,
            Optional<EntityMappings> originalMappings, FieldDescriptor.Origin.EntityType type) {
        String mappingLabel = computeMappingLabel(type);
        EntityMappings filtered = mappings.getMappingsFor(type);

        // With no original, every mapping of this type is described as it stands rather than
        // diffed.
        if (!originalMappings.isPresent()) {
            return entityMappingDeltaDescriptionComputer.computeChangeDescription(mappingLabel, filtered);
        }

        EntityMappings filteredOriginal = originalMappings.get().getMappingsFor(type);
        return entityMappingDeltaDescriptionComputer.computeChangeDescription(mappingLabel, filtered, filteredOriginal);
    }

    /**
     * Splits the constant name on underscores and capitalises each part, so a constant named
     * FOO_BAR gives "Foo Bar". Empty parts from leading or doubled underscores are filtered out,
     * because substring(0, 1) on an empty part would throw.
     */
    private String computeMappingLabel(FieldDescriptor.Origin.EntityType type) {
        return Arrays.stream(type.name().split("_"))
                .filter(Predicates.not(part -> Strings.isNullOrEmpty(part)))
                .map(s -> s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1).toLowerCase(Locale.ENGLISH))
                .collect(Collectors.joining(" "));
    }

}
