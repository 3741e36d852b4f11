/*
 * Decides whether two container links count as the same by comparing only their id and target with
 * null-tolerant equality; both links must be non-null, or checkNotNull throws
 * NullPointerException.
 */
package com.selvovo.internal.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Objects;
import com.selvovo.artifacts.types.ContainerLink;

import org.springframework.stereotype.Component;

@Component
public class ContainerLinkSemanticEqualityComparator {

    public boolean equal(ContainerLink firstContainerLink, ContainerLink secondContainerLink) {
        checkNotNull(firstContainerLink);
        checkNotNull(secondContainerLink);
        return Objects.equal(firstContainerLink.getId(), secondContainerLink.getId())
                && Objects.equal(firstContainerLink.getTarget(), secondContainerLink.getTarget());
    }

}
