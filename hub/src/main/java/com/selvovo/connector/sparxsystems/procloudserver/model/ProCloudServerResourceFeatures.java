/*
 * Holds the diagram image and discussions child elements found under a features or Description
 * element. Each is null when absent, and getMembers flattens the discussions into their comment
 * members.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerResourceFeatures {

    @XmlElement(name = "diagramimage", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable ProCloudServerDiagramImage diagramImage;

    @XmlElement(name = "discussions", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable ProCloudServerCommentDiscussions discussions;

    public @Nullable ProCloudServerDiagramImage diagramImage() {
        return diagramImage;
    }

    @Nullable
    public ProCloudServerCommentDiscussions getDiscussions() {
        return discussions;
    }

    /**
     * Never null: no discussions gives an immutable empty list; otherwise it returns whatever the
     * discussions object returns.
     */
    public @NonNull List<ProCloudServerCommentMember> getMembers() {
        return discussions == null ? Collections.emptyList()
                : Preconditions.checkNotNull(discussions).getMembers();
    }

}
