/*
 * Registers ArtifactEvent under the type name "ArtifactEvent" with String ids, using each event's
 * own id as its handle id.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.context.ElementHandleProvider;

import org.springframework.stereotype.Component;

@Component
public class ArtifactEventElementHandleProvider extends ElementHandleProvider<ArtifactEvent, String> {

    protected ArtifactEventElementHandleProvider() {
        super("ArtifactEvent", ArtifactEvent.class, String.class);
    }

    @Override
    protected String getId(ArtifactEvent element) {
        return element.getId();
    }

}
