/*
 * Builds a random string of concatenated UUIDs that stays at least MAX_SMALL_SIZE long both as
 * written and after compression by StringCompressionService.
 */
package com.selvovo.hub.sql;

import com.selvovo.hub.sql.serialization.StringCompressionService;

import java.util.UUID;

public class LargeValueGenerator {

    private static final int MAX_SMALL_SIZE = 4000;

    public static String generateLargeValue() {
        StringCompressionService compressionService = new StringCompressionService();
        int targetSize = MAX_SMALL_SIZE;
        StringBuilder value = new StringBuilder(targetSize);
        do {
            value.append(UUID.randomUUID().toString());
            // Each UUID adds 36 characters, so the first target of 4000 is passed at 4032
            // characters; if that compresses below 4000, the target grows to 5024 and the loop
            // keeps appending.
            if (value.length() >= targetSize && compressionService.compress(value.toString()).length() < MAX_SMALL_SIZE) {
                // knock the target size up by a KB and repeat
                targetSize += 1024;
            }
        } while (value.length() < targetSize);

        return value.toString();
    }

    private LargeValueGenerator() {
    }

}
