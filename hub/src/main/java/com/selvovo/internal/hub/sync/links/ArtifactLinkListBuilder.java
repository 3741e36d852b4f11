/*
 * Merges link lists keyed by target handle: the constructor seeds the map, removeLinks drops
 * entries by target, addLinks only fills targets not yet present, and build returns an immutable
 * snapshot in hash-map order, not insertion order.
 */
package com.selvovo.internal.hub.sync.links;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ArtifactLinkListBuilder {

    private final Map<ArtifactHandle, ArtifactLink> linksByHandle = new HashMap<>();

    public ArtifactLinkListBuilder(List<ArtifactLink> originalLinks) {
        // If two original links share a target, the later one replaces the earlier.
        Preconditions.checkNotNull(originalLinks).forEach(this::putLink);
    }

    public ArtifactLinkListBuilder removeLinks(List<ArtifactLink> linksToRemove) {
        linksToRemove.forEach(link -> linksByHandle.remove(link.getTarget()));
        return this;
    }

    public ArtifactLinkListBuilder addLinks(List<ArtifactLink> linksToAdd) {
        linksToAdd.forEach(link -> {
            // An existing link for the same target wins over the added one.
            if (!linksByHandle.containsKey(link.getTarget())) {
                putLink(link);
            }
        });
        return this;
    }

    public List<ArtifactLink> build() {
        return ImmutableList.copyOf(linksByHandle.values());
    }

    private void putLink(ArtifactLink link) {
        linksByHandle.put(link.getTarget(), link);
    }
}
