/*
 * Turns a decimal id string into an ArtifactLink through ArtifactLinkConverterCreator, using the
 * injected handle and link builders.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class StringToArtifactLinkConverter implements ToEntityValueConverter<String, ArtifactLink> {
    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Inject
    private ArtifactLinkBuilder artifactLinkBuilder;

    @Override
    public @Nullable ArtifactLink toEntityValue(Entity source, Field<ArtifactLink> field, String value) {
        try {
            // Long.valueOf accepts only an optional sign and digits: "42" works, while " 42",
            // "42L" or an empty string throw NumberFormatException.
            return ArtifactLinkConverterCreator.createArtifactLink(artifactLinkBuilder, handleBuilder,
                    Long.valueOf(value));
        } catch (NumberFormatException e) {
            // The parse failure is rethrown as a ConnectorException that keeps the original
            // exception as its cause.
            throw new ConnectorException(MessageFormat.format("Unable to interpret id {0}", value), e);
        }
    }

}
