/*
 * Formats an artifact as its formatted ID, followed by its summary when one exists, using the
 * shared helper from the entity formatter base.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.Artifact;
import com.selvovo.hub.formatter.ValueFormatterService;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ArtifactFormatter extends AbstractEntityFormatter<Artifact> {

    @Inject
    ArtifactFormatter(Provider<ValueFormatterService> delegate) {
        super(Artifact.class, delegate);
    }

    @Override
    public String format(Artifact value) {
        return formattedIdAndSummary(value);
    }

}
