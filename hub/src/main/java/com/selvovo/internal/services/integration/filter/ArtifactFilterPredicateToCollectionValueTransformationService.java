/*
 * Turns a filter predicate written against the artifact model into the matching field and values
 * on a collection artifact, using a field mapping's reverse value transformation.
 * convertToCollectionFieldAndValues resolves the model field that the predicate references. It
 * then searches the mapping for a one-to-one, non-scripted mapping from a collection field to that
 * field which has a reverse transformation, and resolves the mapping's source field on an exemplar
 * collection artifact. getValue normalises the predicate's value, which then passes through the
 * reverse transformation inside a context built from the collection artifact and a model working
 * copy. The result pairs the source field with the converted values, or is empty when no field or
 * mapping fits.
 */
package com.selvovo.internal.services.integration.filter;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static java.text.MessageFormat.format;
import static java.util.Collections.emptyList;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.toList;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicateInspector;
import com.selvovo.hub.integration.filter.BooleanFilterPredicate;
import com.selvovo.hub.integration.filter.BooleanFilterPredicate.Operator;
import com.selvovo.hub.integration.filter.DateFilterPredicate;
import com.selvovo.hub.integration.filter.DoubleFilterPredicate;
import com.selvovo.hub.integration.filter.DurationFilterPredicate;
import com.selvovo.hub.integration.filter.LongFilterPredicate;
import com.selvovo.hub.integration.filter.MultiValueWithLabelFilterPredicate;
import com.selvovo.hub.integration.filter.StringFilterPredicate;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;
import com.selvovo.hub.mapping.ArtifactAndModelMapping;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.EntityContexts;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ArtifactFilterPredicateToCollectionValueTransformationService {
    /**
     * Holds a resolved collection field and the values to filter it by; the field must not be
     * null.
     */
    static class FieldValuesPair<T> {
        private final Field<T> field;
        private final List<T> values;

        FieldValuesPair(Field<T> field, List<T> values) {
            this.field = checkNotNull(field);
            // Copies the values into a new ArrayList, so later changes to the caller's list don't
            // show here; getValues returns this internal list itself.
            this.values = Lists.newArrayList(values);
        }

        public Field<T> getField() {
            return field;
        }

        public List<T> getValues() {
            return values;
        }

        /**
         * Prints the field's log identity, then the values in brackets; for values 3 and 5 the
         * output ends in =[3, 5].
         */
        @Override
        public String toString() {
            return format("{0}={1}", field.logIdentity(),
                    values.stream().map(v -> v.toString()).collect(joining(", ", "[", "]")));
        }
    }

    private final ValueTransformationContextFactory valueTransformationContextFactory;
    private final ArtifactModelService artifactModelService;
    private final ArtifactFilterPredicateInspector artifactFilterPredicateInspector;
    private final ScriptedValueTransformationService scriptedTransformationService;
    private final ValueFormatterService valueFormatterService;

    @Inject
    ArtifactFilterPredicateToCollectionValueTransformationService(
            ValueTransformationContextFactory valueTransformationContextFactory,
            ArtifactModelService artifactModelService, ArtifactFilterPredicateInspector artifactFilterPredicateInspector,
            ScriptedValueTransformationService scriptedTransformationService,
            ValueFormatterService valueFormatterService) {
        this.valueTransformationContextFactory = checkNotNull(valueTransformationContextFactory);
        this.artifactModelService = checkNotNull(artifactModelService);
        this.artifactFilterPredicateInspector = checkNotNull(artifactFilterPredicateInspector);
        this.scriptedTransformationService = checkNotNull(scriptedTransformationService);
        this.valueFormatterService = checkNotNull(valueFormatterService);
    }

    <S> Optional<FieldValuesPair<S>> convertToCollectionFieldAndValues(ArtifactFilterPredicate predicate,
            ArtifactAndModelMapping mappingModel, Artifact exemplarCollectionArtifact,
            ArtifactService artifactService, ArtifactModel model) throws ValidationException {

        // An empty result means no model field or no usable mapping. A present result with an
        // empty list means the predicate carries no value, as with an IS_EMPTY operator. The value
        // is read before the field check, so a date that fails conversion throws even when no
        // field resolves.
        Optional<Field<?>> modelField = getModelField(predicate, model);
        Optional<?> value = getValue(predicate);
        if (!modelField.isPresent()) {
            return Optional.empty();
        }
        Optional<FieldMapping> fieldMapping = findNonScriptedMappingToTargetWithReverseTransformation(mappingModel,
                model, modelField.get());
        if (!fieldMapping.isPresent()) {
            return Optional.empty();
        }

        // Resolves the single source field on the exemplar artifact; a validation exception is
        // thrown if it can't be located there.
        Field<S> sourceField = getSourceField(fieldMapping.get(), exemplarCollectionArtifact);
        // The reverse transform runs only when a value is present, and a fresh working copy of the
        // model serves as the logical exemplar entity.
        Optional<List<S>> values = value.map(
                v -> toCollectionValues(mappingModel, fieldMapping.get(), exemplarCollectionArtifact,
                        model.createWorkingCopy(), artifactService, v));

        return Optional.of(new FieldValuesPair<S>(sourceField, values.orElse(emptyList())));
    }

    /**
     * Empty when the predicate references no field descriptor directly. It is also empty when the
     * descriptor doesn't resolve, because resolveField returns null and Optional.map turns null
     * into empty.
     */
    private Optional<Field<?>> getModelField(ArtifactFilterPredicate predicate, ArtifactModel model) {
        return artifactFilterPredicateInspector.getDirectlyReferencedFieldDescriptor(predicate)
                .map(fd -> resolveField(fd, model));
    }

    /**
     * Brings each predicate's value into the form the reverse transformation receives. A date
     * becomes a Date, a single multi-value entry becomes a one-element list, a boolean comes from
     * the operator, and other values pass unchanged. Unknown predicate types give no value.
     */
    private Optional<?> getValue(ArtifactFilterPredicate predicate) {
        if (predicate instanceof BooleanFilterPredicate) {
            return getBooleanFilterValue(((BooleanFilterPredicate) predicate));
        } else if (predicate instanceof DateFilterPredicate) {
            return ((DateFilterPredicate) predicate).getValue().map(this::convertToDate);
        } else if (predicate instanceof DurationFilterPredicate) {
            return ((DurationFilterPredicate) predicate).getValue();
        } else if (predicate instanceof MultiValueWithLabelFilterPredicate) {
            return ((MultiValueWithLabelFilterPredicate) predicate).getValue().map(ImmutableList::of);
        } else if (predicate instanceof StringFilterPredicate) {
            return ((StringFilterPredicate) predicate).getValue();
        } else if (predicate instanceof ValueWithLabelFilterPredicate) {
            return ((ValueWithLabelFilterPredicate) predicate).getValue();
        } else if (predicate instanceof DoubleFilterPredicate) {
            return ((DoubleFilterPredicate) predicate).getValue();
        } else if (predicate instanceof LongFilterPredicate) {
            return ((LongFilterPredicate) predicate).getValue();
        } else {
            return Optional.empty();
        }
    }

    /**
     * Operators other than IS_TRUE and IS_FALSE, such as IS_EMPTY, give no value, so nothing is
     * reverse-transformed and the pair carries an empty list.
     */
    private Optional<?> getBooleanFilterValue(BooleanFilterPredicate predicate) {
        Operator operator = predicate.getOperator();
        switch (operator) {
        case IS_TRUE:
            return Optional.of(true);
        case IS_FALSE:
            return Optional.of(false);
        default:
            return Optional.empty();
        }
    }

    private Date convertToDate(LocalDate localDate) {
        // Uses the start of day in the JVM's default zone, so the same LocalDate gives different
        // instants on servers in different zones.
        Instant instant = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant();
        try {
            // Date.from throws IllegalArgumentException when the instant lies outside Date's
            // range; that is rethrown as a validation failure naming the date.
            return Date.from(instant);
        } catch (IllegalArgumentException e) {
            throw ValidationStatus.builder().add("Failed to convert date " + localDate.toString(), e).toException();
        }
    }

    /**
     * Requires exactly one target and one source, so getSourceField and toCollectionValues can
     * rely on their checkState calls. When several mappings qualify, findFirst takes the earliest
     * in the mapping list.
     */
    private Optional<FieldMapping> findNonScriptedMappingToTargetWithReverseTransformation(
            ArtifactAndModelMapping mappingModel, ArtifactModel model, Field<?> target) {
        return mappingModel.getArtifactMappings().getFieldMappings().stream()
                .filter(mapping -> mapping.getTargets().size() == 1)
                .filter(hasTarget(target, model))
                .filter(mapping -> mapping.getSources().size() == 1)
                .filter(mapping -> mapping.getSources().stream().allMatch(this::isCollectionField))
                .filter(isScripted().negate())
                .filter(this::hasReverseTransformation)
                .findFirst();
    }

    private boolean isCollectionField(FieldDescriptor<?> fieldDescriptor) {
        return fieldDescriptor.getOrigin().getEntityLocation().isCollection();
    }

    /**
     * A null transformation counts as not scripted here; such mappings are still dropped later by
     * hasReverseTransformation.
     */
    private Predicate<FieldMapping> isScripted() {
        return mapping -> {
            ValueTransformation<?, ?> valueTransformation = mapping.getValueTransformation();
            return valueTransformation != null && scriptedTransformationService.isScripted(valueTransformation);
        };
    }

    /**
     * Resolves each target against a fresh working copy and compares it with equals; an unresolved
     * target gives null, which never equals the field being searched for.
     */
    private Predicate<FieldMapping> hasTarget(Field<?> target, ArtifactModel model) {
        return mapping -> mapping.getTargets().stream().anyMatch(fd -> target.equals(resolveField(fd, model)));
    }

    /**
     * Returns null instead of an empty Optional when the descriptor doesn't resolve within the
     * model.
     */
    @Nullable
    private <T> Field<T> resolveField(FieldDescriptor<T> descriptor, ArtifactModel model) {
        return descriptor.resolveWithin(model.createWorkingCopy()).orElse(null);
    }

    /**
     * A mapping passes only with a non-null transformation that offers a reverse, which guarantees
     * the checkState in toCollectionValues.
     */
    private boolean hasReverseTransformation(FieldMapping mapping) {
        ValueTransformation<?, ?> transformation = mapping.getValueTransformation();
        return transformation != null && transformation.getReverseTransformation().isPresent();
    }

    @SuppressWarnings("unchecked")
    private <S, T> List<S> toCollectionValues(ArtifactAndModelMapping mappingModel, FieldMapping fieldMapping,
            Artifact exemplarCollectionArtifact, Entity exemplarLogicalArtifact, ArtifactService artifactService,
            T value) throws ValidationException {
        Optional<ValueTransformation<T, List<S>>> reverseTransform = getReverseTransform(fieldMapping);

        // Always true for mappings chosen by
        // findNonScriptedMappingToTargetWithReverseTransformation; otherwise it throws
        // IllegalStateException.
        checkState(reverseTransform.isPresent());
        ValueTransformationContext context = createValueTransformationContext(mappingModel, fieldMapping,
                exemplarCollectionArtifact, exemplarLogicalArtifact, artifactService);
        // A null result from the transform becomes an empty immutable list, so callers never
        // receive null.
        return Optional.ofNullable(reverseTransform.get().transform(context, value)).orElseGet(ImmutableList::of);

    }

    /**
     * The collection side uses the mapping's sources with the ArtifactService as options provider.
     * The model side uses the targets with ArtifactModelService. The factory receives the model
     * context before the collection context.
     */
    private ValueTransformationContext createValueTransformationContext(ArtifactAndModelMapping mappingModel,
            FieldMapping fieldMapping, Entity exemplarCollectionArtifact, Entity exemplarLogicalArtifact,
            OptionsProvider collectionOptionsProvider) {
        EntityContext collectionContext = createEntityContext(exemplarCollectionArtifact, fieldMapping.getSources(),
                collectionOptionsProvider);
        EntityContext modelContext = createEntityContext(exemplarLogicalArtifact, fieldMapping.getTargets(),
                artifactModelService);

        return valueTransformationContextFactory.createContext(mappingModel, modelContext, collectionContext);
    }

    private EntityContext createEntityContext(Entity entity, List<FieldDescriptor<?>> fields,
            OptionsProvider optionsProvider) {
        return EntityContexts.create(entity, toFields(fields, entity), optionsProvider);
    }

    @SuppressWarnings("unchecked")
    private <S> Field<S> getSourceField(FieldMapping fieldMapping, Entity entity) {
        checkState(fieldMapping.getSources().size() == 1);
        return (Field<S>) toFields(fieldMapping.getSources(), entity).get(0);
    }

    /**
     * Keeps the descriptor order. The first descriptor that doesn't resolve within the entity
     * aborts with a validation exception naming the field and the formatted entity.
     */
    private List<Field<?>> toFields(List<FieldDescriptor<?>> fieldDescriptors, Entity entity) {
        return fieldDescriptors.stream()
                .map(fd -> fd.<Field<?>> resolveWithin(entity).orElseThrow(
                        () -> missingFieldValidationException(fd, entity)))
                .collect(toList());
    }

    private ValidationException missingFieldValidationException(FieldDescriptor<?> field, Entity entity) {
        return ValidationStatus.builder()
                .add("Unable to locate field {0} on {1}", field.logIdentity(), valueFormatterService.format(entity))
                .toException();
    }

    /**
     * Casts the raw transformation unchecked; the result is empty when the mapping has no
     * transformation or its transformation has no reverse.
     */
    @SuppressWarnings("unchecked")
    private <S, T> Optional<ValueTransformation<T, List<S>>> getReverseTransform(FieldMapping fieldMapping) {
        return Optional.ofNullable(fieldMapping.getValueTransformation())
                .map(transform -> (ValueTransformation<S, T>) transform)
                .flatMap(ValueTransformation::getReverseTransformation);
    }

}
