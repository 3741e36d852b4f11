/*
 * Converts value transformations between the hub's service model and the REST model, in both
 * directions. Outbound, a builder's id, label, source and target types (as comma-joined type
 * names) and configuration are copied into a RestValueTransformation; for scripted builders, the
 * script's name replaces the label and the script id is added. A transformation is converted
 * through its copy. Inbound, a model with a scriptId is rebuilt from the stored script model.
 * Otherwise the builder is looked up in the registry by id and parsed types, then configured from
 * the REST configuration through the configuration converter.
 */
package com.selvovo.internal.services.rest.converters.transformations;

import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationService;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.services.rest.model.RestValueTransformation;
import com.selvovo.services.rest.model.RestValueTransformationConfiguration;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.Arrays;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueTransformationConverter {

    private final ValueTypeService typeService;
    private final ValueTransformationRegistry valueTransformationRegistry;
    private final ScriptedValueTransformationService scriptedValueTransformationService;
    private final ScriptModelService scriptModelService;
    private final ValueTransformationConfigurationConverter configurationConverter;

    @Inject
    ValueTransformationConverter(ValueTypeService typeService,
            ValueTransformationRegistry valueTransformationRegistry,
            ScriptedValueTransformationService scriptedValueTransformationService,
            ScriptModelService scriptModelService, ValueTransformationConfigurationConverter configurationConverter) {
        super();
        this.typeService = typeService;
        this.valueTransformationRegistry = valueTransformationRegistry;
        this.scriptedValueTransformationService = scriptedValueTransformationService;
        this.scriptModelService = scriptModelService;
        this.configurationConverter = configurationConverter;
    }

    /**
     * Takes a {@link ValueTransformationBuilder} and creates a {@link RestValueTransformation}
     */
    public RestValueTransformation toRestValueTransformation(ValueTransformationBuilder<?, ?, ?> transformationBuilder) {
        RestValueTransformation model = new RestValueTransformation();
        model.setId(transformationBuilder.getId());
        model.setLabel(transformationBuilder.getLabel());
        model.setSourceType(createTypeName(transformationBuilder.getSourceType()));
        model.setTargetType(createTypeName(transformationBuilder.getTargetType()));
        // Null when the created transformation's configuration is not a
        // ValueTransformationConfiguration (see getRestValueTransformationConfiguration).
        model.setConfiguration(getRestValueTransformationConfiguration(transformationBuilder));

        // Runs after the builder's label has been set, so for scripted builders the script model's
        // name wins over the builder label.
        if (scriptedValueTransformationService.isScripted(transformationBuilder)) {
            ScriptModel scriptModel = scriptedValueTransformationService.getScriptModel(transformationBuilder);
            model.setLabel(scriptModel.getName());
            model.setScriptId(scriptModel.getId());
        }

        return model;
    }

    @Nullable
    private RestValueTransformationConfiguration getRestValueTransformationConfiguration(
            ValueTransformationBuilder<?, ?, ?> transformationBuilder) {
        // The configuration is read from a freshly created and copied transformation, not from the
        // builder. Null or any other type fails the instanceof check and yields null.
        Object configuration = transformationBuilder.create().copy().getConfiguration();
        if (configuration instanceof ValueTransformationConfiguration) {
            return (configurationConverter.convertToRest((ValueTransformationConfiguration) configuration));
        }

        return null;
    }

    /**
     * Takes a {@link RestValueTransformation} and creates a {@link ValueTransformation}.
     */
    @Nullable
    public ValueTransformation<?, ?> toValueTransformation(@Nullable RestValueTransformation restValueTransformation,
            ArtifactRepositoryHandle repositoryHandle) {
        if (restValueTransformation == null) {
            return null;
        }
        // A scriptId decides the path: the transformation comes only from the stored script, and
        // the id, types and configuration in the request are not used to build it.
        if (restValueTransformation.getScriptId() != null) {
            ValueTransformation<?, ?> valueTransformation = createScriptedValueTransformation(
                    restValueTransformation.getScriptId());
            // The request id must equal the id of the transformation built from the script; this
            // check runs only after the script has been retrieved and built.
            WebServicePreconditions.validateEquals(valueTransformation.getId(), restValueTransformation.getId(),
                    "scriptId must not be provided for value transformation \"{0}\"", restValueTransformation.getId());
            return valueTransformation;
        } else {
            ValueTransformationBuilder<?, ?, ?> valueTransformationBuilder = getTransformationBuilder(
                    restValueTransformation);
            // A missing configuration (or one of another type) leaves the builder unconfigured
            // before create.
            Object configuration = restValueTransformation.getConfiguration();
            if (configuration instanceof RestValueTransformationConfiguration) {
                valueTransformationBuilder.configure(convertConfiguration((RestValueTransformationConfiguration) configuration, repositoryHandle));
            }

            return valueTransformationBuilder.create();
        }
    }

    private ValueTransformationBuilder<?, ?, ?> getTransformationBuilder(RestValueTransformation valueTransformation) {
        // Id, sourceType and targetType must all be present before the registry lookup.
        final String transformationId = WebServicePreconditions.validateNotNull(valueTransformation.getId(), "Must provide valueTranformation id.");
        final ValueType<?> sourceType = createValueType(
                WebServicePreconditions.validateNotNull(valueTransformation.getSourceType(), "Must provide valueTransformation sourceType"));
        final ValueType<?> targetType = createValueType(
                WebServicePreconditions.validateNotNull(valueTransformation.getTargetType(), "Must provide valueTransformation targetType"));

        return valueTransformationRegistry.getTransformationBuilderById(transformationId, sourceType, targetType);
    }

    /**
     * A comma marks a tuple: "a,b" becomes a tuple of the types named a and b. String.split drops
     * trailing empty strings, so "a," becomes a one-component tuple of a.
     */
    private ValueType<?> createValueType(String typeName) {
        if (typeName.contains(",")) {
            return ValueType.createTupleType(Arrays.stream(typeName.split(",")).map(typeService::getValueType)
                    .collect(Collectors.toList()));
        } else {
            return typeService.getValueType(typeName);
        }
    }

    /**
     * Inverse of createValueType: tuples join their components' names with commas, and other types
     * use the first name typeService lists for them. A tuple nested inside a tuple is flattened,
     * so tuple(a, tuple(b, c)) becomes "a,b,c", which reads back as one three-component tuple.
     */
    private String createTypeName(ValueType<?> valueType) {
        if (valueType.getCardinality() == ValueType.Cardinality.TUPLE) {
            return valueType.getComponentTypes().stream().map(this::createTypeName).collect(Collectors.joining(","));
        } else {
            return typeService.getTypeNames(valueType).get(0);
        }
    }

    /**
     * Retrieves the script model by id and builds a transformation from a builder already
     * configured for that script.
     */
    private ValueTransformation<?, ?> createScriptedValueTransformation(String scriptId) {
        return scriptedValueTransformationService
                .newConfiguredBuilder(scriptModelService.<ScriptModel> retrieve(scriptId)).create();
    }

    /**
     * Converts through transformation.copy(), which is passed to the builder overload above.
     */
    public RestValueTransformation toRestValueTransformation(ValueTransformation<?, ?> transformation) {
        return toRestValueTransformation(transformation.copy());
    }

    /**
     * The converted configuration is cast unchecked to T, which is inferred from the configure
     * call site.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    private <S, T> T convertConfiguration(RestValueTransformationConfiguration config,
            ArtifactRepositoryHandle repositoryHandle) {
        return (T) configurationConverter.convertToService(config,
                repositoryHandle);
    }
}
