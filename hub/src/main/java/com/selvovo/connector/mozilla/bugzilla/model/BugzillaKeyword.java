/*
 * Gson model of a keyword with a name and a description that converts to a value-with-label.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class BugzillaKeyword implements ValueWithLabels.ToValueWithLabel {
    @Nullable
    private String name;
    @Nullable
    private String description;

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {

        // Passes the name first and the description second; if either is missing, the conversion
        // throws NullPointerException.
        return ValueWithLabel.create(Preconditions.checkNotNull(this.name),
                Preconditions.checkNotNull(this.description));
    }

}
