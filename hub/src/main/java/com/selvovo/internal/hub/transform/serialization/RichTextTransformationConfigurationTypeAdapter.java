/*
 * Converts a RichTextTransformationConfiguration to and from a JSON object with two optional
 * string keys that name the source and target markup languages. Reading turns a missing key into
 * an empty Optional. Writing leaves out any key whose Optional is empty. So a configuration with
 * neither language round-trips as the empty object {}.
 */
package com.selvovo.internal.hub.transform.serialization;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Optional.ofNullable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.artifacts.serialization.spi.JsonMapReader;
import com.selvovo.artifacts.serialization.spi.JsonMapWriter;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;

import java.io.IOException;

public class RichTextTransformationConfigurationTypeAdapter extends
        AbstractTypeAdapter<RichTextTransformationConfiguration> {
    /**
     * These key names are part of the stored JSON format, so renaming them stops existing data
     * from being read.
     */
    private static final String SOURCE_LANGUAGE = "source-language";
    private static final String TARGET_LANGUAGE = "target-language";
    private final Gson gson;

    RichTextTransformationConfigurationTypeAdapter(Gson gson) {
        this.gson = checkNotNull(gson);
    }

    @Override
    protected RichTextTransformationConfiguration readValue(JsonReader reader) throws IOException {
        reader.beginObject();
        JsonMapReader mapReader = JsonMapReader.create(gson, reader);
        String sourceLanguage = mapReader.readOptionalString(SOURCE_LANGUAGE);
        String targetLanguage = mapReader.readOptionalString(TARGET_LANGUAGE);
        reader.endObject();

        // ofNullable turns the null that readOptionalString gives for a missing key into
        // Optional.empty().
        return new RichTextTransformationConfiguration(ofNullable(sourceLanguage), ofNullable(targetLanguage));
    }

    @Override
    protected void writeValue(JsonWriter writer, RichTextTransformationConfiguration value) throws IOException {
        writer.beginObject();
        JsonMapWriter mapWriter = JsonMapWriter.create(gson, writer);
        // An empty Optional is skipped rather than written, which matches the optional reads in
        // readValue.
        if (value.getSourceMarkupLanguageName().isPresent()) {
            mapWriter.write(SOURCE_LANGUAGE, value.getSourceMarkupLanguageName().get());
        }

        if (value.getTargetMarkupLanguageName().isPresent()) {
            mapWriter.write(TARGET_LANGUAGE, value.getTargetMarkupLanguageName().get());
        }

        writer.endObject();
    }
}
