/*
 * Static factories for the error builders that the state-transition validation rules return. Two
 * give bare builders of fixed error types. The third writes a detailed message that explains why
 * artifact creation fails in a collection and what mapping change would allow it.
 */
package com.selvovo.internal.services.mapping.statetransition;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;
import com.selvovo.internal.services.error.ApplicationErrorType;
import com.selvovo.services.mapping.MappedFields;

import java.text.MessageFormat;
import java.util.stream.Collectors;

class StateTransitionValidationRuleErrors {

    public static ApplicationErrorBuilder transitionModelHasNoConfiguredFields() {
        return ApplicationError.builder(ApplicationErrorType.STATE_TRANSITION_SCRIPT_REQUIRES_MODEL_FIELDS);
    }

    public static ApplicationErrorBuilder artifactModelIsMissingTransitionFields() {
        return ApplicationError.builder(ApplicationErrorType.STATE_TRANSITION_SCRIPT_MODEL_FIELDS_MISSING);
    }

    /**
     * The message is built from sentence parts joined with StringBuilder. The opening sentence
     * names the collection. The wording then changes with the number of configuration model
     * fields, with whether mappings into the collection already exist, and with whether the
     * configuration is scripted. The builder is returned so callers can add cause context before
     * create.
     */
    public static ApplicationErrorBuilder collectionIsMissingMappingForRequiredCreationField(
            RepositoryCollection repositoryCollection, MappedFields mappedFields, Field<?> collectionField,
            StateTransitionConfiguration configuration) {
        // More than one model field selects plural wording. For example, fields Status and
        // Resolution give: Fields "Status", "Resolution" are used as part of state transition...
        // Zero or one field gives the singular form.
        boolean multipleModelFields = configuration.getModelFields().size() > 1;
        String message = new StringBuilder()
                .append(MessageFormat.format("Unable to create artifacts in \"{0}\".\n", repositoryCollection.getName()))
                .append(MessageFormat.format(multipleModelFields
                        ? "Fields {0} are used as part of state transition \"{1}\", but a "
                        : "Field {0} is used as part of state transition \"{1}\", but the ",
                        fieldLabels(configuration), configuration.getName()))
                .append(MessageFormat.format("corresponding collection field \"{0}\" is required for artifact creation.\n",
                        collectionField.getLabel()))
                .append(MessageFormat.format(!mappedFields.getMappingsToCollection().isEmpty()
                        ? "Please configure your \"{0}\" to \"{1}\" mapping so that all repository values have a corresponding model value.\n"
                        : "Please create an additional mapping for collection field \"{0}\" with a constant value flowing into it.\n",
                        collectionField.getLabel(), fieldLabels(mappedFields)))
                .append("This will allow Tasktop Integration Hub to create artifacts. ")
                .append(configuration.isScripted()
                        ? "The state transition configuration will override the constant value with the appropriate state if necessary."
                        : "The state transition configuration will be applied again after creation if necessary.")
                .toString();
        // The error type is INVALID_ENTITY_MAPPING in every branch; only the detail message
        // varies.
        return ApplicationError.builder(ApplicationErrorType.INVALID_ENTITY_MAPPING).detailMessage(message);
    }

    private static String fieldLabels(MappedFields mappedFields) {
        // Joins the group's model field labels with a comma and no space, without quotes. For
        // example, Status and Priority give Status,Priority.
        return mappedFields.getModelFields().stream().map(Field::getLabel).collect(Collectors.joining(","));
    }

    private static String fieldLabels(StateTransitionConfiguration configuration) {
        // Quotes each configuration model field label and joins them with a comma and a space. For
        // example, Status and Resolution give "Status", "Resolution".
        return configuration.getModelFields().stream().map(field -> MessageFormat.format("\"{0}\"", field.getLabel()))
                .collect(Collectors.joining(", "));
    }
}
