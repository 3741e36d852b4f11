/*
 * Builds a body that names an item by OData type and id and carries the transition's label as its
 * state value. The type is serialized as "#" followed by the given type label.
 */
package com.selvovo.connector.aras.innovator.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;

public class InnovatorPromotion {

    @SerializedName("@odata.type")
    private final String type;

    @SerializedName("@id")
    private final String id;

    private final String state;

    public InnovatorPromotion(ValueWithLabel type, String id, Transition transition) {
        this.type = "#" + type.getLabel();
        this.id = id;
        this.state = transition.getLabel();
    }

}
