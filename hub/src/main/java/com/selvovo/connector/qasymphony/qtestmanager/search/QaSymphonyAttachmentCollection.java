package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Attachments related to a collection of qTest Manager objects.
 * <p>
 * The attachments are indexed by different IDs, depending on the type of qTest Manager object. It's the caller's
 * responsibility to know which ID they need to use to access the attachments they're interested in.
 */
public class QaSymphonyAttachmentCollection {
    @Nullable
    private final QaSymphonySubobjectCollection<QaSymphonyAttachment> collection;

    /**
     * With no backing collection, every lookup returns an empty list instead of failing.
     */
    public QaSymphonyAttachmentCollection() {
        this.collection = null;
    }

    public QaSymphonyAttachmentCollection(QaSymphonySubobjectCollection<QaSymphonyAttachment> collection) {
        this.collection = collection;
    }

    /**
     * The ID to pass depends on the object type; an ID with no attachments gives an empty list.
     */
    public List<QaSymphonyAttachment> getAttachments(Long objectId) {
        return collection != null ? collection.getSubobjects(objectId) : Collections.emptyList();
    }
}
