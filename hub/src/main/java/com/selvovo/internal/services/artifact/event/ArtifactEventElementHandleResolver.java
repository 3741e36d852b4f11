/*
 * Registers a resolver for ArtifactEvent handles. resolve throws NotFoundException for every
 * handle, so callers never get an event back from a handle and must handle that exception.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;

import org.springframework.stereotype.Component;

@Component
public class ArtifactEventElementHandleResolver extends ElementHandleResolver<ArtifactEvent> {

    protected ArtifactEventElementHandleResolver() {
        super(ArtifactEvent.class);
    }

    @Override
    public ArtifactEvent resolve(ElementHandle handle) throws NotFoundException {
        throw new NotFoundException("ArtifactEvent not found");
    }

}
