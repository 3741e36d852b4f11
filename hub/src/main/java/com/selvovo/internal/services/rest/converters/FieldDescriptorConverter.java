package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.selvovo.services.rest.model.WebServicePreconditions.validate;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin.EntityType;
import com.selvovo.hub.fielddescriptor.FieldDescriptorResolutionException;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.services.rest.model.RestFieldDescriptor;

import java.text.MessageFormat;
import java.util.Optional;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class FieldDescriptorConverter {

    private final ValueTypeService typeService;

    @Inject
    public FieldDescriptorConverter(ValueTypeService typeService) {
        this.typeService = checkNotNull(typeService);
    }

    /**
     * Converts a {@link RestFieldDescriptor} in to the equivalent {@link FieldDescriptor} within the given
     * {@link Schema} based on the given {@link RestFieldDescriptor#getId()}.
     *
     * @throws IllegalStateException
     *             if the given {@link RestFieldDescriptor#getId()} does not exist in the schema
     */
    public FieldDescriptor<?> toServiceModelFieldDescriptorByIdentity(RestFieldDescriptor restFieldDescriptor,
            Schema schema) {
        checkNotNull(schema, "Must provide a schema.");
        checkNotNull(restFieldDescriptor, "Must provide a restFieldDescriptor.");

        // Rejects descriptors carrying a joint id, so these by-identity and by-resolution
        // conversions only accept collection-level model fields.
        validateModelField(restFieldDescriptor);

        String id = checkNotNull(restFieldDescriptor.getId());
        Field<?> field = schema.getFieldByIdentity(id);
        // getFieldByIdentity returns null for an unknown id; that case becomes an
        // IllegalStateException with the id and schema in the message.
        checkState(field != null, "No field with identity %s found in schema %s", id, schema);
        return FieldDescriptor.from(field);
    }

    /**
     * Converts a {@link RestFieldDescriptor} in to the equivalent {@link FieldDescriptor} that can be successfully
     * resolved within the given {@link Schema}.
     *
     * @throws IllegalStateException
     *             if the given {@link RestFieldDescriptor} cannot be resolved within the schema
     */
    public FieldDescriptor<?> toServiceModelFieldDescriptorByResolution(RestFieldDescriptor restFieldDescriptor,
            Schema schema) {
        checkNotNull(schema, "Must provide a schema.");
        checkNotNull(restFieldDescriptor, "Must provide a restFieldDescriptor.");

        validateModelField(restFieldDescriptor);

        // Id, label and type must all be present here; a missing one throws NullPointerException
        // before resolution is attempted.
        FieldDescriptor<?> descriptor = toService(restFieldDescriptor);
        return descriptor
                .resolveWithin(schema)
                .map(FieldDescriptor::from)
                .orElseThrow(
                        () -> new IllegalStateException(MessageFormat.format(
                                "FieldDescriptor {0} could not be resolved within schema {1}", descriptor, schema)));
    }

    /**
     * Converts the given {@link RestFieldDescriptor} to an artifact domain service model if a field with the same
     * identity exists in the given {@link Schema}.
     *
     * @param schema
     *            the schema the {@link RestFieldDescriptor} is given in reference to
     * @param validationMode
     *            validation mode
     * @param entityType
     *            the value for {@link Origin.EntityType} of the resulting {@link FieldDescriptor} if one is present for
     *            the given {@link RestFieldDescriptor}
     * @throws ValidationException
     *             if the given {@link RestFieldDescriptor#getId()} does not exist in the schema and
     *             {@link InvertibleArtifactAndModelMappingConverter.ValidationMode#STRICT} is passed for the given
     *             {@code validationMode}
     */
    public Optional<FieldDescriptor<?>> toServiceArtifactFieldDescriptorByIdentity(
            RestFieldDescriptor restFieldDescriptor, Schema schema,
            InvertibleArtifactAndModelMappingConverter.ValidationMode validationMode, EntityType entityType,
            String mappingSideString) {
        String fieldId = validateNotNull(restFieldDescriptor.getId(), "Must provide {0} id", mappingSideString);
        Optional<Field<?>> field = Optional.ofNullable(schema.getFieldByIdentity(fieldId));
        // In non-STRICT modes an unknown id yields Optional.empty() instead of a validation error,
        // and any other mode is treated as lenient.
        if (validationMode == InvertibleArtifactAndModelMappingConverter.ValidationMode.STRICT) {
            validate(field.isPresent(), "Invalid {0} id: {1}", mappingSideString, fieldId);
        }
        // Unlike the by-identity model conversion, a joint id is allowed here and produces an
        // artifact joint origin instead of a collection origin.
        return field.map(f -> FieldDescriptor.from(f,
                getOrigin(Optional.ofNullable(restFieldDescriptor.getJointId()), entityType)));
    }

    /**
     * The unchecked cast trusts that the caller's T matches the type name the descriptor carries;
     * nothing verifies it.
     */
    @SuppressWarnings("unchecked")
    public <T> FieldDescriptor<T> toServiceWithoutSchema(@NonNull RestFieldDescriptor fieldDescriptor,
            @NonNull EntityType entityType) {
        String id = validateNotNull(fieldDescriptor.getId(), "must provide id");
        String label = validateNotNull(fieldDescriptor.getLabel(), "must provide label");
        ValueType<T> type = (ValueType<T>) typeService.getValueType(validateNotNull(fieldDescriptor.getType(),
                "must provide type"));

        return FieldDescriptor.<T> builder()
                .identity(id)
                .label(label)
                .valueType(type)
                .origin(getOrigin(Optional.ofNullable(fieldDescriptor.getJointId()), entityType))
                .build();
    }

    /**
     * Converts the given artifact service model {@link FieldDescriptor} to an artifact domain {@link RestFieldDescriptor},
     * which is meant to represent a field descriptor that can be applied to either joint level fields or to the
     * collection itself. If generating a {@link RestFieldDescriptor} for a model field,
     * use {@link #toRestModelFieldDescriptor(FieldDescriptor, Optional)} instead.
     */
    public <T> RestFieldDescriptor toRestArtifactFieldDescriptor(FieldDescriptor<T> fieldDescriptor,
            Optional<Schema> optionalSchema) {
        return toRest(fieldDescriptor, optionalSchema);
    }

    /**
     * Converts the given artifact service model {@link FieldDescriptor} to a model domain {@link RestFieldDescriptor},
     * which is meant to represent a field descriptor meant to be applied to the collection level only. If generating a
     * {@link RestFieldDescriptor} for a artifact field, use {@link #toRestArtifactFieldDescriptor(FieldDescriptor, Optional)}
     * instead.
     */
    public <T> RestFieldDescriptor toRestModelFieldDescriptor(FieldDescriptor<T> fieldDescriptor,
            Optional<Schema> optionalSchema) {
        validateModelField(fieldDescriptor);
        return toRest(fieldDescriptor, optionalSchema);
    }

    /**
     * No model-field validation happens here, so both the artifact and model variants share this
     * path.
     */
    private <T> RestFieldDescriptor toRest(FieldDescriptor<T> fieldDescriptor, Optional<Schema> optionalSchema) {
        checkNotNull(fieldDescriptor, "Must provide a fieldDescriptor.");

        FieldDescriptor<T> resolvedFieldDescriptor = fieldDescriptor;
        // Resolution failures are swallowed by resolveSafely, so an absent schema or an
        // unresolvable descriptor both fall back to the descriptor as given.
        Optional<Field<T>> field = optionalSchema.flatMap(schema -> resolveSafely(fieldDescriptor, schema));
        if (field.isPresent()) {
            // The resolved field replaces identity, label and type, but the original origin is
            // kept so a joint id survives.
            resolvedFieldDescriptor = FieldDescriptor.from(field.get(), fieldDescriptor.getOrigin());
        }
        return toRestWithField(resolvedFieldDescriptor, field);
    }

    /**
     * Converts the given artifact service model {@link FieldDescriptor} to a model domain {@link RestFieldDescriptor},
     * which is meant to represent a field descriptor meant to be applied to the collection level only. If generating a
     * {@link RestFieldDescriptor} for a artifact field, use
     * {@link #toRestArtifactFieldDescriptor(FieldDescriptor, Optional)} instead.
     */
    public <T> RestFieldDescriptor toRestModelFieldDescriptor(FieldDescriptor<T> fieldDescriptor) {
        validateModelField(fieldDescriptor);
        return toRestWithField(fieldDescriptor, Optional.empty());
    }

    private <T> Optional<Field<T>> resolveSafely(FieldDescriptor<T> descriptor, Schema schema) {
        try {
            return descriptor.resolveWithin(schema);
        } catch (FieldDescriptorResolutionException e) {
            return Optional.empty();
        }
    }

    /**
     * Converts the given {@link FieldDescriptor} to an equivalent {@link RestFieldDescriptor} based on the given
     * resolved {@link Field}.
     */
    private <T> RestFieldDescriptor toRestWithField(FieldDescriptor<T> fieldDescriptor, Optional<Field<T>> field) {
        checkNotNull(fieldDescriptor, "Must provide a fieldDescriptor.");

        RestFieldDescriptor restFieldDescriptor = new RestFieldDescriptor();
        restFieldDescriptor.setId(fieldDescriptor.getIdentity());
        restFieldDescriptor.setLabel(fieldDescriptor.getLabel());
        fieldDescriptor.getOrigin().getEntityLocation().getJointId().ifPresent(restFieldDescriptor::setJointId);

        // Prefers the type name of the resolved field. Otherwise it takes the first name
        // registered for the value type, which throws if that list is empty. The orElse argument
        // is always evaluated, even when a field is present.
        String type = field.map(typeService::getTypeName).orElse(typeService.getTypeNames(
                fieldDescriptor.getValueType()).get(0));
        restFieldDescriptor.setType(type);

        return restFieldDescriptor;
    }

    private FieldDescriptor<?> toService(RestFieldDescriptor restFieldDescriptor) {
        return FieldDescriptor.create(
                checkNotNull(restFieldDescriptor.getId(), "restFieldDescriptor must have id"),
                checkNotNull(restFieldDescriptor.getLabel(), "restFieldDescriptor must have label"),
                typeService.getValueType(checkNotNull(restFieldDescriptor.getType(), "restFieldDescriptor must have type")));
    }

    /**
     * A service-model field counts as a model field only if its entity location is the collection.
     */
    private <T> void validateModelField(FieldDescriptor<T> fieldDescriptor) {
        validate(fieldDescriptor.getOrigin().getEntityLocation().isCollection(),
                "Model fields must have a collection EntityLocation");
    }

    /**
     * A REST descriptor counts as a model field only when it has no joint id.
     */
    private void validateModelField(RestFieldDescriptor fieldDescriptor) {
        validate(fieldDescriptor.getJointId() == null, "Model fields must not have a joint ID");
    }

    /**
     * With a joint id the origin is that artifact joint; without one it is the collection of the
     * given entity type.
     */
    private Origin getOrigin(Optional<String> jointId, EntityType entityType) {
        return jointId.map(id -> FieldDescriptor.Origin.artifactJoint(entityType, id)).orElse(
                FieldDescriptor.Origin.collectionOf(entityType));
    }
}
