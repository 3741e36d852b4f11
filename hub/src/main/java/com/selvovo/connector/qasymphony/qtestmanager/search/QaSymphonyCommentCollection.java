package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;

import java.util.List;

/**
 * Comments related to a collection of qTest Manager objects.
 * <p>
 * The comments are indexed by different IDs, depending on the type of qTest Manager object. It's the caller's
 * responsibility to know which ID they need to use to access the comments they're interested in.
 */
public class QaSymphonyCommentCollection {
    private final QaSymphonySubobjectCollection<QaSymphonyComment> collection;

    public QaSymphonyCommentCollection(QaSymphonySubobjectCollection<QaSymphonyComment> collection) {
        this.collection = collection;
    }

    public QaSymphonyCommentCollection() {
        // An empty backing collection makes every lookup return an empty list, so callers need no
        // null checks.
        this.collection = new QaSymphonySubobjectCollection<>();
    }

    /**
     * An ID with no comments yields an empty list, sorted by comment ID otherwise.
     */
    public List<QaSymphonyComment> getComments(Long objectId) {
        return collection.getSubobjects(objectId);
    }
}
