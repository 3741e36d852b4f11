/*
 * Binds an RDF root element to two optional lists of link descriptions: one from Sparx
 * linkedresources elements and one from RDF Description elements. getLinksInformation chooses what
 * to return from whichever lists the unmarshaller filled. A list stays null when none of its
 * elements occur in the XML, so every path checks for null before it reads a list.
 */
package com.selvovo.connector.sparxsystems.procloudserver.model;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RDF", namespace = ProCloudServerNamespaces.RDF)
public class ProCloudServerLinkedResourcesWrapper {

    @XmlElement(name = "linkedresources", namespace = ProCloudServerNamespaces.SPARX_OSLC)
    private @Nullable List<ProCloudServerLinkDescription> linkedAssociations;

    @XmlElement(name = "Description", namespace = ProCloudServerNamespaces.RDF)
    private @Nullable List<ProCloudServerLinkDescription> descriptions;

    @NonNull
    public List<ProCloudServerLinkDescription> getLinksInformation() {
        // When both lists are present they are merged. If only linkedresources is present, a
        // read-only view of it is returned.
        if (linkedAssociations != null && descriptions != null) {
            return getLinksFor2Point1AndLater();
        } else if (descriptions != null) {
            // With only Description elements present, the list is returned directly rather than
            // wrapped. Callers therefore get the field's own list.
            return getLinksFor2Point0();
        } else if (linkedAssociations != null) {
            return Collections.unmodifiableList(Preconditions.checkNotNull(linkedAssociations));
        }
        // Neither element was present, so an immutable empty list is returned; the result is never
        // null.
        return Collections.emptyList();
    }

    private List<ProCloudServerLinkDescription> getLinksFor2Point1AndLater() {
        ArrayList<ProCloudServerLinkDescription> linkDescriptions = new ArrayList<>();

        // Order matters to callers: all linkedresources entries come first, then all Description
        // entries. Duplicates across the two lists are kept.
        linkDescriptions.addAll(Preconditions.checkNotNull(linkedAssociations));
        linkDescriptions.addAll(Preconditions.checkNotNull(descriptions));

        return Collections.unmodifiableList(linkDescriptions);
    }

    /**
     * Public and unguarded: if no Description elements were unmarshalled, checkNotNull throws
     * NullPointerException. Callers outside getLinksInformation must check for this themselves.
     */
    public List<ProCloudServerLinkDescription> getLinksFor2Point0() {
        return Preconditions.checkNotNull(descriptions);
    }

}
