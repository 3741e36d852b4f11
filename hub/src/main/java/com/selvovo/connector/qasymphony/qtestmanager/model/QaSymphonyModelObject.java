/*
 * Immutable bundle of one object payload with its comments and attachments, created through a
 * nested builder that starts from the payload. The builder's setters replace its lists with
 * immutable copies and treat null as empty. The private constructor copies the lists again, so
 * later changes to a list passed in do not show up in the built object.
 */
package com.selvovo.connector.qasymphony.qtestmanager.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class QaSymphonyModelObject {

    private final QaSymphonyObject payload;

    private final List<QaSymphonyComment> comments;

    private final List<QaSymphonyAttachment> attachments;

    public static final class QaSymphonyModelObjectBuilder {
        private final QaSymphonyObject payload;

        /**
         * The builder lists start empty, so build works even if a setter is never called.
         */
        private List<QaSymphonyComment> comments = new ArrayList<QaSymphonyComment>();

        private List<QaSymphonyAttachment> attachments = new ArrayList<QaSymphonyAttachment>();

        private QaSymphonyModelObjectBuilder(QaSymphonyObject payload) {
            this.payload = payload;
        }

        public QaSymphonyModelObjectBuilder setComments(List<QaSymphonyComment> comments) {
            // Each call replaces any earlier list. ImmutableList.copyOf throws if the list holds a
            // null element.
            this.comments = comments == null ? ImmutableList.of() : ImmutableList.copyOf(comments);
            return this;
        }

        public QaSymphonyModelObjectBuilder setAttachments(List<QaSymphonyAttachment> attachments) {
            this.attachments = attachments == null ? ImmutableList.of() : ImmutableList.copyOf(attachments);
            return this;
        }

        public QaSymphonyModelObject build() {
            return new QaSymphonyModelObject(this);
        }
    }

    public static QaSymphonyModelObjectBuilder builder(QaSymphonyObject payload) {
        return new QaSymphonyModelObjectBuilder(payload);
    }

    private QaSymphonyModelObject(QaSymphonyModelObjectBuilder builder) {
        payload = builder.payload;
        // The lists are copied again so that the default mutable ArrayList is frozen as well.
        comments = ImmutableList.copyOf(builder.comments);
        attachments = ImmutableList.copyOf(builder.attachments);
    }

    public QaSymphonyObject getPayload() {
        return payload;
    }

    public List<QaSymphonyComment> getComments() {
        return comments;
    }

    public List<QaSymphonyAttachment> getAttachments() {
        return attachments;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("payload", payload).add("comments", comments)
                .add("attachments", attachments).toString();
    }

}
