/*
 * Formats a handle with summary for display as either its formatted id alone or its id and label
 * joined by a colon.
 */
package com.selvovo.internal.hub.repository.artifact;

import com.google.common.base.Strings;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleWithSummaryFormatter extends ValueFormatter<ArtifactHandleWithSummary> {
    protected ArtifactHandleWithSummaryFormatter() {
        super(ArtifactHandleWithSummary.class);
    }

    @Override
    public String format(ArtifactHandleWithSummary value) {
        // A null label and an empty label both give the id-only form. For example, id "A-12" with
        // label "Fix login" gives "A-12: Fix login".
        if (Strings.isNullOrEmpty(value.getLabel())) {
            return value.getFormattedId();
        } else {
            return MessageFormat.format("{0}: {1}", value.getFormattedId(), value.getLabel());
        }
    }
}
