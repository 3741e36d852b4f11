/*
 * Base for leaf predicates that compare one artifact field, named by a FieldDescriptor, against a
 * stored value using an operator enum. Both test and validate first resolve the descriptor,
 * against the artifact or against the model's schema, and only then call the subclass hook with
 * the resolved Field, so subclasses never receive an unresolvable field. The three final, non-null
 * fields drive equals, hashCode and toString.
 */
package com.selvovo.hub.integration.filter;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ArtifactAttributeFilterPredicate<T, V, O extends Enum<?>> extends ArtifactFilterPredicate {

    final FieldDescriptor<T> fieldDescriptor;
    /**
     * Never null; subclasses use Optional.empty() to mean "no operand", for example with IS_EMPTY
     * operators.
     */
    final V value;
    final O operator;

    ArtifactAttributeFilterPredicate(FieldDescriptor<T> fieldDescriptor, V value, O operator) {
        this.fieldDescriptor = checkNotNull(fieldDescriptor, "Must provide a fieldDescriptor");
        this.value = checkNotNull(value, "Must provide a value");
        this.operator = checkNotNull(operator, "Must provide an operator");
    }

    @Override
    public boolean test(@Nullable LogicalArtifact artifact) {
        checkNotNull(artifact, "Must provide an artifact");
        Optional<Field<T>> field = fieldDescriptor.resolveWithin(artifact);
        // An unresolvable field makes every operator fail, IS_EMPTY included.
        if (!field.isPresent()) {
            return false;
        }
        return test(artifact, field.get());
    }

    abstract boolean test(LogicalArtifact artifact, Field<T> field);

    public V getValue() {
        return value;
    }

    public FieldDescriptor<T> getFieldDescriptor() {
        return fieldDescriptor;
    }

    public O getOperator() {
        return operator;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        // Exact class comparison keeps, for example, a Double and a Long predicate with equal
        // contents from being equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }

        ArtifactAttributeFilterPredicate<?, ?, ?> other = (ArtifactAttributeFilterPredicate<?, ?, ?>) obj;
        return Objects.equals(fieldDescriptor, other.fieldDescriptor)
            && Objects.equals(value, other.value)
            && Objects.equals(operator, other.operator);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldDescriptor, value, operator);
    }

    @Override
    public void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model) {
        checkNotNull(status, "Must provide a status");
        checkNotNull(optionsProvider, "Must provide an options provider");
        checkNotNull(model, "Must provide a model");

        Optional<Field<T>> resolvedField = fieldDescriptor.resolveWithin(model.getArtifactSchemaModel().getSchema());
        if (!resolvedField.isPresent()) {
            // Reports the problem and returns without calling the subclass hook, which requires a
            // resolved field.
            status.addError(MessageFormat.format("Field {0} is not resolvable in model schema.", fieldDescriptor.getLabel()));
            return;
        }
        validate(status, optionsProvider, model, resolvedField.get());
    }

    abstract void validate(ValidationStatus status, OptionsProvider optionsProvider, ArtifactModel model, Field<T> field);

    @Override
    public String toString() {
        String valueToString = value.toString();
        // Unwraps Optional values so an empty operand prints as nothing, e.g. "<field> IS_EMPTY "
        // with a trailing space.
        if (value instanceof Optional) {
            Optional<?> optional = (Optional<?>) value;
            valueToString = optional.map(Object::toString).orElse("");
        }
        return MessageFormat.format("{0} {1} {2}", fieldDescriptor.logIdentity(), operator.toString(), valueToString);
    }

}
