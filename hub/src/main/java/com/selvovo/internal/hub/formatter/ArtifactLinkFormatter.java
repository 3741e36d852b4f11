/*
 * Formats an artifact link from its own ID and summary fields when they are set, and otherwise
 * from a description of the linked target's type and project. Each attribute is formatted through
 * the service obtained from the provider.
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.text.MessageFormat;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class ArtifactLinkFormatter extends AbstractEntityFormatter<ArtifactLink> {

    @Inject
    ArtifactLinkFormatter(Provider<ValueFormatterService> delegate) {
        super(ArtifactLink.class, delegate);
    }

    @Override
    public String format(ArtifactLink artifactLink) {
        // Falls through from ID plus summary, to ID alone, to summary alone, and finally to a
        // description of the target.
        if (hasPopulatedField(artifactLink, StandardFields.FORMATTED_ID)
                && hasPopulatedField(artifactLink, StandardFields.SUMMARY)) {
            return formattedIdAndSummary(artifactLink);
        } else if (hasPopulatedField(artifactLink, StandardFields.FORMATTED_ID)) {
            return format(artifactLink, StandardFields.FORMATTED_ID);
        } else if (hasPopulatedField(artifactLink, StandardFields.SUMMARY)) {
            return format(artifactLink, StandardFields.SUMMARY);
        } else {
            return describeArtifactLink(artifactLink.getTarget());
        }
    }

    /**
     * Describes the target as its type, defaulting to "artifact", plus the project prefixed by the
     * project field's dependency values when a project is set.
     */
    private String describeArtifactLink(ArtifactHandle target) {
        String descriptor = "artifact";
        if (hasPopulatedField(target, StandardFields.TYPE)) {
            descriptor = format(target, StandardFields.TYPE);
        }
        if (hasPopulatedField(target, StandardFields.PROJECT)) {
            // Joins each dependency field's formatted value with ": "; with dependencies A and B
            // and project P, the result reads "type in A: B: P".
            String dependencies = target.getSchema().getFieldChecked(StandardFields.PROJECT).dependencies().stream()
                    .map(field -> format(target, field)).collect(Collectors.joining(": "));
            if (!dependencies.isEmpty()) {
                dependencies += ": ";
            }
            return MessageFormat.format("{0} in {1}{2}", descriptor, dependencies,
                    format(target, StandardFields.PROJECT));
        } else {
            return descriptor;
        }
    }

}
