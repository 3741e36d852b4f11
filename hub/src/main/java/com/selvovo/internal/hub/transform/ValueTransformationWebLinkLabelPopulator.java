/*
 * Writes the label attribute of a web link being built, first removing any characters that the
 * label field's constraints mark as illegal. There are two entry points. One writes the URI text
 * only when the schema requires a label and none is set yet. The other writes a given label
 * whenever the schema has a label field at all.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.CharMatcher;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.artifacts.types.WebLinkBuilder;

import java.net.URI;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationWebLinkLabelPopulator {

    public void populateIfRequired(WebLinkBuilder webLinkBuilder, URI uri) {
        if (shouldPopulateLabel(webLinkBuilder)) {
            populateLabel(webLinkBuilder, uri.toString());
        }
    }

    public void populateIfPossible(WebLinkBuilder webLinkBuilder, String label) {
        if (hasLabelField(webLinkBuilder)) {
            populateLabel(webLinkBuilder, label);
        }
    }

    private boolean shouldPopulateLabel(WebLinkBuilder webLinkBuilder) {
        return requiresLabel(webLinkBuilder) && hasNoLabelValue(webLinkBuilder);
    }

    private boolean requiresLabel(WebLinkBuilder webLinkBuilder) {
        // A null from getField counts as not required, so populateIfRequired then writes nothing.
        return Optional.ofNullable(webLinkBuilder.getSchema().getField(StandardFields.LABEL)).map(Field::isRequired)
                .orElse(false);
    }

    private boolean hasLabelField(WebLinkBuilder webLinkBuilder) {
        return webLinkBuilder.getSchema().hasField(StandardFields.LABEL);
    }

    private boolean hasNoLabelValue(WebLinkBuilder webLinkBuilder) {
        return webLinkBuilder.isAttributeEmpty(StandardFields.LABEL);
    }

    private void populateLabel(WebLinkBuilder webLinkBuilder, String label) {
        // Both entry points check for the label field before reaching this typed, checked lookup.
        Field<String> labelField = webLinkBuilder.getSchema().getFieldChecked(StandardFields.LABEL, String.class);
        String safeLabel = label;
        if (labelField.getConstraints().hasConstraint(StringFieldConstraints.ILLEGAL_CHARACTERS)) {
            String illegalCharacters = labelField.getConstraints()
                    .getConfiguration(StringFieldConstraints.ILLEGAL_CHARACTERS)
                    .getCharacters();
            // Every occurrence of each configured character is removed; for example, if the
            // illegal set holds a vertical bar, the label a|b becomes ab.
            safeLabel = CharMatcher.anyOf(illegalCharacters).removeFrom(label);
        }
        webLinkBuilder.setAttribute(labelField, safeLabel);
    }

}
