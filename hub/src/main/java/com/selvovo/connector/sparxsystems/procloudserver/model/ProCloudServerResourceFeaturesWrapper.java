/*
 * Binds an RDF root whose resource features arrive either in a Sparx features element or in an RDF
 * Description element. Both are mapped to the same features type. The wrapper chooses between them
 * when it returns comment members and the diagram image description.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
public class ProCloudServerResourceFeaturesWrapper {

    @XmlElement(name = "features", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable ProCloudServerResourceFeatures features;

    @XmlElement(name = "Description", namespace = ProCloudServerNamespaces.RDF)
    private @Nullable ProCloudServerResourceFeatures description;

    public @Nullable ProCloudServerResourceFeatures getFeatures() {
        return features;
    }

    /**
     * When both elements are present, features wins and Description is ignored. When neither is
     * present, the result is an empty list.
     */
    public @NonNull List<ProCloudServerCommentMember> getMembers() {
        if (features != null) {
            return getMembersFor2Point1AndLater();
        } else if (description != null) {
            return getMembersFor2Point0();
        }
        return Collections.emptyList();
    }

    private List<ProCloudServerCommentMember> getMembersFor2Point1AndLater() {
        return Preconditions.checkNotNull(features).getMembers();
    }

    /**
     * Public and unguarded: it throws NullPointerException from checkNotNull when no Description
     * element was unmarshalled.
     */
    public List<ProCloudServerCommentMember> getMembersFor2Point0() {
        return Preconditions.checkNotNull(description).getMembers();
    }

    /**
     * Looks only in the features element, never in Description. It returns null as soon as any
     * link in features → diagram image → description is missing.
     */
    public @Nullable ProCloudServerDiagramImageDescription getDiagramImageDescription() {
        if (features != null) {
            ProCloudServerDiagramImage diagramImage = features.diagramImage();
            if (diagramImage != null) {
                ProCloudServerDiagramImageDescription diagramDescription = diagramImage.description();
                if (diagramDescription != null) {
                    return diagramDescription;
                }
            }
        }
        return null;
    }

}
