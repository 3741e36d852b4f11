package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.servicenow.servicedesk.options.ServiceDeskReferenceFieldOptionsRetriever;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskReferenceFieldSupport;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base for converters that turn a ServiceNow reference id into a ValueWithLabel. Subclasses get
 * the injected collaborators through the protected methods only.
 */
class AbstractValueWithLabelConverter {

    @Inject
    private ArtifactOptionsProvider provider;

    @Inject
    private ArtifactRepository repository;

    @Inject
    private ArtifactService artifactService;

    @Inject
    private RestClient client;

    @Nullable
    protected ValueWithLabel getOrCreateValueWithLabel(Entity entity, Field<ValueWithLabel> field,
            @Nullable String value) {
        // Null and empty ids both map to no value, so callers never see a label built from an
        // empty id.
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }
        // When a required parent field is empty, the option list cannot be computed, so the raw id
        // is wrapped as its own value with no lookup.
        if (fieldHasEmptyRequiredDependsOnField(entity, field)) {
            return ValueWithLabel.create(Preconditions.checkNotNull(value));
        }
        // Lightweight support is checked before the options provider so these fields never load
        // their full option list.
        if (hasLightweightSupport(field)) {
            // Fields with lightweight support (e.g. reference fields) retrieve the single option directly
            // instead of going through the field's options.
            return retrieveReferenceFieldOption(field, Preconditions.checkNotNull(value));
        }
        // Otherwise fetch the field's options and look up the option by its id
        return provider.getOptions(entity, field).getOrCreateById(Preconditions.checkNotNull(value));
    }

    /**
     * Checks whether the field's dependsOn is required and empty, meaning that we cannot compute valid options
     * 
     * @param entity
     *            from which we will get attribute values
     * @param field
     *            which we will check the depends on
     * @return true if and only if the field has a depends on which is empty and required
     */
    private boolean fieldHasEmptyRequiredDependsOnField(Entity entity, Field<ValueWithLabel> field) {
        // A null dependsOn means the field has no parent, so the check is false and lookup
        // proceeds normally.
        Field<?> dependsOn = field.dependsOn();
        return (dependsOn != null) && dependsOn.isRequired() && entity.isAttributeEmpty(dependsOn);
    }

    private ValueWithLabel retrieveReferenceFieldOption(Field<ValueWithLabel> field, String value) {
        ServiceDeskReferenceFieldOptionsRetriever referenceFieldOptionsRetriever = new ServiceDeskReferenceFieldOptionsRetriever(
                client, artifactService);
        return referenceFieldOptionsRetriever.getOrCreateById(field, Preconditions.checkNotNull(value));
    }

    /**
     * Verifies if the entity referenced by the provided value exists.
     * 
     * @param field
     *            the field that holds the reference
     * @param value
     *            an entity id (possibly null)
     * @throws ValidationException
     *             if the field references an entity that does not exist
     */
    protected void verifyReferencedEntityExists(Field<ValueWithLabel> field, @Nullable String value) {
        // Empty ids count as valid here; only a non-empty id that fails the lookup is rejected.
        if (Strings.isNullOrEmpty(value)) {
            return;
        }
        // Fields without lightweight support are not checked at all and always pass.
        if (hasLightweightSupport(field)) {
            ServiceDeskReferenceFieldOptionsRetriever referenceFieldOptionsRetriever = new ServiceDeskReferenceFieldOptionsRetriever(
                    client, artifactService);
            if (!referenceFieldOptionsRetriever.isExistingOption(field, Preconditions.checkNotNull(value))) {
                ValidationStatus validationStatus = new ValidationStatus();
                validationStatus.addError(MessageFormat.format(
                        "Field {0} references a non-existent entity with value {1}", field.logIdentity(), value),
                        field);
                throw new ValidationException(validationStatus);
            }
        }
    }

    /**
     * Builds a new support object on each call, so the answer reflects the current repository
     * state rather than a cached one.
     */
    private boolean hasLightweightSupport(Field<ValueWithLabel> field) {
        ServiceDeskReferenceFieldSupport referenceFieldSupport = new ServiceDeskReferenceFieldSupport(repository);
        return referenceFieldSupport.isSupportedAsLightweight(field);
    }

}
