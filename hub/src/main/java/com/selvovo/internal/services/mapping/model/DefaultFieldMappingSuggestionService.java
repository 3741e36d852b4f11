/*
 * Suggests field mappings for each writable target field by searching the source schema with
 * strategies in a fixed order: exact field equality, then a shared field template or standard
 * field, then a label match ignoring whitespace and case, then a normalized identity match. A
 * source field found by a strategy is accepted only if the pair neither changes between one
 * artifact link and a list of them nor crosses artifact links with labelled values, and only if
 * the registry offers a transformation for the pair. That transformation is configured for the
 * collection and wrapped with source and target descriptors that share one collection origin.
 * Suggestions whose target already appears in an existing field or constant mapping are dropped at
 * the end.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin.EntityType;
import com.selvovo.hub.mapping.EntityMappings;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.Mapping;
import com.selvovo.hub.mapping.MappingDirection;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.services.mapping.FieldMappingSuggestionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultFieldMappingSuggestionService implements FieldMappingSuggestionService {

    private final ValueTransformationRegistry valueTransformationRegistry;

    private final ValueTransformationConfigurator valueTransformationConfigurator;

    /**
     * Standard fields describing the collection itself; in the model-to-collection direction,
     * targets whose template names one of these are never suggested (see
     * qualifiesAsFieldMappingTarget).
     */
    private static final List<StandardField> COLLECTION_FIELDS = ImmutableList.of(StandardFields.PROJECT,
            StandardFields.TYPE);

    @Inject
    DefaultFieldMappingSuggestionService(ValueTransformationRegistry valueTransformationRegistry,
            ValueTransformationConfigurator valueTransformationConfigurator) {
        this.valueTransformationRegistry = valueTransformationRegistry;
        this.valueTransformationConfigurator = valueTransformationConfigurator;
    }

    @Override
    public List<FieldMapping> suggestFieldMappings(EntityMappings entityMappings, Schema sourceSchema,
            Schema targetSchema, MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        // collection is not among the checked arguments; it is only passed on to the configurator
        // once a transformation is found.
        Preconditions.checkNotNull(entityMappings, "Must provide entityMappings");
        Preconditions.checkNotNull(sourceSchema, "Must provide a sourceSchema");
        Preconditions.checkNotNull(targetSchema, "Must provide a targetSchema");
        Preconditions.checkNotNull(mappingDirection, "Must provide a mappingDirection");
        Preconditions.checkNotNull(entityType, "Must provide an entityType");

        List<FieldMapping> suggestions = new ArrayList<>();

        // Yields at most one suggestion per target field, in schema field order; source fields are
        // not consumed, so several targets can be given the same source field.
        for (Field<?> targetField : targetSchema.getFields()) {
            if (qualifiesAsFieldMappingTarget(mappingDirection, targetField)) {
                Optional<FieldMapping> suggestion = createSuggestion(targetField, sourceSchema, mappingDirection,
                        collection, entityType);
                if (suggestion.isPresent()) {
                    suggestions.add(suggestion.get());
                }
            }
        }
        // The already-mapped filter runs only after every suggestion is built, matching each
        // suggestion's target descriptors against the targets of both field and constant mappings
        // in entityMappings.
        return suggestions.stream().filter(fieldAlreadyMapped(entityMappings).negate()).collect(Collectors.toList());
    }

    /**
     * Each stage runs only when the earlier ones produced nothing; a stage that finds a source
     * field but rejects the pair (information loss, link/label crossing, or no transformation)
     * also yields empty, so the next stage may pick a different source field.
     */
    private Optional<FieldMapping> createSuggestion(Field<?> targetField, Schema sourceSchema,
            MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        // prefer mappings between equal fields
        Optional<FieldMapping> suggestion = createSuggestionByFieldEquality(sourceSchema, targetField, mappingDirection,
                collection, entityType);
        // next search by field templates
        if (!suggestion.isPresent()) {
            suggestion = createSuggestionByFieldTemplate(sourceSchema, targetField, mappingDirection, collection,
                    entityType);
        }
        // next search by labels
        if (!suggestion.isPresent()) {
            suggestion = createSuggestionByFieldLabel(sourceSchema, targetField, mappingDirection, collection,
                    entityType);
        }
        // next do a fuzzy mapping
        if (!suggestion.isPresent()) {
            suggestion = createSuggestionByFuzzyIdentity(sourceSchema, targetField, mappingDirection, collection,
                    entityType);
        }
        return suggestion;
    }

    /**
     * Takes the first source field whose normalized identity equals the target's; for example
     * "Due_Date" and "due-date" both normalize to "duedate" and so match.
     */
    private Optional<FieldMapping> createSuggestionByFuzzyIdentity(Schema sourceSchema, Field<?> targetField,
            MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        Optional<Field<?>> sourceField = sourceSchema.getFields().stream()
                .filter(FieldPredicates.matchesFieldIdentityFuzzy(targetField))
                .findFirst();
        return createSuggestion(sourceField, targetField, mappingDirection, collection, entityType);
    }

    private Optional<FieldMapping> createSuggestionByFieldLabel(Schema sourceSchema, Field<?> targetField,
            MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        Optional<Field<?>> sourceField = sourceSchema.getFields().stream()
                .filter(FieldPredicates.matchesLabel(targetField.getLabel()))
                .findFirst();
        return createSuggestion(sourceField, targetField, mappingDirection, collection, entityType);
    }

    private Optional<FieldMapping> createSuggestionByFieldEquality(Schema sourceSchema, Field<?> targetField,
            MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        Optional<Field<?>> sourceField = sourceSchema.getFields().stream()
                .filter(FieldPredicates.matchesField(targetField))
                .findFirst();
        return createSuggestion(sourceField, targetField, mappingDirection, collection, entityType);
    }

    /**
     * Target fields without a template skip this stage entirely and go on to the label search.
     */
    private Optional<FieldMapping> createSuggestionByFieldTemplate(Schema sourceSchema, Field<?> targetField,
            MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        FieldTemplate<?> fieldTemplate = targetField.getFieldTemplate();
        if (fieldTemplate != null) {
            Optional<Field<?>> sourceField = sourceSchema.getFields().stream()
                    .filter(FieldPredicates.matchesFieldTemplate(fieldTemplate))
                    .findFirst();
            return createSuggestion(sourceField, targetField, mappingDirection, collection, entityType);
        }
        return Optional.empty();
    }

    /**
     * Rejects an absent source field, pairs that lose link information, and link/label crossings
     * before asking the registry; a null builder means no transformation fits the two fields, so
     * no suggestion is made. Both descriptors get the same origin derived from entityType.
     */
    Optional<FieldMapping> createSuggestion(Optional<Field<?>> sourceField, Field<?> targetField,
            MappingDirection mappingDirection, Collection collection, EntityType entityType) {
        if (!sourceField.isPresent() || fieldMappingLosesInformation(sourceField.get(), targetField, mappingDirection)
                || isMappingArtifactLinkToValueWithLabel(sourceField.get(), targetField, mappingDirection)) {
            return Optional.empty();
        }
        ValueTransformationBuilder<?, ?, ?> transformation = valueTransformationRegistry
                .getTransformationBuilder(sourceField.get(), targetField);
        if (transformation != null) {
            valueTransformationConfigurator.configure(transformation, collection);
            Origin origin = FieldDescriptor.Origin.collectionOf(entityType);
            return Optional.of(FieldMapping.create(FieldDescriptor.from(sourceField.get(), origin),
                    FieldDescriptor.from(targetField, origin), transformation.create()));
        }
        return Optional.empty();
    }

    /**
     * Used to detect and reject mappings between a field holding a single {@link ArtifactLink} and a field holding
     * multiple {@link ArtifactLink}s, which would lose information when mapped and back.
     *
     * @param sourceField
     *            the sourceField of the mapping
     * @param targetField
     *            the targetField of the mapping
     * @param mappingDirection
     *            the mappingDirection
     * @return true if the mapping loses information
     */
    private boolean fieldMappingLosesInformation(Field<?> sourceField, Field<?> targetField,
            MappingDirection mappingDirection) {
        // Direction-specific: collection-to-model rejects a list-of-links source into a
        // single-link target, and model-to-collection rejects a single-link source into a
        // list-of-links target; every other pairing, including the reverse of each, returns false.
        if (sourceField.getComponentType() == ArtifactLink.class
                && mappingDirection == MappingDirection.COLLECTION_TO_MODEL) {
            return targetField.getType() == ArtifactLink.class;// is the target a single link
        } else if (sourceField.getType() == ArtifactLink.class
                && mappingDirection == MappingDirection.MODEL_TO_COLLECTION) {
            return targetField.getComponentType() == ArtifactLink.class;// is the target a collection of links
        }
        return false;
    }

    private boolean isMappingArtifactLinkToValueWithLabel(Field<?> sourceField, Field<?> targetField,
            MappingDirection mappingDirection) {
        // Also direction-specific: model-to-collection rejects an ArtifactLink source into a
        // ValueWithLabel target, and collection-to-model rejects a ValueWithLabel source into an
        // ArtifactLink target; other combinations pass.
        if (targetField.getType() == ValueWithLabel.class && mappingDirection == MappingDirection.MODEL_TO_COLLECTION) {
            return com.selvovo.artifacts.schema.FieldPredicates.ofType(ArtifactLink.class).test(sourceField);
        } else if (targetField.getType() == ArtifactLink.class
                && mappingDirection == MappingDirection.COLLECTION_TO_MODEL) {
            return com.selvovo.artifacts.schema.FieldPredicates.ofType(ValueWithLabel.class).test(sourceField);
        }
        return false;
    }

    /**
     * Read-only targets never qualify; in model-to-collection, targets whose template's standard
     * field is PROJECT or TYPE are excluded too. A writable target without a template always
     * qualifies.
     */
    boolean qualifiesAsFieldMappingTarget(MappingDirection direction, Field<?> targetField) {
        FieldTemplate<?> fieldTemplate = targetField.getFieldTemplate();
        boolean isCollectionFieldinRepository = direction == MappingDirection.MODEL_TO_COLLECTION
                && fieldTemplate != null && COLLECTION_FIELDS.contains(fieldTemplate.getStandardField());
        return !targetField.isReadOnly() && !isCollectionFieldinRepository;
    }

    /**
     * Static and package-visible so the same filter can be built elsewhere; the predicate matches
     * when the candidate shares any target descriptor with any existing mapping.
     */
    static Predicate<FieldMapping> fieldAlreadyMapped(EntityMappings entityMappings) {
        return candidate -> hasMappingToTarget(candidate, entityMappings);
    }

    private static boolean hasMappingToTarget(FieldMapping candidate, EntityMappings entityMappings) {
        boolean hasFieldMappingToTarget = entityMappings.getFieldMappings().stream()
                .anyMatch(hasSameTarget(candidate.getTargets()));
        boolean hasConstantMappingToTarget = entityMappings.getConstantMappings().stream()
                .anyMatch(hasSameTarget(candidate.getTargets()));
        return hasFieldMappingToTarget || hasConstantMappingToTarget;
    }

    private static Predicate<Mapping> hasSameTarget(List<FieldDescriptor<?>> candidateTargets) {
        // Applied to both field and constant mappings; one shared descriptor is enough, compared
        // through List.contains and so by equals.
        return constantMapping -> constantMapping.getTargets().stream().anyMatch(m -> candidateTargets.contains(m));
    }

}
