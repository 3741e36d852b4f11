/*
 * Holds an id and name read from JSON and turns them into a labeled value whose id is the item id
 * and whose label is the name.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class AhaBasicItem implements ValueWithLabels.ToValueWithLabel {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @Override
    public @NonNull ValueWithLabel toValueWithLabel() {
        return ValueWithLabel.builder().id(this.id).label(this.name).create();
    }

}
