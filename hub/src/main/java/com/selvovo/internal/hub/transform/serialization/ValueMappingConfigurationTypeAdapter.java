/*
 * Base Gson adapter for value-mapping configurations. Each configuration is a JSON object with a
 * "mappings" list, a "copyUnmappedByLabel" flag and any keys a subclass adds. readValue reads the
 * mappings as elements of the mapping class, then passes the reader to readConfiguration, which
 * builds the concrete configuration. writeValue lets writeConfiguration write the mappings and any
 * extra keys, then always adds the flag.
 */
package com.selvovo.internal.hub.transform.serialization;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueMappingConfiguration;

import java.io.IOException;
import java.util.List;

abstract class ValueMappingConfigurationTypeAdapter<C extends ValueMappingConfiguration<M, ?, ?>, M extends ValueMapping<?, ?>>
        extends AbstractTypeAdapter<C> {
    private static final String MAPPINGS = "mappings";
    private static final String COPY_UNMAPPED_BY_LABEL = "copyUnmappedByLabel";
    private final Gson gson;
    /**
     * Element class for the mappings list. Erasure hides M at run time, so each subclass passes
     * the class in explicitly.
     */
    private final Class<M> mappingClass;

    ValueMappingConfigurationTypeAdapter(Gson gson, Class<M> mappingClass) {
        this.gson = checkNotNull(gson);
        this.mappingClass = checkNotNull(mappingClass);
    }

    @Override
    protected C readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        List<M> mappings = mapReader.readList(MAPPINGS, mappingClass);
        C configuration = readConfiguration(mappings, mapReader);
        reader.endObject();
        return configuration;
    }

    /**
     * A missing key reads as false. The base readValue never reads this flag, so a subclass's
     * readConfiguration must call this method or the flag is lost.
     */
    protected boolean readCopyUnmappedByLabel(JsonMapReader mapReader) throws IOException {
        return mapReader.readOptionalBoolean(COPY_UNMAPPED_BY_LABEL, false);
    }

    protected abstract C readConfiguration(List<M> mappings, JsonMapReader mapReader) throws IOException;

    @Override
    protected void writeValue(JsonWriter writer, C configuration) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);

        writeConfiguration(mapWriter, configuration);
        // Written after the subclass's keys, whether it is true or false.
        mapWriter.write(COPY_UNMAPPED_BY_LABEL, configuration.isCopyUnmappedByLabel());
        writer.endObject();
    }

    protected void writeConfiguration(JsonMapWriter mapWriter, C configuration) throws IOException {
        mapWriter.writeList(MAPPINGS, configuration.getMappings());
    }
}
