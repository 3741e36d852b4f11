/*
 * Registers a Gson adapter for ValueWithLabelMappingConfiguration, built on
 * ValueMappingConfigurationTypeAdapter. Along with the base "mappings" list and
 * "copyUnmappedByLabel" flag, it stores an "unmappedValueDefault" string. The keys are written in
 * the order mappings, unmappedValueDefault, copyUnmappedByLabel.
 */
package com.selvovo.internal.hub.transform.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapterFactory;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.serialization.SerializationConfigurator;
import com.selvovo.hub.transform.ValueWithLabelMapping;
import com.selvovo.hub.transform.ValueWithLabelMappingConfiguration;

import java.io.IOException;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ValueWithLabelMappingConfigurationSerializationConfigurator implements SerializationConfigurator {
    static class ValueWithLabelMappingConfigurationTypeAdapter
            extends ValueMappingConfigurationTypeAdapter<ValueWithLabelMappingConfiguration, ValueWithLabelMapping> {
        private static final String UNMAPPED_VALUE_DEFAULT = "unmappedValueDefault";

        ValueWithLabelMappingConfigurationTypeAdapter(Gson gson) {
            super(gson, ValueWithLabelMapping.class);
        }

        @Override
        protected ValueWithLabelMappingConfiguration readConfiguration(List<ValueWithLabelMapping> mappings,
                JsonMapReader mapReader) throws IOException {
            // A missing key gives null, which becomes the configuration's default for unmapped
            // values.
            String unmappedValueDefault = mapReader.readOptionalString(UNMAPPED_VALUE_DEFAULT);
            // This call is required because the base readValue does not read the flag; without it
            // the stored flag would be lost.
            boolean isCopyUnmappedByLabel = readCopyUnmappedByLabel(mapReader);
            return new ValueWithLabelMappingConfiguration(mappings, isCopyUnmappedByLabel, unmappedValueDefault);
        }

        @Override
        protected void writeConfiguration(JsonMapWriter mapWriter, ValueWithLabelMappingConfiguration configuration)
                throws IOException {
            // Writes the mappings list first; the base writeValue adds copyUnmappedByLabel after
            // this method returns.
            super.writeConfiguration(mapWriter, configuration);
            // Written even when no default is set; how a null value is written is up to
            // JsonMapWriter.
            mapWriter.write(UNMAPPED_VALUE_DEFAULT, configuration.getDefaultForUnmappedValues());
        }
    }

    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(ValueWithLabelMappingConfiguration.class) {
            @Override
            protected TypeAdapter<?> createTypeAdapter(Gson gson) {
                // Uses the Gson instance the factory receives, so the mapping elements go through
                // adapters registered on that instance.
                return new ValueWithLabelMappingConfigurationTypeAdapter(gson);
            }
        });
    }
}
