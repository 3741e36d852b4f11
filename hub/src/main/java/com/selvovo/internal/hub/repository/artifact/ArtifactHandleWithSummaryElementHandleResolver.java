/*
 * Resolves element handles to ArtifactHandleWithSummary by treating the handle's id as the summary
 * object itself, so no lookup or storage access takes place.
 */
package com.selvovo.internal.hub.repository.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import org.springframework.stereotype.Component;

@Component
public class ArtifactHandleWithSummaryElementHandleResolver extends ElementHandleResolver<ArtifactHandleWithSummary> {

    ArtifactHandleWithSummaryElementHandleResolver() {
        super(ArtifactHandleWithSummary.class);
    }

    @Override
    public ArtifactHandleWithSummary resolve(ElementHandle handle) throws NotFoundException {
        checkNotNull(handle);
        // If the id is not an ArtifactHandleWithSummary, Class.cast throws ClassCastException
        // rather than NotFoundException.
        return ArtifactHandleWithSummary.class.cast(handle.getId());
    }

}
