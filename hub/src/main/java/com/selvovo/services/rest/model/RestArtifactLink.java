/*
 * Wraps the entity that a link points to; construction requires a non-null target.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.NonNull;

public class RestArtifactLink {

    /**
     * Handle to the target artifact.
     */
    public RestEntity getTarget() {
        return target;
    }

    public RestArtifactLink(@NonNull RestEntity target) {
        super();
        // checkNotNull throws NullPointerException carrying this message when target is null.
        this.target = Preconditions.checkNotNull(target, "Requires rest artifact handle");
    }

    public RestEntity target;

}
