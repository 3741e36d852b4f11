/*
 * Pairs an attachment with the Trello item it points to; both are required at construction and
 * rejected with a message if null.
 */
package com.selvovo.connector.trello.model;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.NonNull;

public class TrelloAttachmentWithTarget {

    @NonNull
    private final TrelloAttachment link;
    @NonNull
    private final TrelloConvertableModel linkedTarget;

    public TrelloAttachmentWithTarget(@NonNull TrelloAttachment link, @NonNull TrelloConvertableModel linkTarget) {
        this.link = Preconditions.checkNotNull(link, "Must provide a link");
        this.linkedTarget = Preconditions.checkNotNull(linkTarget, "Must provide a link target");
    }

    @NonNull
    public TrelloConvertableModel getLinkedTrelloItem() {
        return linkedTarget;
    }

    @NonNull
    public TrelloAttachment getLink() {
        return Preconditions.checkNotNull(link);
    }

    public boolean isHelloEpicAddOnLink() {
        return link.isInternalLink() && link.getUrl().contains("https://trello.com/c/" + getLinkedTrelloItem().getId());
    }
}
