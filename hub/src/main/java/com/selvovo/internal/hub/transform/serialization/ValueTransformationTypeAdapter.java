/*
 * Converts ValueTransformation instances to and from a JSON object keyed by "id", with an optional
 * "configuration" and, for variable-type transforms, a "type-configuration" holding the source and
 * target types. Reading resolves the id in a fixed order: first the injected builder factories,
 * then the registry's variable-type factories, then the registry's standard builders. The chosen
 * path obtains a ValueTransformationBuilder, configures it and calls create(). Writing stores the
 * id, adds type-configuration when the registry has a variable-type factory for that id, and takes
 * the configuration from the builder returned by copy().
 */
package com.selvovo.internal.hub.transform.serialization;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.ImmutableSet.copyOf;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationBuilderFactory;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.VariableTypeValueTransformationBuilderFactory;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;

public class ValueTransformationTypeAdapter extends AbstractTypeAdapter<ValueTransformation<?, ?>> {

    private static final String ID = "id";
    private static final String CONFIGURATION = "configuration";
    /**
     * Holds the source and target ValueTypes of a transform whose types vary. It is written only
     * when the registry knows a variable-type factory for the id.
     */
    private static final String TYPE_CONFIGURATION = "type-configuration";

    private final Gson gson;
    private final ValueTransformationRegistry valueTransformationRegistry;
    private final Set<ValueTransformationBuilderFactory<?>> transformFactories;

    public ValueTransformationTypeAdapter(Gson gson, ValueTransformationRegistry valueTransformationRegistry,
            Set<ValueTransformationBuilderFactory<?>> transformFactories) {
        this.gson = checkNotNull(gson);
        this.valueTransformationRegistry = checkNotNull(valueTransformationRegistry);
        this.transformFactories = copyOf(transformFactories);
    }

    @Override
    protected ValueTransformation<?, ?> readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        // The id is read with readString, not readOptionalString, so it is required, and it alone
        // decides which path builds the transform.
        ValueTransformation<?, ?> valueTransformation = readTransform(mapReader, mapReader.readString(ID));
        reader.endObject();
        return valueTransformation;
    }

    /**
     * Example: an id "x" that matches an injected factory's getId() is built by that factory, even
     * if the registry also knows "x". An id found in neither place falls through to
     * getTransformationBuilderById.
     */
    private ValueTransformation<?, ?> readTransform(JsonMapReader mapReader, String transformId) throws IOException {

        // First try the simplest - manual factories
        Optional<ValueTransformationBuilderFactory<?>> factory = transformFactories.stream()
                .filter((f) -> f.getId().equals(transformId)).findFirst();

        if (factory.isPresent()) {
            return readValueTransformation(mapReader, factory.get());
        }

        // Next try the registry's variable type
        Optional<VariableTypeValueTransformationBuilderFactory<?>> variableTypeFactory = valueTransformationRegistry
                .findVariableTypeTransformationBuilderFactory(transformId);
        if (variableTypeFactory.isPresent()) {
            return readVariableTypeValueTransformation(mapReader, variableTypeFactory.get());
        }

        // Finally, try a standard transform builder
        ValueTransformationBuilder<?, ?, ?> transformationBuilder = getTransformationBuilder(transformId);
        return readValueTransformation(mapReader, transformationBuilder);
    }

    @Override
    protected void writeValue(JsonWriter writer, ValueTransformation<?, ?> valueTransformation) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        mapWriter.write(ID, valueTransformation.getId());
        // Whether type-configuration is written depends on the registry alone. A transform whose
        // id matches only an injected factory gets none, which fits the read side, where that path
        // never reads it.
        writeTypeConfiguration(mapWriter, valueTransformation);
        // copy() returns a builder, and that builder's getConfiguration() supplies what is written
        // under configuration.
        writeValueTransformationConfiguration(mapWriter, valueTransformation.copy());
        writer.endObject();
    }

    private ValueTransformationBuilder<?, ?, ?> getTransformationBuilder(String valueTransformationId) {
        return valueTransformationRegistry.getTransformationBuilderById(valueTransformationId);
    }

    private <C> ValueTransformation<?, ?> readValueTransformation(JsonMapReader mapReader,
            ValueTransformationBuilderFactory<C> factory) throws IOException {
        // Here the configuration is read with read rather than readOptional, and there is no Void
        // check as on the builder path.
        @SuppressWarnings("null")
        C configuration = mapReader.read(CONFIGURATION, factory.getConfigurationType());
        // The configuration is passed to create and then applied again with configure before the
        // transform is built.
        ValueTransformationBuilder<C, ?, ?> builder = factory.create(configuration);
        builder.configure(configuration);
        return builder.create();
    }

    private <C> ValueTransformation<?, ?> readValueTransformation(JsonMapReader mapReader,
            ValueTransformationBuilder<C, ?, ?> transformationBuilder) throws IOException {
        // A Void configuration type marks a transform with no settings: the configuration key is
        // not read here, and writeValueTransformationConfiguration does not write it.
        if (!Void.class.equals(transformationBuilder.getConfigurationType())) {
            // The null warning is suppressed because the package is non-null by default while an
            // optional read may find no value.
            @SuppressWarnings("null")
            C configuration = mapReader.readOptional(CONFIGURATION, transformationBuilder.getConfigurationType());
            transformationBuilder.configure(configuration);
        }
        return transformationBuilder.create();
    }

    private <C, S, T> void writeValueTransformationConfiguration(JsonMapWriter mapWriter,
            ValueTransformationBuilder<C, S, T> transformationBuilder) throws IOException {

        if (!Void.class.equals(transformationBuilder.getConfigurationType())) {
            @SuppressWarnings("null")
            C configuration = transformationBuilder.getConfiguration();
            mapWriter.write(CONFIGURATION, transformationBuilder.getConfigurationType(), configuration);
        }
    }

    private void writeTypeConfiguration(JsonMapWriter mapWriter, ValueTransformation<?, ?> valueTransformation)
            throws IOException {
        Optional<VariableTypeValueTransformationBuilderFactory<?>> factory = valueTransformationRegistry
                .findVariableTypeTransformationBuilderFactory(valueTransformation.getId());

        if (factory.isPresent()) {
            // The source and target types come from the transformation itself, so reading them
            // back lets the variable-type factory rebuild a builder for the same pair of types.
            mapWriter.write(TYPE_CONFIGURATION, VariableTypeValueTransformationTypeConfiguration.class,
                    new VariableTypeValueTransformationTypeConfiguration(valueTransformation.getSourceType(),
                            valueTransformation.getTargetType()));
        }
    }

    @SuppressWarnings("null")
    private VariableTypeValueTransformationTypeConfiguration readTypeConfiguration(JsonMapReader mapReader)
            throws IOException {
        // Uses the required read, matching writeTypeConfiguration, which always writes this key
        // for variable-type ids.
        return mapReader.read(TYPE_CONFIGURATION, VariableTypeValueTransformationTypeConfiguration.class);
    }

    private ValueTransformation<?, ?> readVariableTypeValueTransformation(JsonMapReader mapReader,
            VariableTypeValueTransformationBuilderFactory<?> variableTypeValueTransformationBuilderFactory)
            throws IOException {

        // The type configuration is read first because the factory needs the source and target
        // types to create the builder. The configuration is then read as on the standard path.
        VariableTypeValueTransformationTypeConfiguration typeConfiguration = readTypeConfiguration(mapReader);
        ValueTransformationBuilder<?, ?, ?> builder = variableTypeValueTransformationBuilderFactory
                .create(typeConfiguration.getSourceType(), typeConfiguration.getTargetType());

        return readValueTransformation(mapReader, builder);
    }

}
