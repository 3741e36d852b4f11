/*
 * Converts a list of artifact links into web links by running the single-link transformation on
 * each element, gathering all of its results in one list, and merging that list with a merger
 * built from the transformation context. Null or empty input returns an empty list at once,
 * without building a merger.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Value transformation from a list of {@link ArtifactLink} objects to a list of {@link WebLink} objects, merging the
 * web links produced for each artifact link.
 */
@Component
public class MultiArtifactLinkToMultiWebLinkValueTransformation extends
        AbstractValueTransformation<List<ArtifactLink>, List<WebLink>> {

    /**
     * Handles one artifact link at a time; this class adds only the loop and the merge step.
     */
    private final ArtifactLinkToMultiWebLinkValueTransformation delegate;

    @Inject
    MultiArtifactLinkToMultiWebLinkValueTransformation(ArtifactLinkToMultiWebLinkValueTransformation delegate) {
        super("multi-artifact-link-to-multi-web-link", "Relationships to Web Links",
                ValueType.<ArtifactLink> createMultiValueType(ArtifactLink.class), ValueType
                        .<WebLink> createMultiValueType(WebLink.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable List<WebLink> transform(ValueTransformationContext context, @Nullable List<ArtifactLink> source)
            throws ValidationException {
        // Both null and empty input return an empty list at once, so the merger never runs and no
        // links from the context are included in the result.
        if (source == null || source.isEmpty()) {
            return ImmutableList.<WebLink> of();
        }

        ImmutableList.Builder<WebLink> target = ImmutableList.builder();
        for (ArtifactLink sourceLink : source) {
            // Results are added in source order, and each call can add several web links;
            // ImmutableList.Builder rejects null elements, so a null element in any delegate
            // result throws.
            target.addAll(delegate.transform(context, sourceLink));
        }

        // The merger takes its links from the context and applies them to the collected list, and
        // its result is what this method returns.
        LogicalWebLinksMerger merger = LogicalWebLinksMerger.usingLinksFrom(context);
        return merger.merge(target.build());
    }
}
