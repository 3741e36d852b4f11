/*
 * Converts conflict resolution settings, made up of a default strategy and per-field strategies,
 * between the REST and integration models. The field descriptors in each entry are translated by
 * the field descriptor converter. Inbound entries also need a schema, and entries whose field
 * identity the schema lacks are dropped. Absence is modelled as an Optional on the service side
 * and as null on the REST side.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.integration.ConflictResolution;
import com.selvovo.hub.integration.FieldConflictResolution;
import com.selvovo.services.rest.model.RestConflictResolution;
import com.selvovo.services.rest.model.RestFieldConflictResolution;
import com.selvovo.services.rest.model.RestFieldDescriptor;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ConflictResolutionConverter {

    private final FieldDescriptorConverter fieldDescriptorConverter;

    @Inject
    ConflictResolutionConverter(FieldDescriptorConverter fieldDescriptorConverter) {
        this.fieldDescriptorConverter = fieldDescriptorConverter;
    }

    public Optional<ConflictResolution> toService(@Nullable RestConflictResolution rest, Optional<Schema> schema) {
        // A null REST value means there is no conflict resolution. A present value is always
        // wrapped, even if its field list converts to empty.
        if (rest == null) {
            return Optional.empty();
        }
        List<FieldConflictResolution> fieldConflictResolutions = toServiceFieldConflictResolutions(
                rest.getFieldConflictResolutions(),
                schema);
        return Optional.of(new ConflictResolution(rest.getDefaultStrategy(), fieldConflictResolutions));
    }

    @Nullable
    public RestConflictResolution toRest(Optional<ConflictResolution> service) {
        // This is the inverse of the null handling in toService: an empty Optional becomes null.
        if (!service.isPresent()) {
            return null;
        }
        List<RestFieldConflictResolution> fieldConflictResolutions = toRestFieldConflictResolutions(service.get()
                .getFieldConflictResolutions());
        return new RestConflictResolution(service.get().getDefaultStrategy(), fieldConflictResolutions);
    }

    private List<FieldConflictResolution> toServiceFieldConflictResolutions(@Nullable List<RestFieldConflictResolution> rest,
            Optional<Schema> schema) {
        // Field identities cannot be checked without a schema, so all field entries are dropped,
        // while the caller still keeps the default strategy.
        if (!schema.isPresent() || rest == null) {
            return ImmutableList.of();
        }
        return rest.stream().map(r -> toServiceFieldConflictResolution(r, schema.get()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<FieldConflictResolution> toServiceFieldConflictResolution(RestFieldConflictResolution rest,
            Schema schema) {
        // If the schema doesn't include this field identity, there is nothing to do
        if (schema.getFieldByIdentity(Preconditions.checkNotNull(rest.getField().getId())) == null) {
            return Optional.empty();
        }

        // Fields are matched by identity, and the checkNotNull above throws if a submitted field
        // has no id.
        return Optional.of(new FieldConflictResolution(fieldDescriptorConverter
                .toServiceModelFieldDescriptorByIdentity(
                        rest.getField(), schema),
                rest.getStrategy()));
    }

    private List<RestFieldConflictResolution> toRestFieldConflictResolutions(List<FieldConflictResolution> service) {
        // Outbound conversion keeps every field entry, because no schema check applies in this
        // direction.
        return service.stream().map(this::toRestFieldConflictResolution).collect(Collectors.toList());
    }

    private RestFieldConflictResolution toRestFieldConflictResolution(FieldConflictResolution service) {
        RestFieldDescriptor field = fieldDescriptorConverter.toRestModelFieldDescriptor(service.getField());
        return new RestFieldConflictResolution(field, service.getStrategy());
    }
}
