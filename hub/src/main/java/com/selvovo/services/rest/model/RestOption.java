/*
 * Represents a selectable option with a value, a display label and an optional set of standard
 * tags, with setters for all three. The constructors differ in what they guarantee, so code that
 * reads an option cannot assume the value is set.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;

import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class RestOption {

    private String value;
    private String label;
    @Nullable
    private Set<RestStandardOptionTag> standardOptionTags;

    public RestOption(String value, String label) {
        this.value = Preconditions.checkNotNull(value);
        this.label = Preconditions.checkNotNull(label);
    }

    /**
     * Leaves the value null; only the label is required.
     */
    public RestOption(String label) {
        this.label = Preconditions.checkNotNull(label);
    }

    /**
     * Unlike the two-argument form, nothing is null-checked here, so the value and the label may
     * both be null.
     */
    public RestOption(String value, String label, @Nullable Set<RestStandardOptionTag> standardOptionTags) {
        this.value = value;
        this.label = label;
        this.standardOptionTags = standardOptionTags;
    }

    public RestOption() {
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    public Set<RestStandardOptionTag> getStandardOptionTags() {
        return standardOptionTags;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStandardOptionTags(@Nullable Set<RestStandardOptionTag> standardOptionTags) {
        this.standardOptionTags = standardOptionTags;
    }

    @Override
    public String toString() {
        // Null members print as the text null; for example, an option built from label A alone
        // gives RestOption(value=null, label=A, standardOptionTags=null).
        return "RestOption(value=" + this.getValue() + ", label=" + this.getLabel() + ", standardOptionTags="
                + this.getStandardOptionTags() + ")";
    }

}
