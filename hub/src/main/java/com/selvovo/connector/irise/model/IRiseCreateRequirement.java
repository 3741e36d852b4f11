/*
 * Payload for creating a requirement: a chapter id and text, on top of the properties and custom
 * attributes kept by the shared writer base. A builder collects the values and build passes it to
 * the private constructor, which copies them across.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;

public class IRiseCreateRequirement extends IRiseRequirementWriter {

    private String chapterId;
    private String text;
    
    public static final class IRiseCreateRequirementBuilder extends IRiseRequirementWriterBuilder {

        private String chapterId;
        private String text;

        private IRiseCreateRequirementBuilder() {
            //Empty
        }

        public IRiseCreateRequirementBuilder setChapterId(String chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public IRiseCreateRequirementBuilder setText(String text) {
            this.text = text;
            return this;
        }

        /**
         * Values never set on the builder stay null in the built requirement.
         */
        public IRiseCreateRequirement build() {
            return new IRiseCreateRequirement(this);
        }
    }

    public static IRiseCreateRequirementBuilder builder() {
        return new IRiseCreateRequirementBuilder();
    }

    private IRiseCreateRequirement(IRiseCreateRequirementBuilder builder) {
        this.properties = builder.getProperties();
        // The custom attributes are copied into an immutable list, so later changes to the
        // builder's list do not reach the built requirement. A null element makes copyOf throw
        // NullPointerException.
        this.attributes = ImmutableList.copyOf(builder.getCustomAttributes());;
        this.chapterId = builder.chapterId;
        this.text = builder.text;
    }

    /**
     * Package-private no-argument constructor that leaves every field unset.
     */
    IRiseCreateRequirement() {
        //No instantiation needed
    }
    
    @Override
    public String toString() {
        // Adds the two fields this class declares to the helper supplied by the base class.
        return getToStringHelper()
            .add("chapterId", chapterId)
            .add("text", text)
            .toString();
    }
}
