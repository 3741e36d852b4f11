/*
 * Adds a name to an Asana resource and converts it to a ValueWithLabel whose value is the gid and
 * whose label is the name.
 */
package com.selvovo.connector.asana.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

@SuppressWarnings("nullness")
public class AsanaNamedResource extends AsanaResource implements ValueWithLabels.ToValueWithLabel {

    private String name;

    @Override
    @NonNull
    public ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.create(getGid(), name);
    }

    public String getName() {
        return name;
    }
}
