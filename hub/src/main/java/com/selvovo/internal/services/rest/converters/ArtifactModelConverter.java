/*
 * Converts artifact models between the service model and the REST model. Going out, it copies id,
 * name and description, converts the artifact schema and the optional test-step and worklog
 * schemas with a separate options strategy each, and maps capabilities to their enum names. Coming
 * in, it first overwrites every REST field id with one derived from the field's label, then
 * converts each schema and builds per-field options, matching REST fields to service fields by
 * that id. Reserved identifiers are prefixed with the model name so generated ids cannot collide
 * with them.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModelCapabilities;
import com.selvovo.hub.artifactmodel.EntityModelOptions;
import com.selvovo.hub.artifactmodel.EntitySchemaModel;
import com.selvovo.internal.services.rest.UniqueIdGenerator;
import com.selvovo.services.rest.model.RestArtifactModel;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.WebServicePreconditions;
import com.selvovo.services.rest.model.converters.OptionsStrategy;
import com.selvovo.services.rest.model.converters.SchemaModelConverter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactModelConverter {
    /**
     * Field ids that may not be produced directly from a label; generateIdForField prefixes any
     * label that collapses to one of these six.
     */
    private static final Set<String> RESERVED_FIELD_IDENTIFIERS = ImmutableSet.of("id", "repository_id",
            "repository_url", "artifact_id", "artifact_url", "artifact_event_type", new String[] {});
    private final SchemaModelConverter schemaModelConverter;

    @Inject
    ArtifactModelConverter(SchemaModelConverter schemaModelConverter) {
        this.schemaModelConverter = Preconditions.checkNotNull(schemaModelConverter);
    }

    /**
     * The artifact schema is always converted, while the test-step and worklog schemas become null
     * in the REST model when the service model lacks them.
     */
    public RestArtifactModel toRestArtifactModel(ArtifactModel artifactModel, OptionsStrategy artifactOptionsStrategy,
            OptionsStrategy testStepOptionsStrategy, OptionsStrategy worklogOptionsStrategy) {
        RestArtifactModel restArtifactModel = new RestArtifactModel();
        restArtifactModel.setId(artifactModel.getId());
        restArtifactModel.setName(artifactModel.getName());
        restArtifactModel.setDescription(artifactModel.getDescription());

        restArtifactModel.setSchema(getRestSchema(artifactModel.getArtifactSchemaModel(), artifactOptionsStrategy));
        restArtifactModel.setCapabilities(getRestCapabilities(artifactModel.getCapabilities()));

        restArtifactModel.setTestStepSchema(getRestTestStepSchema(artifactModel, testStepOptionsStrategy));
        restArtifactModel.setWorklogSchema(getRestWorklogSchema(artifactModel, worklogOptionsStrategy));

        return restArtifactModel;
    }

    /**
     * Mutates the REST model: field ids are rewritten in place before anything is handed to the
     * builder.
     */
    public void marshalToArtifactModel(RestArtifactModel artifactModel, ArtifactModelBuilder artifactModelBuilder) {
        artifactModelBuilder.id(artifactModel.getId());
        artifactModelBuilder.name(artifactModel.getName());
        artifactModelBuilder.description(artifactModel.getDescription());

        // Runs before any schema conversion so every REST field already carries its derived id
        // when the schemas are converted and options matched by identity.
        generateFieldIdentifiers(artifactModel, artifactModel.getSchema());
        generateFieldIdentifiers(artifactModel, artifactModel.getTestStepSchema());
        generateFieldIdentifiers(artifactModel, artifactModel.getWorklogSchema());

        // The artifact schema is required here, unlike the test-step and worklog schemas which are
        // skipped when null.
        Schema serviceSchema = schemaModelConverter.convertToService(Preconditions.checkNotNull(artifactModel.getSchema()));

        artifactModelBuilder.artifactSchema(serviceSchema);
        artifactModelBuilder.artifactOptions(marshalToArtifactModelOptions(
                Preconditions.checkNotNull(artifactModel.getSchema()), serviceSchema));

        Set<String> capabilities = artifactModel.getCapabilities();
        // Null capabilities leave the builder's capabilities untouched rather than clearing them.
        if (capabilities != null)
            artifactModelBuilder.capabilities(getArtifactModelCapabilities(capabilities));

        buildTestStepSchema(artifactModel, artifactModelBuilder);
        buildWorklogSchema(artifactModel, artifactModelBuilder);
    }

    private void buildTestStepSchema(RestArtifactModel artifactModel, ArtifactModelBuilder artifactModelBuilder) {
        RestSchema testStepSchema = artifactModel.getTestStepSchema();
        if (testStepSchema != null) {
            Schema serviceTestStepSchema = schemaModelConverter.convertToService(testStepSchema);
            artifactModelBuilder.testStepSchema(serviceTestStepSchema);
            artifactModelBuilder.testStepOptions(marshalToArtifactModelOptions(testStepSchema, serviceTestStepSchema));
        }
    }

    private void buildWorklogSchema(RestArtifactModel artifactModel, ArtifactModelBuilder artifactModelBuilder) {
        RestSchema worklogSchema = artifactModel.getWorklogSchema();
        if (worklogSchema != null) {
            Schema serviceWorklogSchema = schemaModelConverter.convertToService(worklogSchema);
            artifactModelBuilder.worklogSchema(serviceWorklogSchema);
            artifactModelBuilder.worklogOptions(marshalToArtifactModelOptions(worklogSchema, serviceWorklogSchema));
        }
    }

    /**
     * Builds an options map keyed by the service field for each REST field that lists options; a
     * schema with no field list gives empty options.
     */
    EntityModelOptions marshalToArtifactModelOptions(RestSchema modelSchema, Schema serviceSchema) {
        if (modelSchema.getFields() == null)
            return EntityModelOptions.create();

        Map<Field<?>, Options> optionsMap = new HashMap<Field<?>, Options>();
        for (RestField modelField : WebServicePreconditions.validateNotNull(modelSchema.getFields(),
                "Must provide fields.")) {
            List<RestOption> modelOptions = modelField.getOptions();
            // Fields without options get no entry at all, as opposed to an entry with an empty
            // option list.
            if (modelOptions == null)
                continue;

            validateOptionsHaveUniqueLabels(modelOptions);
            // Labels are checked for uniqueness before conversion so duplicates fail with a
            // validation error rather than producing two options sharing a label.
            Options serviceOptions = convertToService(modelOptions);

            optionsMap.put(modelFieldToServiceField(modelField, serviceSchema), serviceOptions);
        }
        return EntityModelOptions.create(optionsMap);
    }

    private void validateOptionsHaveUniqueLabels(List<RestOption> options) {
        // Counts distinct labels, e.g. labels A, B, A give 2 distinct against 3 options and fail;
        // two null labels also count as one and fail.
        long uniqueOptionCount = options.stream().map(RestOption::getLabel).distinct().count();
        if (uniqueOptionCount < options.size())
            throw ValidationStatus.builder().add("Must provide options with unique labels").toException();
    }

    private Options convertToService(List<RestOption> modelOptions) {
        List<ValueWithLabel> serviceOptions = new ArrayList<ValueWithLabel>();
        // Values already supplied are gathered first so ids generated for the remaining options
        // are unique against them.
        List<String> existingIds = modelOptions.stream().map(RestOption::getValue).filter(Predicates.notNull())
                .collect(Collectors.toList());
        UniqueIdGenerator uniqueIdGenerator = new UniqueIdGenerator(existingIds);
        for (RestOption option : modelOptions) {
            String label = WebServicePreconditions.validateNotNull(option.getLabel(), "Option requires a label.");
            String id = option.getValue();
            // Only options without a value get a generated id derived from their label; supplied
            // values are kept unchanged.
            if (id == null) {
                id = uniqueIdGenerator.generateUniqueId(label);
            }
            serviceOptions.add(ValueWithLabel.create(id, label));
        }
        return Options.create(serviceOptions);
    }

    /**
     * Linear search over the service schema comparing each identity with the REST field id; no
     * match throws an IllegalStateException naming the field label.
     */
    private Field<?> modelFieldToServiceField(RestField modelField, Schema serviceSchema) {
        for (Field<?> serviceField : serviceSchema.getFields()) {
            if (serviceField.getIdentity().equals(modelField.getId())) {
                return serviceField;
            }
        }
        throw new IllegalStateException(MessageFormat.format("Model field {0} not found in schema.",
                modelField.getLabel()));
    }

    /**
     * A null schema or a schema without fields is skipped, which lets the optional test-step and
     * worklog schemas pass through.
     */
    private void generateFieldIdentifiers(final RestArtifactModel artifactModel, @Nullable final RestSchema schema) {
        if (schema == null) {
            return;
        }
        List<RestField> fields = schema.getFields();
        if (fields != null) {
            generateFieldIdentifiers(fields, artifactModel);
        }
    }

    private void generateFieldIdentifiers(List<RestField> fields, final RestArtifactModel artifactModel) {
        // Every field id is replaced, so an id the client sent is discarded in favour of one
        // derived from the label.
        for (RestField field : fields) {
            String fieldId = generateIdForField(field, artifactModel);
            field.setId(fieldId);
        }
    }

    private String generateIdForField(RestField field, RestArtifactModel artifactModel) {
        // A missing label fails validation; the label is lowercased with the default locale, so
        // the result can differ between locales.
        String baseIdentity = WebServicePreconditions.validateNotNull(field.getLabel(), "Must provide a field label.")
                .toLowerCase(Locale.getDefault());
        String trimmedIdentity = trimAndCollapse(baseIdentity);
        // Example: label " Artifact  ID " lowercases and collapses to "artifact_id", which is
        // reserved, so with model name "Bug Report" the id becomes "Bug_Report_artifact_id"; the
        // model name is collapsed but not lowercased.
        if (RESERVED_FIELD_IDENTIFIERS.contains(trimmedIdentity)) {
            // A model without a name uses "model" as the prefix.
            String modelName = MoreObjects.firstNonNull(artifactModel.getName(), "model");
            String modelPrefix = trimAndCollapse(modelName);
            return MessageFormat.format("{0}_{1}", modelPrefix, trimmedIdentity);
        }
        return trimmedIdentity;
    }

    private String trimAndCollapse(String name) {
        // Strips leading and trailing whitespace and replaces each inner whitespace run with one
        // underscore, e.g. "a  b c" becomes "a_b_c".
        return CharMatcher.whitespace().trimAndCollapseFrom(name, '_');
    }

    private RestSchema getRestSchema(EntitySchemaModel model, OptionsStrategy artifactOptionsStrategy) {
        // All fields are passed to the REST schema, since the predicate accepts every one.
        return schemaModelConverter.toRestSchema(model.getSchema(), artifactOptionsStrategy, Predicates.alwaysTrue());
    }

    private RestSchema getRestTestStepSchema(ArtifactModel artifactModel, OptionsStrategy testStepOptionsStrategy) {
        return artifactModel.getTestStepSchemaModel()
                .map(m -> getRestSchema(m, testStepOptionsStrategy)).orElse(null);
    }

    private RestSchema getRestWorklogSchema(ArtifactModel artifactModel, OptionsStrategy worklogOptionsStrategy) {
        return artifactModel.getWorklogSchemaModel().map(m -> getRestSchema(m, worklogOptionsStrategy)).orElse(null);
    }

    private Set<String> getRestCapabilities(Set<ArtifactModelCapabilities> capabilities) {
        return capabilities.stream().map(ArtifactModelCapabilities::name).collect(Collectors.toSet());
    }

    private Set<ArtifactModelCapabilities> getArtifactModelCapabilities(Set<String> capabilities) {
        // An unknown capability name makes valueOf throw an IllegalArgumentException, failing the
        // whole marshal.
        return capabilities.stream().map(ArtifactModelCapabilities::valueOf).collect(Collectors.toSet());
    }
}
