package com.selvovo.hub.transform.links;

import static com.selvovo.artifacts.schema.WebLinkFields.LABEL;
import static com.selvovo.artifacts.schema.WebLinkFields.LOCATION;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Merges newly computed web links with the links already on the original target artifact, so links
 * that already exist are kept rather than replaced by equal copies.
 */
public class LogicalWebLinksMerger {

    private final ValueTransformationContext context;

    private LogicalWebLinksMerger(ValueTransformationContext context) {
        this.context = context;
    }

    /**
     * Create a new merger, using a context to determine the existing web links present on an entity.
     * 
     * @param context
     * @return the merger
     */
    public static LogicalWebLinksMerger usingLinksFrom(ValueTransformationContext context) {
        Preconditions.checkNotNull(context, "Must provide a context");
        return new LogicalWebLinksMerger(context);
    }

    /**
     * Generate a list of links to use in the target side, using the context to get the existing web links
     * and trying to logically merge the candidates into the list of existing links.
     * 
     * @param candidates
     * @return a list of the web links
     */
    public List<WebLink> merge(List<WebLink> candidates) {
        Preconditions.checkNotNull(candidates, "Must provide candidates");
        Optional<Field<List<WebLink>>> targetField = targetField(context);
        Optional<Artifact> originalTarget = context.getTarget().flatMap(EntityContext::getOriginalArtifact);
        // Without an original target artifact or a web link target field there is nothing to merge
        // against, and the candidates are returned unchanged.
        if (originalTarget.isPresent() && targetField.isPresent()) {
            return newLinksWithEquivalentOldLinksKept(candidates, originalTarget.get(), targetField.get());
        }
        return candidates;
    }

    private List<WebLink> newLinksWithEquivalentOldLinksKept(List<WebLink> candidates,
            Artifact artifact, Field<List<WebLink>> field) {
        Builder<WebLink> links = ImmutableList.builder();
        // Mutable copies let each existing link match at most one candidate, and let the
        // candidates that matched be dropped from the leftovers.
        List<WebLink> existingLinksToKeep = new ArrayList<>(artifact.getAttributeChecked(field));
        List<WebLink> candidatesToKeep = new ArrayList<>(candidates);
        candidates.forEach(candidate -> {
            Optional<WebLink> matchingLink = findEquivalentLink(candidate, existingLinksToKeep);
            matchingLink.ifPresent(match -> {
                // remove both entries and add the link, we keep the link, but not the candidate since
                // they can both point to the same link.
                existingLinksToKeep.remove(match);
                // Matched existing links come first in the result, in candidate order, followed by
                // the unmatched candidates; existing links that no candidate matched are dropped.
                links.add(match);
                candidatesToKeep.remove(candidate);
            });
        });
        // add the remaining candidates, and return
        return links.addAll(candidatesToKeep)
                .build();
    }

    private Optional<WebLink> findEquivalentLink(WebLink link, List<WebLink> exisingLinks) {
        return exisingLinks.stream()
                .filter(equivalentTo(link))
                .findFirst();
    }

    private Predicate<WebLink> equivalentTo(WebLink link) {
        // Two links are equivalent when their locations are equal and their labels match as
        // defined below.
        return existingLink -> locationMatches(link, existingLink) && labelMatches(link, existingLink);
    }

    private boolean locationMatches(WebLink link, WebLink existingLink) {
        return existingLink.getAttributeChecked(LOCATION).equals(link.getAttributeChecked(LOCATION));
    }

    boolean labelMatches(WebLink link, WebLink existingLink) {
        // Labels are compared only when both schemas define a label field; otherwise location
        // alone decides equivalence.
        if (!link.getSchema().hasField(LABEL) || !existingLink.getSchema().hasField(LABEL)) {
            // in this case, we can't compare, so we deem those schemas as compatible
            return true;
        }
        // A label field that is present but unset is an empty Optional, so two unset labels match,
        // while an unset label never matches a set one.
        return getLinkLabel(link).equals(getLinkLabel(existingLink));
    }

    private Optional<String> getLinkLabel(WebLink link) {
        if (link.getSchema().hasField(LABEL)) {
            return Optional.<String> ofNullable(link.getAttribute(LABEL));
        } else {
            return Optional.empty();
        }
    }

    private Optional<Field<List<WebLink>>> targetField(ValueTransformationContext context) {
        return context.getTarget()
                .flatMap(EntityContext::getField)
                // make sure the type is a web link, and then cast to the correct type of field
                .filter(f -> f.getComponentType() == WebLink.class)
                .map(f -> (Field<List<WebLink>>) f);
    }
}
