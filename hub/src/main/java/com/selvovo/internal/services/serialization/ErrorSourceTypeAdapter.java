/*
 * Maps each ErrorSource constant to a fixed lowercase, hyphenated JSON string and back, so error
 * sources are stored under stable names. For example, CHANGE_DETECTION is written as
 * "change-detection" and read back to the same constant. Reading and writing share the six string
 * constants below, so a new source needs a constant and a branch in both methods.
 */
package com.selvovo.internal.services.serialization;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.selvovo.artifacts.serialization.spi.AbstractTypeAdapter;
import com.selvovo.hub.error.ErrorSource;

import java.io.IOException;
import java.text.MessageFormat;

class ErrorSourceTypeAdapter extends AbstractTypeAdapter<ErrorSource> {
    /**
     * Each string is used in both directions; changing one breaks reading data written with the
     * old name.
     */
    private static final String VALIDATION_RULE = "validation-rule";
    private static final String UNSPECIFIED = "unspecified";
    private static final String CHANGE_DETECTION = "change-detection";
    private static final String CONFIGURATION_MIGRATION = "configuration-migration";
    private static final String PERSISTENCE_MIGRATION = "persistence-migration";
    private static final String DATABASE_MIGRATION = "database-migration";

    @Override
    protected ErrorSource readValue(JsonReader reader) throws IOException {
        String errorSource = reader.nextString();
        // Matching is exact and case-sensitive, so Validation-Rule is not accepted.
        if (errorSource.equals(VALIDATION_RULE)) {
            return ErrorSource.VALIDATION_RULE;
        }
        if (errorSource.equals(UNSPECIFIED)) {
            return ErrorSource.UNSPECIFIED;
        }
        if (errorSource.equals(CHANGE_DETECTION)) {
            return ErrorSource.CHANGE_DETECTION;
        }
        if (errorSource.equals(CONFIGURATION_MIGRATION)) {
            return ErrorSource.CONFIGURATION_MIGRATION;
        }
        if (errorSource.equals(PERSISTENCE_MIGRATION)) {
            return ErrorSource.PERSISTENCE_MIGRATION;
        }
        if (errorSource.equals(DATABASE_MIGRATION)) {
            return ErrorSource.DATABASE_MIGRATION;
        }
        // Any other string fails the read instead of mapping to a default.
        throw new IllegalStateException(MessageFormat.format("Unexpected value {0}", errorSource));
    }

    @Override
    protected void writeValue(JsonWriter writer, ErrorSource value) throws IOException {
        if (ErrorSource.UNSPECIFIED.equals(value)) {
            writer.value(UNSPECIFIED);
        } else if (ErrorSource.VALIDATION_RULE.equals(value)) {
            writer.value(VALIDATION_RULE);
        } else if (ErrorSource.CHANGE_DETECTION.equals(value)) {
            writer.value(CHANGE_DETECTION);
        } else if (ErrorSource.CONFIGURATION_MIGRATION.equals(value)) {
            writer.value(CONFIGURATION_MIGRATION);
        } else if (ErrorSource.PERSISTENCE_MIGRATION.equals(value)) {
            writer.value(PERSISTENCE_MIGRATION);
        } else if (ErrorSource.DATABASE_MIGRATION.equals(value)) {
            writer.value(DATABASE_MIGRATION);
        } else {
            // Reached for any value without a branch above, so the write fails rather than
            // emitting nothing.
            throw new IllegalStateException(MessageFormat.format("Unexpected value {0}", value));
        }
    }

}
