/*
 * Payload for creating a comment, filled through a builder whose setters each return the builder
 * for chaining. build copies the four builder values into final fields, and toString lists all
 * four.
 */
package com.selvovo.connector.irise.model;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.types.Person;

public class IRiseCreateComment {

    private final String createdBy;
    private final String createdByUser;
    private final String referenceId;
    private final String text;

    public static final class IRiseCreateCommentBuilder {

        private String createdBy;
        private String createdByUser;
        private String referenceId;
        private String text;

        private IRiseCreateCommentBuilder() {
            // empty
        }

        public IRiseCreateCommentBuilder setCreator(Person person) {
            // The person's ID becomes createdByUser. createdBy is the first and last names joined
            // by one space, so "First" and "Last" give "First Last".
            createdByUser = person.getAttributeChecked(PersonFields.ID);
            createdBy = person.getAttributeChecked(PersonFields.FIRST_NAME) + " " + person.getAttributeChecked(PersonFields.LAST_NAME);
            return this;
        }

        public IRiseCreateCommentBuilder setReferenceId(String referenceId) {
            this.referenceId = referenceId;
            return this;
        }

        public IRiseCreateCommentBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Values that were never set stay null in the built comment.
         */
        public IRiseCreateComment build() {
            return new IRiseCreateComment(this);
        }
    }

    /**
     * The builder's constructor is private, so this is the only way to get a builder.
     */
    public static IRiseCreateCommentBuilder builder() {
        return new IRiseCreateCommentBuilder();
    }

    /**
     * Copies plain references; the builder can be reused, and its later changes do not affect this
     * built comment.
     */
    private IRiseCreateComment(IRiseCreateCommentBuilder builder) {
        createdBy = builder.createdBy;
        createdByUser = builder.createdByUser;
        referenceId = builder.referenceId;
        text = builder.text;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("createdBy", createdBy)
            .add("createdByUser", createdByUser)
            .add("referenceId", referenceId)
            .add("text", text)
            .toString();
    }

}
