/*
 * Loads a Textile resource next to a given class and wraps its text as RichText tagged with
 * Textile markup over plain text.
 */
package com.selvovo.internal.hub.error;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.executor.CheckedExecutor;

import java.io.InputStream;
import java.io.InputStreamReader;

public class RichTextResources {

    public static RichText loadTextile(Class<?> referenceClass, String relativePath) {

        checkNotNull(referenceClass, "Must provide a referenceClass");
        checkNotNull(relativePath, "Must provide a relativePath");

        return CheckedExecutor.call(() -> {
            // Class.getResourceAsStream resolves the path against the class's package unless it
            // starts with a slash; try-with-resources closes the stream.
            try (InputStream in = referenceClass.getResourceAsStream(relativePath)) {
                // A missing resource yields a null stream, which fails here with the path in the
                // message.
                checkArgument(in != null, "Could not load %s", relativePath);
                return RichText.create(CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8)),
                        MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Textile"));
            }
        });
    }

    private RichTextResources() {
    }
}
